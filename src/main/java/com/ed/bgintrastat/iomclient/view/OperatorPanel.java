/*
 * Shows the operator list in a table with add, edit, delete and detail toolbar buttons, and routes
 * each button through a mediator action taken from the parent frame. The inner OperatorsTableModel
 * holds a list of view DTOs that the handlers change in place before calling dataChanged to
 * redraw. initData must be called to fill the table; it reloads the list and drops the default
 * operator when that operator is not ISO. Selection changes enable or disable the buttons, and
 * edit and delete are always off for the default operator's row.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel is part of MainFrame which provide user interface for add, modify, delete 
 * and list of operators.
 */
public class OperatorPanel extends JPanel implements ActionListener, ListSelectionListener {

    //Used for adding action for adding
    private static final String ADD_ACTION = "ADD_ACTION";
    //Used for adding action for edit
    private static final String EDIT_ACTION = "EDIT_ACTION";
    //Used for adding action for deleting
    private static final String DELETE_ACTION = "DELETE_ACTION";
    //Used for adding action for detail
    private static final String DETAIL_ACTION = "DETAIL_ACTION";
    private ResourceBundle bundle;
    private OperatorsTableModel model;
    /**
     * Mediator action that returns the full operator list; only initData runs it.
     */
    private ModelAction action;
    private MainFrame parent;

    //Default operator, used to decide whether it is shown in the table of operators.
    private OperatorDTO defaultOperator;

    public OperatorPanel(MainFrame parent) {
        this.parent = parent;
        this.action = parent.getMediator().getOperatorViewListAction();
        this.bundle = parent.getMediator().getBundle();
        // Loaded before the table is built so defaultOperator is ready for initData; if the lookup
        // fails the field keeps its previous value, null at first.
        updateDefaultOperator();
        // initComponents must run first: it creates the buttons and table that initActions,
        // initTable and the label code below use, and it sets the BorderLayout that initHeader
        // relies on for NORTH.
        initComponents();
        initActions();
        initHeader();
        initTable();
        // Text is applied after initComponents, which sets empty tooltips, so these localized
        // values are the ones shown.
        this.addButton.setToolTipText(bundle.getString("operator.add"));
        this.addButton.setText(bundle.getString("operator.add"));
        this.editButton.setToolTipText(bundle.getString("operator.edit"));
        this.editButton.setText(bundle.getString("operator.edit"));
        this.removeButton.setToolTipText(bundle.getString("operator.delete"));
        this.removeButton.setText(bundle.getString("operator.delete"));
        this.detailsButton.setToolTipText(bundle.getString("operator.detail"));
        this.detailsButton.setText(bundle.getString("operator.detail"));
    }

    /**
     *Inits data inside operator panel after clicking on operator tab inside main frame
     */
    public void initData() {
        // Busy state wraps the load and is cleared at the end whether or not the action succeeded.
        JXStatusPanel.setBusyState(true);
        ModelEvent event = action.execute();
        if (event.isSuccess()) {
            // The returned list becomes the model's backing list, so removing from it here also
            // removes the row from the table.
            List<OperatorViewDTO> ops = (List<OperatorViewDTO>) event.getData();
            //incase operator was modified update default operator state
            updateDefaultOperator();
            //if default operator is not ISO remove it from the list of operators
            if (defaultOperator != null && !defaultOperator.getIso()) {
                // Scans for the first entry whose id equals DEFAULT_OPERATOR_ID; for example ids
                // [A, default, B] give defaultIndex 1 and the list becomes [A, B]. If no entry
                // matches, the index stays -1 and nothing is removed.
                int defaultIndex = -1;
                int count = 0;
                //find the index of default operator so we can remove it from the table
                for(OperatorViewDTO operator : ops) {
                    if (operator.getId().equals(Constants.DEFAULT_OPERATOR_ID)) {
                        defaultIndex = count;
                        break;
                    }
                    count ++;
                }
                if (defaultIndex >= 0) {
                    ops.remove(defaultIndex);
                }
            }
            // setOperators fires a full data change, which clears the table selection, so the
            // first row is selected again and valueChanged re-enables the buttons.
            model.setOperators(ops);
            if (table.getRowCount()>0) {
                table.setRowSelectionInterval(0, 0);
            }
        }
        JXStatusPanel.setBusyState(false);
    }

    /**
     * Processing actions
     * ADD_ACTION, EDIT_ACTION, DELETE_ACTION, DETAIL_ACTION
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Every command runs inside busy state; an unknown command only toggles it. doDelete also
        // switches busy state off itself before its result dialogs.
        JXStatusPanel.setBusyState(true);
        String guiAction = e.getActionCommand();
        if (guiAction.equals(ADD_ACTION)) {
            doAdd();
        } else if (guiAction.equals(EDIT_ACTION)) {
            doEdit();
        } else if (guiAction.equals(DELETE_ACTION)) {
            doDelete();
        } else if (guiAction.equals(DETAIL_ACTION)) {
            doDetail();
        }
        JXStatusPanel.setBusyState(false);
    }

    /**
     * Processes clicking on Add operator button
     */
    private void doAdd() {
        // display returns after the dialog closes; only a successful result carries the new
        // OperatorDTO.
        ModelEvent result = OperatorDialog.getAddMode(parent, parent.getMediator().getModifyOperatorAction()).display();
        if (result.isSuccess()) {
            //Retrieve operator data from dialog
            OperatorDTO odto = (OperatorDTO) result.getData();
            // The table keeps lighter view DTOs, so only the shown fields and the id are copied;
            // the new row is appended at the end and the current selection is left as it is.
            OperatorViewDTO o = new OperatorViewDTO();
            o.setBulstat(odto.getBulstat());
            o.setCompany(odto.getCompany());
            o.setActive(odto.getActive());
            o.setId(odto.getId());
            o.setCodeType(odto.getCodeType());
            //add new created operator to table list
            model.getOperators().add(o);
            //notify user
            JXStatusPanel.notifyMessage(bundle.getString("operator.successadd"));
            //update model
            model.dataChanged();
        }
    }

    /**
     * Processes click on edit button
     */
    private void doEdit() {
        // Needs a selected row; edit is enabled only while one is selected, and single selection
        // makes the index unique.
        int selectedIndex = table.getSelectedRow();
        OperatorViewDTO o = model.getOperators().get(selectedIndex);
        // The dialog receives only the id and loads the full operator itself.
        ModelEvent result = OperatorDialog.getEditMode(parent, parent.getMediator().getModifyOperatorAction(), o.getId()).display();
        if (result.isSuccess()) {
            //get updated operator data
            OperatorDTO odto = (OperatorDTO) result.getData();
            //update operator inside table
            o.setBulstat(odto.getBulstat());
            o.setCompany(odto.getCompany());
            o.setActive(odto.getActive());
            o.setCodeType(odto.getCodeType());
            // o is the same object the list holds, so the fields set above are already visible;
            // this set stores that same reference at the same index. The id is not copied because
            // editing keeps it.
            model.getOperators().set(selectedIndex, o);
            //notify user
            JXStatusPanel.notifyMessage(bundle.getString("operator.successedit"));
            // The user gets both the status bar message and a modal dialog.
            JOptionPane.showMessageDialog(null, bundle.getString("operator.successedit"),
                            bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
            //update model
            model.dataChanged();
            // dataChanged clears the JTable selection, so the edited row is selected again to keep
            // the buttons enabled.
            if (table.getRowCount()>0) {
                table.setRowSelectionInterval(selectedIndex, selectedIndex);
            }
        }
    }

    /**
     * Processes click on detail button.
     * Opens the operator dialog in detail mode.
     */
    private void doDetail() {
        // Detail only reads, so the model is neither changed nor refreshed.
        int selectedIndex = table.getSelectedRow();
        OperatorViewDTO o = model.getOperators().get(selectedIndex);
        //not checking for result, since there is no change happening in dialog.
        OperatorDialog.getDetailMode(parent, parent.getMediator().getModifyOperatorAction(), o.getId()).display();
    }

    /**
     * Processes click on delete button
     */
    private void doDelete() {
        // The index is read before the confirmation dialog, while the selection still points at
        // the row to delete.
        int selectedIndex = table.getSelectedRow();
        //ask confirmation from user
        int answer = JOptionPane.showConfirmDialog(this, bundle.getString("operator.deleteconfirm"),
                        bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            JXStatusPanel.setBusyState(true);
            OperatorViewDTO o = model.getOperators().get(selectedIndex);
            //try delete
            ModelEvent event = parent.getMediator().getDeleteOperatorAction().execute(o);
            JXStatusPanel.setBusyState(false);
            if (event.isSuccess()) {
                //remove from table
                model.getOperators().remove(selectedIndex);
                //check whether a suitable operator still exists -> inform and update state of main frame
                ModelEvent existsEvent = parent.getMediator().getExistsSuitableOperatorAction().execute();
                // The check returns a Boolean: false shows a notice and tells the frame that no
                // suitable operator remains, true restores that state, and a failed check leaves
                // the frame state unchanged.
                if (existsEvent.isSuccess() && !(Boolean) existsEvent.getData()) {
                    JOptionPane.showMessageDialog(this,
                                    bundle.getString("user.operatorerror"),
                                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                    parent.setSuitableOperatorState(false);
                }
                else if (existsEvent.isSuccess() && (Boolean) existsEvent.getData()) {
                    parent.setSuitableOperatorState(true);
                }
                
            } else if (event.isSevere()) {
                // Only severe failures show an error; any other failed result leaves the list as
                // it was, with no message.
                JOptionPane.showMessageDialog(this, bundle.getString("operator.deleteerror"),
                        bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        //update model
        model.dataChanged();
        //if deletion was declined keep selection on same row otherwise back on first row
        if (answer == JOptionPane.NO_OPTION) {
            // The refresh above runs for every answer and clears the selection. A No answer
            // selects the same row again; Yes or a closed dialog moves to row 0, so deleting row 3
            // of 5 leaves 4 rows with row 0 selected.
            if (table.getRowCount()>0) {
                table.setRowSelectionInterval(selectedIndex, selectedIndex);
            }
        } else {
            if (table.getRowCount()>0) {
                table.setRowSelectionInterval(0, 0);
            }
        }
    }

    /**
     * Processes changes in selection in table
     * @param e ListSelectionEvent
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The source is the table's selection model, registered in initTable; a non-empty
        // selection enables details, and enables edit and delete unless the default operator check
        // turns them off.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        changeSelectedState(!lsm.isSelectionEmpty());
    }

    /**
     * Initialisation of buttons and setting of actions commands and action listeners.
     */
    private void initActions() {
        // Each button sends its own command string, and actionPerformed dispatches by comparing
        // against it.
        addButton.setActionCommand(ADD_ACTION);
        addButton.addActionListener(this);
        editButton.setActionCommand(EDIT_ACTION);
        editButton.addActionListener(this);
        removeButton.setActionCommand(DELETE_ACTION);
        removeButton.addActionListener(this);
        detailsButton.setActionCommand(DETAIL_ACTION);
        detailsButton.addActionListener(this);
    }

    /**
     * Set active/disable state of buttons based on selection state and selected operator.
     */
    private void changeSelectedState(boolean state) {
        // Edit and delete stay off when no row is selected or the row holds DEFAULT_OPERATOR_ID,
        // whatever state says; details follows state alone. The -1 test comes first so get is
        // never called with -1.
        if(table.getSelectedRow() == -1 ||
                model.getOperators().get(table.getSelectedRow()).getId().equals(Constants.DEFAULT_OPERATOR_ID)) {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else {
            editButton.setEnabled(state);
            removeButton.setEnabled(state);
        }
        detailsButton.setEnabled(state);
    }

    /**
     * Init header
     */
    private void initHeader() {
        // Placed at NORTH of this panel, above basePanel, which initComponents put in CENTER.
        JXHeaderPanel headerPanel = new JXHeaderPanel(bundle.getString("operator.header"), bundle.getString("operator.tip"));
        this.add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Init view of table. Setting width of columns and adding a renderer for correct rendering of data
     */
    private void initTable() {
        // Replacing the JTable's model rebuilds its column model from the three model columns, so
        // widths must be set after this call.
        model = new OperatorsTableModel();
        table.setModel(model);
        int bulstatWidth = 200;
        int statusWidth = 100;
        // Same indexes as BULSTAT_COLUMN and STATUS_COLUMN in OperatorsTableModel; equal minimum,
        // maximum and preferred widths fix bulstat at 200 and status at 100 pixels, and company
        // takes the remaining width.
        int BULSTAT_COL = 0;
        int STATUS_COL = 2;
        // Set preferred sizes for columns
        TableColumn col = table.getColumnModel().getColumn(BULSTAT_COL);
        col.setMinWidth(bulstatWidth);
        col.setMaxWidth(bulstatWidth);
        col.setPreferredWidth(bulstatWidth);
        col = table.getColumnModel().getColumn(STATUS_COL);
        col.setMinWidth(statusWidth);
        col.setMaxWidth(statusWidth);
        col.setPreferredWidth(statusWidth);
        // Single selection keeps getSelectedRow as the one row every handler acts on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        //adding custom renderer for status column
        col = table.getColumnModel().getColumn(STATUS_COL);
        // A column renderer takes precedence over the per-class defaults, so the Boolean status
        // column uses OperatorRenderer instead of JTable's checkbox renderer.
        col.setCellRenderer(new OperatorRenderer());
        //adding custom renderer for the whole table
        table.setDefaultRenderer(String.class, new OperatorRenderer());
        table.setDefaultRenderer(Integer.class, new OperatorRenderer());
        // Runs while the table is still empty, so all buttons start disabled.
        changeSelectedState(false);
    }

    /**
     * Private method used to update local default operator variable to always be updated
     */
    private void updateDefaultOperator()
    {
        // On failure the previous value is kept.
        ModelEvent event = parent.getMediator().getFindOperatorAction().execute(Constants.DEFAULT_OPERATOR_ID);
        if (event.isSuccess()) {
            defaultOperator = (OperatorDTO) event.getData();
        }
    }

    /**
     * Custom highlight renderer for the operator table. Boolean values are shown as localized
     * active/inactive text, colored when the row is not selected.
     */
    class OperatorRenderer extends HighlightRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            // The cast requires the base highlight renderer to return a JLabel; Boolean cells then
            // get localized text.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Values of other types keep the base renderer's text and color.
            if (value.getClass().equals(Boolean.class)) {
                boolean bool = ((Boolean) value).booleanValue();
                if (bool) {
                    label.setText(bundle.getString("operator.active"));
                    // Color is set only on unselected rows so that selected rows keep the
                    // selection foreground: dark green for active, dark red for inactive.
                    if (!isSelected) {
                        label.setForeground(new Color(0, 96, 0));
                    }
                } else {
                    label.setText(bundle.getString("operator.inactive"));
                    if (!isSelected) {
                        label.setForeground(new Color(96, 0, 0));
                    }
                }
            }
            return label;
        }
    }

    /**
     * OperatorsTableModel is a table model that define number and type of colums for operator,
     * and populate table with operator data from the list.
     * Also dataChanged method is provided that will be called each time after updating some operator so the model
     * can be notified of that change and reload data.
     */
    class OperatorsTableModel extends DefaultTableModel {
        // Define number of columns and their position
        private final int BULSTAT_COLUMN = 0;
        private final int COMPANY_COLUMN = 1;
        private final int STATUS_COLUMN = 2;
        // Define column names
        private String[] columnNames = {bundle.getString("operator.bulstat"),
                bundle.getString("operator.company"), bundle.getString("operator.status")};
        //Actual list of operators that will be shown inside a table
        private List<OperatorViewDTO> operators = new ArrayList<OperatorViewDTO>();

        /**
         * Callers change the returned list directly and then call dataChanged; the model does not
         * copy it.
         */
        public List<OperatorViewDTO> getOperators() {
            return operators;
        }

        public void setOperators(List<OperatorViewDTO> operators) {
            // The caller's list is kept by reference.
            this.operators = operators;
            fireTableDataChanged();
        }

        public void dataChanged() {
            // Full refresh after in-place list edits; JTable clears its selection on this event.
            fireTableDataChanged();
        }

        /**
         * (non-Javadoc)
         * To know what class to expect for any column
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        @Override
        public Class getColumnClass(int col) {
            // Indexes outside the three columns give null.
            Class result = null;
            if (col == BULSTAT_COLUMN) {
                result = String.class;
            } else if (col == COMPANY_COLUMN) {
                result = String.class;
            } else if (col == STATUS_COLUMN) {
                result = Boolean.class;
            }
            return result;
        }

        /**
         * (non-Javadoc)
         * getColumnName override for getting column name based on index
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /** (non-Javadoc)
         * Size of values hold by this model
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            // DefaultTableModel's constructor runs before the operators field is initialized and
            // can ask for the row count, so null counts as zero rows.
            int result = 0;
            if (operators != null) {
                result = operators.size();
            }
            return result;
        }

        /**
         * (non-Javadoc)
         * Size of columns by this model
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        /** (non-Javadoc)
         * get value based on row and column index
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int row, int col) {
            // Status returns the active flag, which OperatorRenderer turns into localized text.
            Object result = null;
            if (col == BULSTAT_COLUMN) {
                result = operators.get(row).getBulstat();
            } else if (col == COMPANY_COLUMN) {
                result = operators.get(row).getCompany();
            } else if (col == STATUS_COLUMN) {
                result = operators.get(row).getActive();
            }
            return result;
        }

        /**
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            // The table is read-only; all changes go through the dialogs.
            return false;
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the widget tree: this panel uses BorderLayout and holds basePanel in CENTER,
        // which holds the toolbar at NORTH and the scrollable table in CENTER.
        basePanel = new JPanel();
        toolBar = new JToolBar();
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        detailsButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();

        setLayout(new BorderLayout());

        // Border insets 6, 12, 11, 11 pad top, left, bottom and right; the 5-pixel vertical gap
        // separates toolbar and table.
        basePanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
        basePanel.setLayout(new BorderLayout(0, 5));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // Icons load from the classpath; the localized text is set later in the constructor.
        addButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/submit.gif"))); // NOI18N
        addButton.setToolTipText("");
        addButton.setFocusPainted(false);
        // Non-focusable buttons leave keyboard focus on the table.
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        addButton.setMargin(new Insets(2, 2, 2, 2));
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(addButton);

        editButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/edit.gif"))); // NOI18N
        editButton.setToolTipText("");
        editButton.setFocusPainted(false);
        editButton.setFocusable(false);
        editButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        editButton.setMargin(new Insets(2, 2, 2, 2));
        editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(editButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/delete.gif"))); // NOI18N
        removeButton.setToolTipText("");
        removeButton.setFocusPainted(false);
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeButton.setMargin(new Insets(2, 2, 2, 2));
        toolBar.add(removeButton);

        detailsButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/application_view_list.png"))); // NOI18N
        detailsButton.setFocusable(false);
        detailsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        detailsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(detailsButton);

        basePanel.add(toolBar, BorderLayout.NORTH);

        // Minimum 300x150 and preferred 400x200 set the size of the table area.
        scrollPane.setMinimumSize(new Dimension(300, 150));
        scrollPane.setPreferredSize(new Dimension(400, 200));

        scrollPane.setViewportView(table);

        basePanel.add(scrollPane, BorderLayout.CENTER);

        add(basePanel, BorderLayout.CENTER);
    }

    /**
     * Declared after initComponents but assigned there before any other use.
     */
    private JPanel basePanel;
    private JButton addButton;
    private JButton detailsButton;
    private JButton editButton;
    private JButton removeButton;
    private JScrollPane scrollPane;
    private JTable table;
    private JToolBar toolBar;
    // End of variables declaration
}
