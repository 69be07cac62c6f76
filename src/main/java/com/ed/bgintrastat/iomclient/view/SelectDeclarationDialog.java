/*
 * Shows a modal dialog where the user picks an operator and a reference month, searches
 * declaration results for that period and the chosen flow, and hands one result back to the
 * caller. The constructor builds the widgets, header, button wiring and table model once. display
 * then loads the operator list, texts and year range, shows the dialog and blocks until OK or
 * Cancel disposes it. doSearch fills the shared ResultTableModel, which drives both the table rows
 * and whether OK is enabled. The ModelEvent returned by display carries the chosen result on OK, or
 * an ERROR status on cancel.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.util.TotalAmountManager;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXTitlePanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the single ActionListener for its three buttons and routes each click by the action
 * command strings below.
 */
public class SelectDeclarationDialog extends JDialog implements ActionListener {

    private ResourceBundle bundle;
    private ResultTableModel model;
    /**
     * Set on the buttons in initActions and matched in actionPerformed; the values only need to be
     * distinct from each other.
     */
    private static final String OK_ACTION = "OK_ACTION";
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    private static final String SEARCH_ACTION = "SEARCH_ACTION";
    private JXTitlePanel resultsTitle;
    private JXHeaderPanel headerPanel;
    private MainFrame parent;
    /**
     * Outcome handed back by display: doOK fills its data and doCancel sets its status to ERROR.
     * initData replaces it on every display call.
     */
    private ModelEvent event;
    /**
     * Flow passed to display: "ARRIVAL" selects the arrival texts, any other value the dispatch
     * texts, and it is forwarded unchanged to every search.
     */
    private String flow;
    /**
     * Either "REGULAR" or "CORRECTIVE"; it picks the search rule in doSearch, the header text and
     * the empty-result message.
     */
    private String regularOrCorrective;

    public SelectDeclarationDialog(MainFrame parent, String regularOrCorrective) {
        // The true flag makes the dialog modal, so setVisible in display does not return until the
        // dialog is disposed.
        super(parent, true);
        this.parent = parent;
        // Must be set before initTable, because ResultTableModel builds its column headers from
        // this bundle of the enclosing dialog.
        bundle = parent.getMediator().getBundle();
        initComponents();
        this.regularOrCorrective = regularOrCorrective;
        resultsTitle = new JXTitlePanel(bundle.getString("selectdeclare.results"));
        // centerPanel exists only once initComponents has run; the title goes north of the scroll
        // pane that initComponents placed in the center.
        centerPanel.add(resultsTitle, BorderLayout.NORTH);
        // Must run before display, because initText sets the title on headerPanel.
        initHeader();
        initActions();
        initTable();
        getRootPane().setDefaultButton(okButton);
        // Double-clicking a row confirms the dialog the same way the OK button does.
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doOK();
                }
            }
        });
        // Pressing Enter while the table has focus also confirms the dialog.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    doOK();
                }
            }
        });
    }

    /**
     * Prepares the dialog for one display call; flow must be stored first because initText reads
     * it.
     */
    private void initData(String flow) {
        this.flow = flow;
        initText();
        event = new ModelEvent();
        OperatorListAction action = parent.getMediator().getOperatorListAction();
        ModelEvent initEvent = action.execute();
        // If loading the operators fails, the combo box keeps its current model, which is empty on
        // first use.
        if (initEvent.isSuccess()) {
            DefaultComboBoxModel model = new DefaultComboBoxModel(((List) initEvent.getData()).toArray());
            operatorComboBox.setModel(model);
        }
        operatorComboBox.setRenderer(new TipRenderer());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        //In December, offer the next year as well
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
            periodYearChooser.setStartYear(currentYear);
            periodYearChooser.setEndYear(currentYear + 1);

        } else {
            //Otherwise offer the previous year as well
            periodYearChooser.setStartYear(currentYear - 1);
            periodYearChooser.setEndYear(currentYear);
        }
        // Packs after the texts and the combo model are set, so the window is sized to fit them,
        // and only then centers it over the parent.
        pack();

        setLocationRelativeTo(parent);
    }

    private void initTable() {
        model = new ResultTableModel();
        table.setModel(model);
        // Both column classes declared by ResultTableModel get the highlight renderer by default.
        table.setDefaultRenderer(BigDecimal.class, new HighlightRenderer());
        table.setDefaultRenderer(Integer.class, new HighlightRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn col = columnModel.getColumn(model.VALUE_COLUMN);
        // A renderer set on a column takes precedence over the class default, so the value column
        // shows a plain renderer and only the lines column keeps the highlight.
        col.setCellRenderer(new DefaultTableCellRenderer());
    }

    /**
     * Because the dialog is modal, the returned event already holds the user's choice, or an ERROR
     * status if the dialog was closed or cancelled.
     */
    public ModelEvent display(String flow) {
        initData(flow);
        setVisible(true);
        return event;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String act = e.getActionCommand();
        if (act.equals(OK_ACTION)) {
            doOK();
        } else if (act.equals(CANCEL_ACTION)) {
            doCancel();
        } else if (act.equals(SEARCH_ACTION)) {
            if (validateInput()) {
                doSearch();
            }
        }
    }

    private boolean validateInput() {
        boolean result = true;
        return result;
    }

    /**
     * Rebuilds the results for the chosen operator, month and flow. REGULAR mode keeps the monthly
     * results that have no existing record according to findInsresExists. CORRECTIVE mode keeps
     * the regular and corrective results that do have such a record and, when any exist, shows the
     * current monthly list instead. Every kept entry is first passed through
     * TotalAmountManager.sum.
     */
    private void doSearch() {
        model.clearData();
        OperatorResultDTO dto = (OperatorResultDTO) operatorComboBox.getSelectedItem();
        // The month goes straight into GregorianCalendar, whose month argument counts January as
        // 0, and day 1 marks the start of the period.
        int month = periodMonthChooser.getMonth();
        int year = periodYearChooser.getYear();
        ModelEvent me = null;
        DeclarationDAO declDAO = new DeclarationDAO();
        List<DeclarationResultDTO> list = null;
        List<DeclarationResultDTO> res = new ArrayList<DeclarationResultDTO>();
        if (regularOrCorrective.equals("REGULAR")) {
            me = parent.getMediator().getFindDeclarationResultListAction().
                    execute(dto, new GregorianCalendar(year, month, 1).getTime(), flow, "MONTH");
            list = (List<DeclarationResultDTO>) me.getData();
            if (list != null) {
                //determine if this declaration exists
                //by calling findInsresExists
                for (DeclarationResultDTO temp : list) {
                    try {
                        // Only declarations for which findInsresExists returns false are offered.
                        // A database error skips just that entry after logging it, so the loop
                        // goes on.
                        if (declDAO.findInsresExists(temp.getRefPeriod(), temp.getFlow(), temp.getBulstat()) == false) {
                            // The DTO returned by sum is the one stored in the results, not temp
                            // itself.
                            res.add(TotalAmountManager.sum(temp));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(SelectDeclarationDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }

            }

        } else if (regularOrCorrective.equals("CORRECTIVE")) {
            //get regular and corrective list
            me = parent.getMediator().getFindDeclarationResultListAction().
                    execute(dto, new GregorianCalendar(year, month, 1).getTime(), flow, "REGULAR");
            list = (List<DeclarationResultDTO>) me.getData();
            me = parent.getMediator().getFindDeclarationResultListAction().
                    execute(dto, new GregorianCalendar(year, month, 1).getTime(), flow, "CORRECTIVE");
            // Merging: if both lists are present, the corrective entries are appended to the
            // regular list. If only the corrective list exists, it is used alone. If only the
            // regular list exists, it stays as it is.
            if (list != null && ((List<DeclarationResultDTO>) me.getData() != null)) {
                list.addAll((List<DeclarationResultDTO>) me.getData());
            } else if (list == null) {
                list = (List<DeclarationResultDTO>) me.getData();
            }

            if (list != null) {

                //check if there is at least one regular or corrective for the
                //list selected
                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Here the test is the reverse of REGULAR mode: only entries whose record
                        // already exists are kept.
                        if (declDAO.findInsresExists(list.get(i).getRefPeriod(), list.get(i).getFlow(), list.get(i).getBulstat())) {
                            res.add(TotalAmountManager.sum(list.get(i)));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(SelectDeclarationDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
                // When at least one such entry exists, the displayed rows are replaced by the
                // current "MONTH" result list, with each entry summed in place.
                if (res.size() != 0) {
                    //get the current result list
                    DeclarationDAO dao = new DeclarationDAO();
                    try {
                        List<DeclarationResultDTO> temp = dao.selectDeclarationResultList(dto, new GregorianCalendar(year, month, 1).getTime(), flow, "MONTH");
                        if (temp != null) {
                            for (int i = 0; i < temp.size(); i++) {
                                temp.set(i, TotalAmountManager.sum(temp.get(i)));
                            }
                            // If the DAO returns null, res keeps the filtered list built above. An
                            // SQLException also leaves it unchanged.
                            res = temp;
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(SelectDeclarationDialog.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        }


        // In CORRECTIVE mode only the success of the last query decides. On failure the model
        // keeps the list emptied by clearData, so the count is 0 and OK is disabled below.
        if (me.isSuccess()) {
            model.setResults(res);
            resultsTitle.setTitle(bundle.getString("selectdeclare.results") + " (" + model.getRowCount() + ")");
        }
        // OK is enabled only when at least one row is shown. Otherwise a mode-specific message
        // explains why nothing can be used.
        if (model.getResults().size() == 0 && regularOrCorrective.equals("REGULAR")) {
            okButton.setEnabled(false);
            noDeclarationLabel.setText(bundle.getString("selectdeclare.regular.info"));
        } else if (model.getResults().size() == 0 && regularOrCorrective.equals("CORRECTIVE")) {
            okButton.setEnabled(false);
            noDeclarationLabel.setText(bundle.getString("selectdeclare.correct.info"));
        } else {
            okButton.setEnabled(true);
            noDeclarationLabel.setText("");
        }
    }

    private void initHeader() {
        headerPanel = new JXHeaderPanel();
        headerPanel.setTip(bundle.getString("selectdeclare.tip"));
        getContentPane().add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * OK starts disabled, so it can only be used after a search has produced rows.
     */
    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);


        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        searchButton.setActionCommand(SEARCH_ACTION);
        searchButton.addActionListener(this);

        okButton.setEnabled(false);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window counts as Cancel, so the caller sees the ERROR status. The
                // DISPOSE_ON_CLOSE setting then disposes the dialog.
                doCancel();
            }
        });
    }

    private void doCancel() {
        // Only the status is set, and the data stays unset; dispose ends the modal loop, so
        // display returns.
        event.setStatus(ModelEvent.Status.ERROR);
        dispose();
    }

    private void doOK() {
        // Hands back the selected row of the results, or the first row when none is selected;
        // nothing happens when the list is empty.
        if (model.getRowCount() == 0) {
            return;
        }
        int row = table.getSelectedRow();
        event.setData(model.getResults().get(row >= 0 ? row : 0));
        dispose();
    }

    private void initText() {
        operatorLabel.setText(bundle.getString("selectdeclare.operator"));
        periodLabel.setText(bundle.getString("selectdeclare.period"));
        okButton.setText(bundle.getString("selectdeclare.useresult"));
        cancelButton.setText(bundle.getString("common.cancel"));
        searchButton.setText(bundle.getString("common.search"));
        // Header and window title depend on both flow and mode. The window title depends only on
        // flow.
        if (flow.equals("ARRIVAL")) {
            if (regularOrCorrective.equals("CORRECTIVE")) {
                headerPanel.setTitle(bundle.getString("selectdeclare.arrival.corrective.header"));
            } else {
                headerPanel.setTitle(bundle.getString("selectdeclare.arrival.header"));
            }
            setTitle(bundle.getString("selectdeclare.arrival.title"));
        } else {
            if (regularOrCorrective.equals("CORRECTIVE")) {
                headerPanel.setTitle(bundle.getString("selectdeclare.dispatch.corrective.header"));
            } else {
                headerPanel.setTitle(bundle.getString("selectdeclare.dispatch.header"));
            }
            setTitle(bundle.getString("selectdeclare.dispatch.title"));
        }
    }

    /**
     * Table model that ignores DefaultTableModel's own storage and serves rows from the results
     * list of DeclarationResultDTO. It has two read-only columns, the total invoice amount and the
     * number of lines.
     */
    class ResultTableModel extends DefaultTableModel {

        final int VALUE_COLUMN = 0;
        final int LINES_COLUMN = 1;
        /**
         * Built from the enclosing dialog's bundle when the model is created; getColumnCount
         * relies on this array having exactly two entries.
         */
        private String columnNames[] = {
            bundle.getString("selectdeclare.value"), bundle.getString("selectdeclare.lines")
        };
        private List<DeclarationResultDTO> results = new ArrayList<DeclarationResultDTO>();

        public void dataChanged() {
            fireTableDataChanged();
        }

        public void clearData() {
            // Empties the list currently held, which is the list the previous search passed to
            // setResults, and refreshes the table.
            results.clear();
            fireTableDataChanged();
        }

        public List<DeclarationResultDTO> getResults() {
            return results;
        }

        public void setResults(List<DeclarationResultDTO> codes) {
            // Stores the caller's list reference as it is, so later changes to that list show up
            // in the table after the next refresh.
            results = codes;
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int col) {
            // These classes choose the renderers registered in initTable. Any other index yields
            // null, although only indices 0 and 1 exist.
            Class result = null;
            if (col == VALUE_COLUMN) {
                result = BigDecimal.class;
            } else if (col == LINES_COLUMN) {
                result = Integer.class;
            }
            return result;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            int result = 0;
            // A null results list counts as zero rows instead of failing.
            if (results != null) {
                result = results.size();
            }
            return result;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            Object result = null;
            if (col == VALUE_COLUMN) {
                result = results.get(row).getTotalInvAmount();
            } else if (col == LINES_COLUMN) {
                result = results.get(row).getTotalNumLines();
            }
            return result;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false; //These fields are not editable
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Lays out the operator and period inputs and the search button at the top, the result
        // table in the middle and the OK and Cancel buttons at the bottom right.
        java.awt.GridBagConstraints gridBagConstraints;

        basePanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        operatorLabel = new javax.swing.JLabel();
        operatorComboBox = new javax.swing.JComboBox<>();
        periodLabel = new javax.swing.JLabel();
        periodMonthChooser = new com.toedter.calendar.JMonthChooser();
        periodYearChooser = new com.toedter.calendar.JYearChooser();
        positionLabel = new javax.swing.JLabel();
        searchButton = new javax.swing.JButton();
        noDeclarationLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        separator = new javax.swing.JSeparator();
        controlPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        basePanel.setLayout(new java.awt.BorderLayout());

        topPanel.setLayout(new java.awt.GridBagLayout());

        operatorLabel.setDisplayedMnemonic('O');
        // Linking the label to the combo box lets its Alt+O mnemonic move focus to the operator
        // list.
        operatorLabel.setLabelFor(operatorComboBox);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 11, 5);
        topPanel.add(operatorLabel, gridBagConstraints);

        operatorComboBox.setMinimumSize(new java.awt.Dimension(140, 20));
        operatorComboBox.setPreferredSize(new java.awt.Dimension(250, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        topPanel.add(operatorComboBox, gridBagConstraints);

        periodLabel.setDisplayedMnemonic('P');
        periodLabel.setLabelFor(periodMonthChooser);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 5);
        topPanel.add(periodLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 5);
        topPanel.add(periodMonthChooser, gridBagConstraints);

        periodYearChooser.setMinimumSize(new java.awt.Dimension(40, 18));
        periodYearChooser.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        topPanel.add(periodYearChooser, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // This empty label sits in column 5 with weightx 1.0, so it takes up the extra width and
        // keeps the inputs packed to the left.
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        topPanel.add(positionLabel, gridBagConstraints);

        searchButton.setMnemonic('S');
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Second row: the search button sits in the first column and noDeclarationLabel spans the
        // three columns to its right.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 11, 11);
        topPanel.add(searchButton, gridBagConstraints);

        // Fixed sizes keep the layout from changing when the message text is set or cleared.
        noDeclarationLabel.setMaximumSize(new java.awt.Dimension(50, 15));
        noDeclarationLabel.setMinimumSize(new java.awt.Dimension(50, 15));
        noDeclarationLabel.setPreferredSize(new java.awt.Dimension(50, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        topPanel.add(noDeclarationLabel, gridBagConstraints);

        basePanel.add(topPanel, java.awt.BorderLayout.NORTH);

        centerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 12, 0, 11));
        centerPanel.setLayout(new java.awt.BorderLayout(0, 11));

        scrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        scrollPane.setPreferredSize(new java.awt.Dimension(400, 150));
        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        centerPanel.add(separator, java.awt.BorderLayout.SOUTH);

        basePanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(basePanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // OK uses mnemonic R.
        okButton.setMnemonic('R');
        controlPanel.add(okButton);

        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);

        getContentPane().add(controlPanel, java.awt.BorderLayout.PAGE_END);

    }

    /**
     * Widgets created in initComponents and read directly by the init and action methods above.
     */
    private javax.swing.JPanel basePanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JLabel noDeclarationLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JComboBox operatorComboBox;
    private javax.swing.JLabel operatorLabel;
    private javax.swing.JLabel periodLabel;
    private com.toedter.calendar.JMonthChooser periodMonthChooser;
    private com.toedter.calendar.JYearChooser periodYearChooser;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JButton searchButton;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable table;
    private javax.swing.JPanel topPanel;
}
