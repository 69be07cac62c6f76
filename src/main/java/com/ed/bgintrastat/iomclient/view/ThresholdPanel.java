/*
 * A Swing panel for editing four yearly flux thresholds: exemption and simplification, each for
 * arrivals and dispatches. They are shown in a fixed two-row, three-column table and backed by a
 * list of ThresholdDTO objects. After construction, initData must be called: it builds the table
 * model from the mediator's threshold list action and fills the year combo. Selecting a year loads
 * that year's list into the same model through doRefresh. Editing a cell marks the matching
 * ThresholdDTO changed and enables the save button. That button's enabled state is also the dirty
 * flag for PersistenceView, and doSave clears it once every new or changed threshold is saved
 * through the save threshold action.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.ComplianceDTO;
import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * ThresholdPanel is a table editor showing flux thresholds
 * it implements the {@link ActionListener} meaning it is able
 * to receive {@link ActionEvent}
 * it implements {@link PersistenceView} interface meaning
 * it is able to save itself and to set / reset the dirty flag
 * to signal that it has changed since last save
 * it loads and saves the thresholds through the mediator's
 * threshold list and save threshold actions
 */
public class ThresholdPanel extends JPanel implements ActionListener,
    PersistenceView
{
    private JXHeaderPanel infoHeader;
    private ResourceBundle bundle;
    private MainFrame parent;
    private JPanel basePanel;
    private JPanel centerPanel;
    /**
     * Built in initTable, so it is null until initData runs; it keeps a reference to complDTO,
     * whose threshold list it reads and writes.
     */
    private ResultTableModel model;
    /**
     * Compliance object shared with the table model; doRefresh swaps only its threshold list,
     * never the object itself.
     */
    private ComplianceDTO complDTO = new ComplianceDTO();
    private JScrollPane scrollPane;
    private JButton saveButton;
    private JTable table;
    private JToolBar toolBar;
    private JLabel yearLabel;
    private JComboBox yearComboBox;
    private JPanel topPanel;
    /**
     * Gets no text in this class; it fills the remaining width of the year row.
     */
    private JLabel positionLabel;
    /** Creates new form ThresholdPanel */
    public ThresholdPanel(MainFrame parent) {
        this.parent = parent;
        bundle = parent.getMediator().getBundle();
        // initComponents must come first: it creates the components used below and sets the
        // BorderLayout that initHeader relies on for NORTH placement.
        initComponents();
        initHeader();
        yearLabel.setText(bundle.getString("threshold.year"));
        // Both listeners route to actionPerformed; the table model does not exist yet, so no
        // refresh may happen before initData.
        yearComboBox.addActionListener(this);
        saveButton.addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
        // The save button is the only other registered source, so any other event is treated as
        // coming from the year combo.
        if (e.getSource().equals(saveButton)) {
            doSave();
        } else if (yearComboBox.getSelectedIndex() > -1) {
            doRefresh();
        }
    }
    
    /**
     * Must be called once after construction and before the panel is used, since it creates the
     * table model that doRefresh and doSave read.
     */
    public void initData() {
        initTable();
        Calendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        saveButton.setToolTipText(bundle.getString("common.save"));
        // Offers the previous, current and next calendar year, for example Y-1, Y and Y+1 for
        // current year Y.
        DefaultComboBoxModel yearModel = new DefaultComboBoxModel(new
            Integer[] {year - 1, year, year + 1});
        yearComboBox.setModel(yearModel);
        // Selecting index 1, the current year, fires the combo's action event, so doRefresh loads
        // that year's thresholds through actionPerformed.
        yearComboBox.setSelectedIndex(1);
        model.dataChanged();
        // Disabled last so the freshly loaded data counts as clean.
        saveButton.setEnabled(false);
    }
    
    public void doRefresh() {
        Integer year = (Integer) yearComboBox.getSelectedItem();
        // Uses the year-specific variant of the list action, unlike initTable, which calls it
        // without a year.
        ModelEvent event = parent.getMediator().getThresholdListAction().execute(year);
        // A failed read shows the system error and empties the table, so no other year's values
        // stand under the chosen year.
        if (!event.isSuccess()) {
            model.clearData();
            JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
                bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        ComplianceDTO compl = (ComplianceDTO) event.getData();
        // For a year with no stored thresholds, four zero-valued entries are added; their names
        // match what setValueAt looks for and their flows match what getThresholdValue looks for,
        // so every editable cell has an entry behind it.
        if (compl.getThresholds().size() == 0) {
            compl.getThresholds().add(new ThresholdDTO("arrivals-exemption",
                "ARRIVAL", 0, year));
            compl.getThresholds().add(new ThresholdDTO("dispatches-exemption",
                "DISPATCH", 0, year));
            compl.getThresholds().add(new ThresholdDTO("arrivals-simplification",
                "ARRIVAL", 0, year));
            compl.getThresholds().add(new ThresholdDTO("dispatches-simplification",
                "DISPATCH", 0, year));
        }
        saveButton.setEnabled(false);
        // Only the list is taken from this result; the model keeps the ComplianceDTO from
        // initTable and gets the new list set into it.
        model.setResults(compl.getThresholds());
        JXStatusPanel.notifyMessage(bundle.getString("threshold.refresh"));
        JOptionPane.showMessageDialog(null, bundle.getString("threshold.refresh"),
            bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    private void initTable() {
        ModelEvent event = parent.getMediator().getThresholdListAction().execute();
        // complDTO is replaced only when the action succeeds.
        if (event.isSuccess()) {
            complDTO = (ComplianceDTO) event.getData();
        }
        model = new ResultTableModel(complDTO);
        // One HighlightRenderer type serves both column classes that getColumnClass returns:
        // String for column 0 and Integer for columns 1 and 2.
        table.setDefaultRenderer(String.class, new HighlightRenderer());
        table.setDefaultRenderer(Integer.class, new HighlightRenderer());
        table.setRowHeight(30);
        table.setModel(model);
        TableColumnModel columnModel = table.getColumnModel();
        // Equal minimum, preferred and maximum widths fix the flow label column at 100 pixels.
        TableColumn col = columnModel.getColumn(model.FLOW_COLUMN);
        col.setMaxWidth(100);
        col.setPreferredWidth(100);
        col.setMinWidth(100);
    }
    
    private void initHeader() {
        infoHeader = new JXHeaderPanel(bundle.getString("threshold.header"),
            bundle.getString("threshold.tip"));
        // Goes to this panel's NORTH; initComponents has already put basePanel in CENTER.
        add(infoHeader, BorderLayout.NORTH);
    }
    
    /*
     * @return true once the new and changed thresholds have been saved
     */
    public boolean doSave() {
        // This is the same list the table edits, so the flags and ids set below land on the
        // objects the model shows.
        List<ThresholdDTO> thresholds = model.getResults();
        int count = 0;
        boolean saved = true;
        //only new or changed thresholds are saved
        for (ThresholdDTO threshold : thresholds) {
            // A threshold is sent when it has no id, treated as new, or when it has an id and its
            // changed flag is set.
            if (threshold.getId() == null || (threshold.getId() != null &&
                threshold.isChanged())) {
                ModelEvent event = parent.getMediator().getSaveThresholdAction().execute(
                    threshold);
                if (!event.isSuccess()) {
                    saved = false;
                } else {
                    model.getResults().get(count).setChanged(false);
                    if (threshold.getId() == null) {
                        model.getResults().get(count).setId((Integer) event.getData());
                    }
                }
            }
            count++;
        }
        if (saved) {
            saveButton.setEnabled(false);
        }
        // Returns false if any save action's event reports failure.
        return saved;
    }
    
    public boolean isDirty() {
        // The save button is enabled by setValueAt and disabled by initData, doRefresh and doSave,
        // so its state shows whether there are unsaved edits.
        return saveButton.isEnabled();
    }
    
    public JPanel getPanel() {
        return this;
    }
    
    /**
     * Presents the threshold list as a fixed grid: row 0 is arrivals, row 1 is dispatches; column
     * 0 is the flow label, column 1 is exemption and column 2 is simplification. All values are
     * read from and written to the shared list rather than DefaultTableModel's own data.
     */
    class ResultTableModel extends DefaultTableModel {
        public final int FLOW_COLUMN = 0;
        public final int ARRIVAL_ROW = 0;
        public final int DISPATCH_ROW = 1;
        public final int EXC_COLUMN = 1;
        public final int SIMPLY_COLUMN = 2;
        /**
         * Reads the outer panel's bundle, so the model can only be built after the panel
         * constructor has set it.
         */
        private String[] columnNames = {
            bundle.getString("threshold.flow"), bundle.getString("threshold.exc"),
            bundle.getString("threshold.simply")};
        private ComplianceDTO compliance;
        
        public ResultTableModel(ComplianceDTO compliance) {
            this.compliance = compliance;
        }
        
        public void dataChanged() {
            fireTableDataChanged();
        }
        
        /**
         * Empties the list shared with the panel, so doSave then finds nothing to send.
         */
        public void clearData() {
            compliance.getThresholds().clear();
            fireTableDataChanged();
        }
        
        
        
        public List<ThresholdDTO> getResults() {
            return compliance.getThresholds();
        }
        
        /**
         * Replaces the list on the shared compliance object, so getResults and doSave see the new
         * year's entries.
         */
        public void setResults(List<ThresholdDTO> codes) {
            this.compliance.setThresholds(codes);
            fireTableDataChanged();
        }
        
        public Class getColumnClass(int col) {
            // Integer for columns 1 and 2 makes JTable use its number editor, which hands
            // setValueAt an Integer to cast.
            Class result = String.class;
            if (col > 0) {
                result = Integer.class;
            }
            return result;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        /**
         * Always two rows, whatever the list holds; extra entries never appear in the grid.
         */
        public int getRowCount() {
            //Arrivals and Dispatches
            int result = 2;
            return result;
        }
        
        public int getColumnCount() {
            int result = 0;
            // The DefaultTableModel constructor can call getColumnCount before this subclass's
            // field initializers have run, while columnNames is still null; returning 0 then
            // avoids a NullPointerException.
            if (columnNames != null) {
                result = columnNames.length;
            }
            return result;
        }
        
        public Object getValueAt(int row, int col) {
            Object result = new String("");
            // Column 0 shows fixed localized labels; every other cell comes from the threshold
            // list.
            if (col == FLOW_COLUMN && row == ARRIVAL_ROW) {
                result = bundle.getString("threshold.arrivals");
            } else if (col == FLOW_COLUMN && row == DISPATCH_ROW) {
                result = bundle.getString("threshold.dispatches");
            } else {
                result = getResultValue(row, col);
            }
            return result;
        }
        
        
        public void setValueAt(Object value, int row, int col) {
            String name = null;
            // Maps the cell to an exact full threshold name; for example, row 1, column 2 gives
            // "dispatches-simplification".
            if (row == ARRIVAL_ROW && col == EXC_COLUMN) {
                name = "arrivals-exemption";
            } else if (row == DISPATCH_ROW && col == EXC_COLUMN) {
                name = "dispatches-exemption";
            } else if (row == ARRIVAL_ROW && col == SIMPLY_COLUMN) {
                name = "arrivals-simplification";
            } else if (row == DISPATCH_ROW && col == SIMPLY_COLUMN) {
                name = "dispatches-simplification";
            }
            int count = 0;
            // Only the first entry with that exact name is updated; count indexes the same object
            // the loop is visiting.
            for (ThresholdDTO threshold : compliance.getThresholds()) {
                if (threshold.getName().equals(name)) {
                    compliance.getThresholds().get(count).setValue( (Integer) value);
                    compliance.getThresholds().get(count).setChanged(true);
                    break;
                }
                count++;
            }
            // Any accepted edit makes the panel dirty.
            saveButton.setEnabled(true);
            fireTableCellUpdated(row, col);
        }
        
        private Integer getResultValue(int row, int col) {
            // The default 0 only survives for column 0, which getValueAt never routes here; a
            // missing threshold yields null from getThresholdValue.
            Integer result = new Integer(0);
            if (row == ARRIVAL_ROW) {
                if (col == EXC_COLUMN) {
                    result = getThresholdValue("ARRIVAL",
                        "exemption");
                } else if (col == SIMPLY_COLUMN) {
                    result = getThresholdValue("ARRIVAL",
                        "simplification");
                }
            } else {
                if (col == EXC_COLUMN) {
                    result = getThresholdValue("DISPATCH",
                        "exemption");
                } else if (col == SIMPLY_COLUMN) {
                    result = getThresholdValue(
                        "DISPATCH", "simplification");
                }
            }
            return result;
        }
        
        /**
         * Returns the value of the first entry whose flow equals the argument and whose name
         * contains the fragment, or null if there is none; for example, ("ARRIVAL", "exemption")
         * matches "arrivals-exemption".
         */
        public Integer getThresholdValue(String flow, String name) {
            Integer result = null;
            for (ThresholdDTO t : getResults()) {
                if (t.getFlow() != null && t.getFlow().equals(flow) &&
                    ( (t.getName() != null && t.getName().contains(name)))) {
                    result = t.getValue();
                    break;
                }
            }
            return result;
        }
        
        /**
         * Uses the same flow-plus-substring match as getThresholdValue and refreshes the whole
         * table; unlike setValueAt, it neither sets the changed flag nor enables the save button.
         */
        public void setThresholdValue(String flow, String name, Integer value) {
            for (ThresholdDTO t : getResults()) {
                if (t.getFlow().equals(flow) &&
                    ( (t.getName().contains(name)))) {
                    t.setValue(value);
                    dataChanged();
                    break;
                }
            }
        }
        
        public boolean isCellEditable(int row, int col) {
            boolean result = true;
            // Only the flow label column is read-only, so both threshold columns can be edited.
            if (col == FLOW_COLUMN) {
                result = false;
            }
            return result;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        basePanel = new JPanel();
        topPanel = new JPanel();
        toolBar = new JToolBar();
        saveButton = new JButton();
        yearLabel = new JLabel();
        yearComboBox = new JComboBox();
        positionLabel = new JLabel();
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();

        setLayout(new BorderLayout());

        basePanel.setLayout(new BorderLayout());

        // Row 0 holds the toolbar across all three columns; row 1 holds the year label, the year
        // combo and positionLabel, whose weightx of 1 takes up the extra width.
        topPanel.setLayout(new GridBagLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // The icon is loaded from the classpath relative to its root.
        saveButton.setIcon(
            new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/save.gif")));
        saveButton.setFocusPainted(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setMargin(new Insets(2, 2, 2, 2));
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(saveButton);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 12, 0, 11);
        topPanel.add(toolBar, gridBagConstraints);

        yearLabel.setLabelFor(yearComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(11, 11, 11, 5);
        topPanel.add(yearLabel, gridBagConstraints);

        yearComboBox.setMinimumSize(new Dimension(100, 20));
        yearComboBox.setPreferredSize(new Dimension(120, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(11, 0, 11, 11);
        topPanel.add(yearComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        topPanel.add(positionLabel, gridBagConstraints);

        basePanel.add(topPanel, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout());

        // The table sits in a scroll pane, which also displays its column header.
        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        basePanel.add(centerPanel, BorderLayout.CENTER);

        add(basePanel, BorderLayout.CENTER);

    }
    
}
