/*
 * Shows a modal list of nature codes for a reference year and returns the user's choice, or a
 * silently matched code, in a ModelEvent. findCode is the single path. It creates a fresh event,
 * loads the year's codes through NatureListAction into NatureTableModel, optionally matches a
 * given code, and shows the dialog when nothing matched or when display is requested. OK (the
 * button, Enter on a selected row, or a double-click) stores the selected DTO in the event and
 * disposes the dialog, while Cancel sets the event status to ERROR. Because the dialog is modal,
 * setVisible blocks inside findCode until the dialog closes, so the returned event already carries
 * the result.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.view.action.NatureListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for selecting Nature from a list.
 */
public class NatureListDialog extends JDialog implements ActionListener, ListSelectionListener {

    /** localized texts */
    private ResourceBundle bundle;
    /** model event containing the nature data or empty if no data */
    private ModelEvent event;
    /**
     * Holds the loaded codes; table rows map one-to-one to its list.
     */
    private NatureTableModel model;
    /**
     * Loads the list of nature codes for a given year.
     */
    private NatureListAction action;
    private MainFrame parent;
    /**
     * ok button action command
     */
    private static final String OK_ACTION = "OK_ACTION";
    /**
     * cancel button action command
     */
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    /**
     * no code to search for; the dialog is always shown
     */
    private final int INVALID_CODE = -1;

    /**
     * Creates new form NatureListDialog
     *
     * @param parent application main frame
     */
    public NatureListDialog(MainFrame parent) {
        // true makes the dialog modal, which is what lets findCode wait on setVisible.
        super(parent, true);
        this.parent = parent;
        // The bundle must be set before initTable, because NatureTableModel reads it in its field
        // initialiser to build the column names.
        bundle = parent.getMediator().getBundle();
        action = parent.getMediator().getNatureListAction();
        // initComponents creates the buttons and the table that the following init methods
        // configure.
        initComponents();
        initText();
        initHeader();
        initTable();
        initActions();
        // pack sizes the dialog after the header has been added.
        pack();
        this.setLocationRelativeTo(parent);
        // Enter triggers OK through the default button, but only once a row is selected, because
        // the button starts disabled.
        this.getRootPane().setDefaultButton(okButton);
        table.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click accepts the clicked row as if OK had been pressed.
                if (e.getClickCount() == 2) {
                    doOK();
                }
            }
        });
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                // Enter on the table accepts only while a row is selected.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) {
                    doOK();
                }
            }
        });
    }

    /**
     * Gets and initializes Nature data.
     *
     * @param year year of reference
     */
    private void initNature(int year) {

        // This local event is separate from the field; on failure the model keeps its previous
        // list, which is the empty list on first use.
        ModelEvent event = action.execute(year);
        if (event.isSuccess()) {
            // The event data must be a list of NotANotBDTO for this cast to hold.
            model.setCodes((List<NotANotBDTO>) event.getData());
        }
    }

    /**
     * Handles all action fired from this component.
     *
     * @param e action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String guiAction = e.getActionCommand();
        if (guiAction.equals(OK_ACTION)) {
            doOK();
        } else if (guiAction.equals(CANCEL_ACTION)) {
            doCancel();
        }
    }

    /**
     * Saves the selected value and closes the dialog.
     */
    private void doOK() {
        // The selected view row indexes the model's list directly; no row sorter is set, so view
        // rows and model rows match.
        event.setData(model.getCodes().get(table.getSelectedRow()));
        // dispose ends the modal wait in findCode, which then returns the event.
        this.dispose();
    }

    /**
     * Closes the dialog and sets the status of the action event to ERROR.
     */
    private void doCancel() {
        // Callers check isSuccess, so the ERROR status makes them keep their current value.
        event.setStatus(ModelEvent.Status.ERROR);
        this.dispose();
    }

    /**
     * Initializes Actions.
     */
    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);

        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);
        // OK stays disabled until the selection listener reports a row.
        okButton.setEnabled(false);
    }

    /**
     * Sets model and renderers for the table. Registers list selection
     * listener
     */
    private void initTable() {
        model = new NatureTableModel();
        table.setModel(model);
        // Every column reports String.class, so HighlightRenderer draws every cell.
        table.setDefaultRenderer(String.class, new HighlightRenderer());
        // Single selection keeps doOK to exactly one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        /* add listener */
        table.getSelectionModel().addListSelectionListener(this);

        /* set columns width */
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn col = columnModel.getColumn(model.CODE_COLUMN);
        // The code column is held to 40 pixels, and the row height of 70 leaves room for the
        // joined descriptions.
        col.setPreferredWidth(40);
        table.setRowHeight(70);
        col.setMaxWidth(40);

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.DESCRIPTION_COLUMN);
        col.setWidth(420);
    }

    /**
     * Enables/disables the ok button depending on whether an item from the
     * list is selected or not.
     *
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The table's current selection decides the state: -1 disables OK, and any other
        // index enables it.
        int selectedIndex = table.getSelectedRow();
        if (selectedIndex > -1) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }

    }

    /**
     * Displays the dialog with the list of nature codes.
     *
     * @param year year of reference
     * @return model event with the selected nature code
     */
    public ModelEvent display(int year) {
        // INVALID_CODE skips matching, so the full list always opens.
        return findCode(year, INVALID_CODE, true);
    }
    
    public ModelEvent searchForCode(int year, int code, boolean display) {
       return findCode(year, code, display);
    }
    
    private ModelEvent findCode(int year, int code, boolean display) {
        // Each call gets a new event, so a reused dialog carries no data or status over from an
        // earlier call.
        event = new ModelEvent();
        // The codes are reloaded for the given year on every call.
        initNature(year);
        boolean found = false;
        if (code != INVALID_CODE && !model.getCodes().isEmpty()) {
            List<NotANotBDTO> natureList = model.getCodes();
            for (int i = 0; i < natureList.size(); i++) {
                // Each DTO's text is parsed so codes are compared as numbers, e.g. the list entry
                // "01" gives 1 and matches a requested 1.
                int codeInList = Integer.parseInt(natureList.get(i).toString());
                if (codeInList == code) {
                    found = true;
                    if (display) {
                        // With display, the match is only preselected and scrolled into view; the
                        // user still has to confirm it.
                        table.setRowSelectionInterval(i, i);
                        table.scrollRectToVisible(table.getCellRect(i, 0, true));
                    } else {
                        // Without display, the match goes straight into the event and the dialog
                        // stays hidden.
                        event.setData(model.getCodes().get(i));
                    }
                    break;
                }
            }
        }

        // Cases: found without display returns at once with data; found with display shows the
        // dialog with that row selected; not found with display shows it with the first row
        // selected; not found without display shows it with nothing selected and OK disabled.
        if (!found || display) { //code not found or display is required
            if (!found && display && table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, 0);
            }
            // Blocks until OK, Cancel or the window's close button disposes the dialog; the close
            // button calls neither doOK nor doCancel, so setData is never called on the event.
            setVisible(true);
        }
        return event;
    }

    /**
     * Initializes text for each component on this panel.
     */
    private void initText() {
        // Labels come from the main frame's bundle, so they follow its locale.
        okButton.setText(bundle.getString("nature.useselected"));
        cancelButton.setText(bundle.getString("common.cancel"));
        setTitle(bundle.getString("nature.title"));
    }

    /**
     * Initializes the dialog header.
     */
    private void initHeader() {
        JXHeaderPanel headerPanel = new JXHeaderPanel(bundle.getString("nature.header"), bundle.getString("nature.tip"));
        // add on a JDialog goes to the content pane, whose BorderLayout puts the header above
        // basePanel, which sits in CENTER.
        this.add(headerPanel, BorderLayout.NORTH);
    }

    class NatureTableModel extends DefaultTableModel {

        /**
         * Column indexes used by getValueAt and initTable.
         */
        final int CODE_COLUMN = 0;
        final int DESCRIPTION_COLUMN = 1;
        private String[] columnNames = {
            bundle.getString("nature.code"), bundle.getString("nature.description")};
        private List<NotANotBDTO> codes;

        public NatureTableModel() {
            codes = new ArrayList<>();
        }

        public void dataChanged() {
            fireTableDataChanged();
        }

        public void clearData() {
            codes.clear();
            fireTableDataChanged();
        }

        public List<NotANotBDTO> getCodes() {
            return codes;
        }

        public void setCodes(List<NotANotBDTO> codes) {
            // The passed list is kept as is rather than copied; a null list yields zero rows
            // through getRowCount.
            this.codes = codes;
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int col) {
            return String.class;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            // The null guard covers the case where setCodes was given null.
            int result = 0;
            if (codes != null) {
                result = codes.size();
            }
            return result;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            String result = null;
            if (col == CODE_COLUMN) {
                result = codes.get(row).toString();
            } else if (col == DESCRIPTION_COLUMN) {
                // The description joins the A and B descriptions with " - ", e.g. "X" and "Y" show
                // as "X - Y".
                result = codes.get(row).getNotADescription() + " - " +codes.get(row).getNotBDescription();
            }
            return result;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Cells are read-only; the table is used only for selection.
            return false;
        }

    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        basePanel = new javax.swing.JPanel();
        controlPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        dataPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        separator = new javax.swing.JSeparator();

        // Closing the window disposes the dialog without going through doCancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        basePanel.setMinimumSize(new java.awt.Dimension(420, 265));
        basePanel.setPreferredSize(new java.awt.Dimension(500, 367));
        basePanel.setLayout(new java.awt.BorderLayout());

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(17, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setMnemonic('O');
        controlPanel.add(okButton);

        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);

        basePanel.add(controlPanel, java.awt.BorderLayout.SOUTH);

        dataPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 0, 11));
        dataPanel.setLayout(new java.awt.BorderLayout(0, 11));

        scrollPane.setMinimumSize(new java.awt.Dimension(300, 200));
        scrollPane.setPreferredSize(new java.awt.Dimension(400, 300));

        scrollPane.setViewportView(table);

        dataPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        dataPanel.add(separator, java.awt.BorderLayout.SOUTH);

        basePanel.add(dataPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(basePanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel basePanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables

}
