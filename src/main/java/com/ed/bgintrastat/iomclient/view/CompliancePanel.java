/*
 * Shows, for the operator picked in the combo box, whether its yearly arrival and dispatch totals
 * exceed each exemption and simplification threshold, as a fixed two-row table of icons and
 * totals. The constructor builds the Swing form and header. The table model and operator list only
 * exist after initData, which loads thresholds into a ResultTableModel and operators into the
 * combo box. Picking an operator leads through actionPerformed to doRefresh, which fetches both
 * totals, writes an up flag onto each ThresholdDTO through the model, and lets ThresholdRenderer
 * draw them. The totals stay in fields so the renderer can print them beside the icons.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.ComplianceDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CompliancePanel extends JPanel implements ActionListener {

    private JXHeaderPanel infoHeader;

    private ResourceBundle bundle;
    private MainFrame parent;

    /**
     * Created in initTable, so it stays null until initData has run; doRefresh and the renderer
     * both read it.
     */
    private ResultTableModel model;
    private ComplianceDTO complDTO = new ComplianceDTO();

    /**
     * Last totals fetched by doRefresh for the selected operator; null until the first refresh
     * and after a failed one, which the renderer checks before printing them.
     */
    private BigDecimal arrivalTotal;
    private BigDecimal dispatchTotal;

    /**
     * Creates new form CompliancePanel
     */
    public CompliancePanel(MainFrame parent) {
        this.parent = parent;
        // The bundle comes from the mediator, so the parent must already provide one when this
        // panel is built.
        bundle = parent.getMediator().getBundle();

        // initComponents must run first: it creates bulstatLabel and the combo box used below, and
        // it sets the BorderLayout that initHeader relies on to place the header at NORTH.
        initComponents();
        initHeader();

        bulstatLabel.setText(bundle.getString("compliance.bulstat"));

        bulstatComboBox.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An index of -1, as left by initData, means no operator is chosen, and doRefresh would
        // have no selected item to read the id from.
        if (bulstatComboBox.getSelectedIndex() > -1) {
            doRefresh();
        }
    }

    /**
     * Must run before any refresh, since it builds the threshold model and fills the combo box
     * with operators; if the operator call fails, the combo box keeps its old model while the new
     * table model is still installed.
     */
    public void initData() {
        initTable();

        OperatorListAction action = parent.getMediator().getOperatorListAction();
        ModelEvent event = action.execute();

        if (event.isSuccess()) {
            // The cast assumes the action returns a List of OperatorResultDTO; the combo box shows
            // each item through its default renderer.
            List<OperatorResultDTO> operators = (List<OperatorResultDTO>) event.getData();
            DefaultComboBoxModel operModel = new DefaultComboBoxModel(operators.toArray());
            bulstatComboBox.setModel(operModel);

            // Starting with no operator selected makes the renderer leave the result cells blank
            // until the user picks one.
            bulstatComboBox.setSelectedIndex(-1);
            model.dataChanged();
        }
    }

    public void doRefresh() {
        // Reset first so a failed fetch leaves null rather than the previous operator's total.
        arrivalTotal = null;
        dispatchTotal = null;

        // The same year-total action runs twice, once per flow, with the flow names ARRIVAL and
        // DISPATCH that are also matched against ThresholdDTO.getFlow below.
        ModelEvent event = parent.getMediator().getTotalValueForYearAction().execute(
                ((OperatorResultDTO) bulstatComboBox.getSelectedItem()).getId(), "ARRIVAL");
        if (event.isSuccess()) {
            arrivalTotal = (BigDecimal) event.getData();
        }

        event = parent.getMediator().getTotalValueForYearAction().execute(
                ((OperatorResultDTO) bulstatComboBox.getSelectedItem()).getId(), "DISPATCH");
        if (event.isSuccess()) {
            dispatchTotal = (BigDecimal) event.getData();
        }
        // A failed fetch shows the system error and clears the choice, so the renderer blanks the
        // result cells instead of judging the thresholds against a missing total.
        if (arrivalTotal == null || dispatchTotal == null) {
            JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
                    bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
            bulstatComboBox.setSelectedIndex(-1);
            return;
        }

        // Each threshold is compared with the total of its own flow; thresholds of any other flow
        // are left untouched.
        for (ThresholdDTO t : model.getResults()) {
            if (t.getFlow().equals("ARRIVAL")) {
                // Both sides are truncated to int before comparing, so fractions are dropped: a
                // total of 1000.75 against a value of 1000 gives 1000 > 1000, false, and a total
                // equal to the value also counts as not exceeded.
                if (arrivalTotal.intValue() > t.getValue().intValue()) {
                    // setThresholdValue sets the flag on the first threshold of this flow whose
                    // name contains t.getName() and fires a table change, so the table repaints
                    // once per threshold.
                    model.setThresholdValue(t.getFlow(), t.getName(), true);
                } else {
                    model.setThresholdValue(t.getFlow(), t.getName(), false);
                }
            } else if (t.getFlow().equals("DISPATCH")) {
                if (dispatchTotal.intValue() > t.getValue().intValue()) {
                    model.setThresholdValue(t.getFlow(), t.getName(), true);
                } else {
                    model.setThresholdValue(t.getFlow(), t.getName(), false);
                }
            }
        }

        JXStatusPanel.notifyMessage(
                bundle.getString("compliance.refresh"));
    }
    

    /**
     * If the threshold call fails, the system error is shown and complDTO keeps its previous
     * value, which is an empty list on the first call, and the new model is built from it anyway.
     */
    private void initTable() {
        ModelEvent event = parent.getMediator().getThresholdListAction().execute();
        if (event.isSuccess()) {
            complDTO = (ComplianceDTO) event.getData();
        } else {
            JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
                    bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
        }

        model = new ResultTableModel(complDTO);

        // One renderer serves both the String flow column and the Boolean result columns that
        // getColumnClass reports.
        table.setDefaultRenderer(String.class, new ThresholdRenderer());
        table.setDefaultRenderer(Boolean.class, new ThresholdRenderer());

        table.setRowHeight(30);
        table.setModel(model);

        // Widths are set after setModel because installing a model rebuilds the table's default
        // columns.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn col;

        // Only the flow column is fixed at 100 pixels; the two result columns share the rest of
        // the width.
        col = columnModel.getColumn(model.FLOW_COLUMN);
        col.setMaxWidth(100);
        col.setPreferredWidth(100);
        col.setMinWidth(100);
    }

    private void initHeader() {
        infoHeader = new JXHeaderPanel(
                bundle.getString("compliance.header"),
                bundle.getString("compliance.tip"));

        // Placed above basePanel, which initComponents put in the CENTER of this panel.
        add(infoHeader, BorderLayout.NORTH);
    }

    /**
     * Draws each result cell as a green or red icon plus the flow's total, reading the totals and
     * the combo box selection from the enclosing panel.
     */
    class ThresholdRenderer extends HighlightRenderer {

        /**
         * Both icons are loaded from the classpath once for each renderer instance.
         */
        private final ImageIcon greenIcon = new ImageIcon(this.getClass().getResource(
                "/com/ed/bgintrastat/iomclient/img/arrow_green.gif"));
        private final ImageIcon redIcon = new ImageIcon(this.getClass().getResource(
                "/com/ed/bgintrastat/iomclient/img/arrow_red.gif"));

        public ThresholdRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            // The parent renderer runs first to set colors and the default text, which the lines
            // below then override for result cells.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Result columns hold the model's Boolean up flag: green means the total exceeded that
            // threshold, red means it did not.
            if ((column > model.FLOW_COLUMN) && (bulstatComboBox.getSelectedIndex() > -1)) {
                if (((Boolean) value).equals(Boolean.TRUE)) {
                    setIcon(greenIcon);
                } else {
                    setIcon(redIcon);
                }
                // The same total is printed in both result columns of a row; for example, an
                // arrival total of 1234.5 shows as "(1234.50)" beside both arrival icons.
                if ((row == model.ARRIVAL_ROW) && (arrivalTotal != null)) {
                    setText("(" + new DecimalFormat("0.00").format(arrivalTotal) + ")");
                } else if ((row == model.DISPATCH_ROW) && (dispatchTotal != null)) {
                    setText("(" + new DecimalFormat("0.00").format(dispatchTotal) + ")");
                }
            }
            // With no operator chosen the result cells are blanked, so icons or totals from an
            // earlier choice are not shown.
            if ((column > model.FLOW_COLUMN) && (bulstatComboBox.getSelectedIndex() == -1)) {
                setText(null);
                setIcon(null);
            }

            return this;
        }
    }

    /**
     * An inner private class that represents the underlying data model for the
     * threshold table.
     */
    class ResultTableModel extends DefaultTableModel {
        
        /**
         * Row and column indices are instance constants read through the model reference; the
         * table always has two rows, arrival then dispatch, and three columns.
         */
        public final int FLOW_COLUMN = 0;

        public final int ARRIVAL_ROW = 0;
        public final int DISPATCH_ROW = 1;

        public final int EXC_COLUMN = 1;
        public final int SIMPLY_COLUMN = 2;
        private String[] columnNames = {
            bundle.getString("compliance.flow"),
            bundle.getString("compliance.exc"),
            bundle.getString("compliance.simply")
        };
        /**
         * Shared with the panel: doRefresh writes flags into this DTO's threshold list, and every
         * getValueAt reads them back.
         */
        private ComplianceDTO compliance;

        /**
         * Creates new instance of class.
         *
         * @param compliance the compliance to set
         */
        public ResultTableModel(ComplianceDTO compliance) {
            this.compliance = compliance;
        }

        public void dataChanged() {
            fireTableDataChanged();
        }

        /**
         * Clear the threshold list
         */
        public void clearData() {
            // Clears the DTO's own list, so getResults returns that same emptied list afterwards
            // and every result cell reads false.
            compliance.getThresholds().clear();
            fireTableDataChanged();
        }

        /**
         * @return the results
         */
        public List<ThresholdDTO> getResults() {
            return compliance.getThresholds();
        }

        /**
         * @param codes the codes to set
         */
        public void setResults(List<ThresholdDTO> codes) {
            compliance.setThresholds(codes);
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int col) {
            // Column 0 is text and every later column Boolean; this picks which default renderer
            // the table looks up.
            Class result = String.class;
            
            if (col > FLOW_COLUMN) {
                result = Boolean.class;
            }
            return result;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            // Fixed at two whatever the threshold list holds; a flow with no matching threshold
            // shows false.
            int result = 2;            
            return result;
        }

        @Override
        public int getColumnCount() {
            int result = 0;
            // The null check covers calls made while DefaultTableModel's constructor runs, before
            // the field initializer has set columnNames; the count is zero then.
            if (columnNames != null) {
                result = columnNames.length;
            }
            return result;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Every cell is overwritten below; result cells get a boxed Boolean from
            // getResultValue.
            Object result = new String("");

            if ((col == FLOW_COLUMN) && (row == ARRIVAL_ROW)) {
                result = bundle.getString("compliance.arrivals");
            } else if ((col == FLOW_COLUMN) && (row == DISPATCH_ROW)) {
                result = bundle.getString("compliance.dispatches");
            } else {
                result = getResultValue(row, col);
            }
            return result;
        }

        /**
         * Maps a cell to a flow and a name fragment, column 1 to "exemption" and column 2 to
         * "simplification"; any row other than ARRIVAL_ROW is treated as dispatch.
         */
        private boolean getResultValue(int row, int col) {
            boolean result = false;

            if (row == ARRIVAL_ROW) {
                if (col == EXC_COLUMN) {
                    result = getThresholdValue("ARRIVAL", "exemption");
                } else if (col == SIMPLY_COLUMN) {
                    result = getThresholdValue("ARRIVAL", "simplification");
                }
            } else {
                if (col == EXC_COLUMN) {
                    result = getThresholdValue("DISPATCH", "exemption");
                } else if (col == SIMPLY_COLUMN) {
                    result = getThresholdValue("DISPATCH", "simplification");
                }
            }
            return result;
        }
        
        /**
         * Returns the up flag of the first threshold whose flow equals the given one and whose
         * name contains the fragment, or false when nothing matches or the list is empty.
         */
        public boolean getThresholdValue(String flow, String name) {
            boolean result = false;
            for (ThresholdDTO t : getResults()) {
                if (t.getFlow().equals(flow) && t.getName().contains(name)) {
                    result = t.getUp();
                    break;
                }
            }
            return result;
        }
        
        /**
         * Updates only the first match and fires a change only then; with no match nothing
         * happens.
         */
        public void setThresholdValue(String flow, String name, boolean up) {
            for (ThresholdDTO t : getResults()) {
                if (t.getFlow().equals(flow) && t.getName().contains(name)) {
                    t.setUp(up);
                    dataChanged();
                    break;
                }
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Read-only table: values change only through doRefresh.
            return false;
        }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The form has a top row with the label, the operator combo box and a stretching
        // positionLabel, and below it a toolbar above the scrolled threshold table.
        basePanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        bulstatLabel = new javax.swing.JLabel();
        bulstatComboBox = new javax.swing.JComboBox<>();
        positionLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        basePanel.setLayout(new java.awt.BorderLayout());

        topPanel.setLayout(new java.awt.GridBagLayout());

        bulstatLabel.setLabelFor(bulstatComboBox);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 11, 5);
        topPanel.add(bulstatLabel, gridBagConstraints);

        bulstatComboBox.setMinimumSize(new java.awt.Dimension(140, 20));
        bulstatComboBox.setPreferredSize(new java.awt.Dimension(250, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        topPanel.add(bulstatComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // positionLabel takes weightx 1.0, so it absorbs extra width and keeps the label and combo
        // box at the left.
        topPanel.add(positionLabel, gridBagConstraints);

        basePanel.add(topPanel, java.awt.BorderLayout.NORTH);

        centerPanel.setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        centerPanel.add(toolBar, java.awt.BorderLayout.PAGE_START);

        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        basePanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        add(basePanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel basePanel;
    /**
     * Raw JComboBox whose items are the OperatorResultDTO objects set in initData; doRefresh casts
     * the selected item back.
     */
    private javax.swing.JComboBox bulstatComboBox;
    private javax.swing.JLabel bulstatLabel;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JPanel topPanel;
    // End of variables declaration//GEN-END:variables
}
