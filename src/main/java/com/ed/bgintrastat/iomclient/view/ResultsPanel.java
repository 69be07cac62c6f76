/*
 * Shows a results screen where the user picks operators and a month range, fetches the matching
 * declaration results, and views problems or edits a declaration month. The constructor builds the
 * widgets, then the tables, header, texts and listeners. initData loads the operators and the year
 * limits when the screen is opened. Refresh checks the input and runs the mediator's lookup
 * action, whose list becomes the results model's backing list. View and Edit work on the selected
 * results row. Any change to a month or year chooser empties the results so the table never shows
 * results for a period other than the one chosen.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResultsPanel extends JPanel
        implements ActionListener, ListSelectionListener, ItemListener, ChangeListener {

    /**
     * Set from the mediator before any model is built, because ResultTableModel reads its column
     * titles from it when its fields are initialised.
     */
    private ResourceBundle bundle;
    private MainFrame parent;
    private ResultTableModel model;
    private boolean arrivalsMode;
    private JXHeaderPanel infoHeader;
    /**
     * Formats each row's reference period for the period column as two-digit month and two-digit
     * year, e.g. a March period shows as 03/ followed by the year's last two digits.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
    /**
     * Action commands set on the toolbar buttons; actionPerformed dispatches on these strings.
     */
    private static final String VIEW_ACTION = "VIEW_ACTION";
    private static final String REFRESH_ACTION = "REFRESH_ACTION";
    private static final String EDIT_ACTION = "EDIT_ACTION";
    /**
     * Backing model of the operator list; its rows' selected flags decide which operators a
     * refresh queries.
     */
    private OperatorTableModel operatorModel;

    /**
     * Creates new form ResultsPanel
     */
    public ResultsPanel(final MainFrame parent) {
        // The order of the init calls matters: initComponents creates the widgets every later step
        // uses, and the bundle must be set before initTable builds the results model.
        this.parent = parent;
        this.bundle = parent.getMediator().getBundle();
        initComponents();
        initTable();
        initHeader();
        initText();
        initActions();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Fired by the month combo boxes, so picking another month drops any results fetched for
        // the old period.
        clearData();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Fired by the month and year spinners, with the same effect as a combo change.
        clearData();
    }

    private void clearData() {
        // Skips the clear and its table event when nothing is loaded.
        if (model.getResults().size() > 0) {
            model.clearData();
        }
    }

    /**
     * Selection listener. Handles enable/disable status of view/edit buttons.
     *
     * @param e row selection event
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while a selection is still being dragged. This listener is
        // also registered on the operator table, but it always reads the results table's
        // selection, so View and Edit are enabled only while a result row is selected.
        if (!e.getValueIsAdjusting()) {
            int selectedIndex = table.getSelectedRow();
            boolean state = (selectedIndex > -1);
            viewButton.setEnabled(state);
            editButton.setEnabled(state);
        }
    }

    private void doRefresh() {
        // Gathers every validation message so that one dialog reports all problems at once.
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected = new ArrayList<>();

        // validate operators
        for (int i = 0; i < operatorModel.getOperators().size(); i++) {
            if (operatorModel.getOperators().get(i).getSelected()) {
                selected.add(operatorModel.getOperators().get(i));
            }
        }

        // At least one operator must be ticked before anything is queried.
        if (selected.size() == 0) {
            buffer.append(bundle.getString("results.mandoperator"));
        }

        //check period 
        int month = fromMonthChooser.getMonth();
        // The chooser month goes straight into GregorianCalendar as a Calendar month. The range
        // starts at the first day of the "from" month.
        int year = fromYearChooser.getYear();
        Date minDate = new GregorianCalendar(year, month, 1).getTime();
        month = toMonthChooser.getMonth();
        year = toYearChooser.getYear();
        Calendar calCurr = GregorianCalendar.getInstance();
        // A calendar set to the first of the "to" month is used only to find that month's length,
        // e.g. 30 for April and 28 or 29 for February.
        calCurr.set(year, month, 1);
        int lastDayOfMonth = calCurr.getActualMaximum(Calendar.DAY_OF_MONTH);

        Date maxDate = new GregorianCalendar(year, month, lastDayOfMonth).getTime();
        // The range ends on the last day of the "to" month, so equal from and to months pass. A
        // "to" month earlier than the "from" month fails, e.g. from March to February of the same
        // year gives an end date before the start.
        if (maxDate.before(minDate)) {
            // A newline separates this message from the operator message when both apply.
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.getString("results.minbefore"));
        }
        // announce buffer failure
        if (buffer.length() > 0) {
                    JOptionPane.showMessageDialog(this,
                        buffer.toString(),
                        bundle.getString("common.error"),
                        JOptionPane.ERROR_MESSAGE);
        } else {
            // The status panel is marked busy around the lookup and reset afterwards. On a failed
            // event the model keeps its previous contents.
            JXStatusPanel.setBusyState(true);
            ModelEvent event = parent.getMediator().getFindInsresResultListAction().execute(selected, minDate, maxDate);
            if (event.isSuccess()) {
                // The returned list itself becomes the model's backing list, and its contents are
                // shown at once through the model's change event.
                model.setResults((List<ResultDTO>) event.getData());
                // An empty result is reported both in the status panel and in an info dialog.
                if (model.getResults().size() == 0) {
                    JXStatusPanel.notifyMessage(bundle.getString("results.noresults"));
                    JOptionPane.showMessageDialog(null,
                            bundle.getString("results.noresults"),
                            bundle.getString("common.info"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
            JXStatusPanel.setBusyState(false);
        }
    }

    private void doView() {
        // Relies on a selected row; the View button is enabled only when valueChanged sees one.
        int selected = table.getSelectedRow();
        Integer insresId = model.getResults().get(selected).getId();
        Integer decId = model.getResults().get(selected).getDeclaration().getId();
        // Problems are looked up by the result id, while the dialog is given the declaration id as
        // its text.
        ModelEvent event = parent.getMediator().getFindInsresTransactionForInsresAction().execute(insresId);
        if (event.isSuccess()) {
            List<TransactionErrorDTO> data = (List<TransactionErrorDTO>) event.getData();
            ItemProblemsDialog dialog = new ItemProblemsDialog(parent, decId.toString(), data);
        }
    }

    private void doEdit() {
        // Uses the selected row's declaration id to load that declaration's month, which the main
        // frame then opens for editing.
        int selected = table.getSelectedRow();
        Integer decId = model.getResults().get(selected).getDeclaration().getId();
        ModelEvent event = parent.getMediator().getFindMonthForDeclarationAction().execute(decId);
        if (event.isSuccess()) {
            DeclarationDTO month = (DeclarationDTO) event.getData();
            parent.executeEditMonth(month);
        }
    }

    /**
     * Action handler. Handles refresh/view/edit buttons actions.
     *
     * @param e select event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than the three known ones are ignored.
        String act = e.getActionCommand();
        if (act.equals(REFRESH_ACTION)) {
            doRefresh();
        } else if (act.equals(VIEW_ACTION)) {
            doView();
        } else if (act.equals(EDIT_ACTION)) {
            doEdit();
        }
    }

    private void initText() {
        
        fromLabel.setText(bundle.getString("results.from"));
        toLabel.setText(bundle.getString("results.to"));
        refreshButton.setToolTipText(bundle.getString("common.refresh"));
        refreshButton.setText(bundle.getString("common.refresh"));
        viewButton.setToolTipText(bundle.getString("results.view"));
        viewButton.setText(bundle.getString("results.view"));
        editButton.setToolTipText(bundle.getString("results.editmonth"));
        editButton.setText(bundle.getString("results.editmonth"));
    }

    /**
     * The header goes into the panel's NORTH slot; basePanel holds CENTER from initComponents.
     */
    private void initHeader() {
        // initialize header text
        infoHeader = new JXHeaderPanel();
        infoHeader.setTip(bundle.getString("results.header.tip"));
        infoHeader.setTitle(bundle.getString("results.header"));
        infoHeader.setMassage(bundle.getString("attention.data.bgn.euro"));
        this.add(infoHeader, BorderLayout.NORTH);
    }

    private void initTable() {
        // The operator table's first column is a tick-box selector and the second shows the
        // bulstat, with a tip renderer for string cells.
        operatorModel = new OperatorTableModel(
                new String[]{" ", bundle.getString("results.bulstat")}, parent);
        operatorTable.setModel(operatorModel);
        operatorTable.setDefaultRenderer(String.class, new TipRenderer());
        // Operator selection also reaches valueChanged, which re-reads the results table's
        // selection.
        operatorTable.getSelectionModel().addListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        operatorTable.addMouseListener(new SelectPopupMenu(operatorModel, bundle));
        TableColumnModel columnModel = operatorTable.getColumnModel();
        // selector column
        TableColumn col = columnModel.getColumn(0);
        // Keeps the selector column narrow; its maximum width stops resizing from widening it.
        col.setPreferredWidth(24);
        col.setMaxWidth(24);

        model = new ResultTableModel();
        table.setModel(model);
        // Single selection keeps getSelectedRow aligned with the one row View and Edit work on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // put selection listener
        table.getSelectionModel().addListSelectionListener(this);

        // map renderers according to the column types
        table.setDefaultRenderer(Integer.class, new HighlightRenderer());
        // Every results column reports String as its class, so this renderer draws all of them,
        // except the bulstat column set below.
        table.setDefaultRenderer(String.class, new HighlightRenderer());

        TableColumnModel columnModel1 = table.getColumnModel();
        TableColumn col1 = columnModel1.getColumn(model.BULSTAT_COLUMN);
        // A renderer set on a column takes precedence over the class default, so bulstat cells are
        // drawn plainly without highlighting.
        col1.setCellRenderer(new DefaultTableCellRenderer());
    }

    private void initActions() {
        // setup listeners for refresh button
        refreshButton.setActionCommand(REFRESH_ACTION);
        refreshButton.addActionListener(this);

        // setup listeners for view button
        viewButton.setActionCommand(VIEW_ACTION);
        viewButton.addActionListener(this);

        editButton.setActionCommand(EDIT_ACTION);
        editButton.addActionListener(this);

        ((JSpinner) fromMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) fromMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) toMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) toMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) fromYearChooser.getSpinner()).addChangeListener(this);
        ((JSpinner) toYearChooser.getSpinner()).addChangeListener(this);
    }

    /**
     * Resets the screen each time it is shown: it empties the results, disables View and Edit
     * until a row is picked, reloads operators and sets the year ranges.
     */
    void initData() {
        model.clearData();
        viewButton.setEnabled(false);
        editButton.setEnabled(false);
        model.clearData();
        OperatorListAction action = parent.getMediator().getOperatorListAction();
        ModelEvent initEvent = action.execute();
        if (initEvent.isSuccess()) {
            operatorModel.setOperators((List<OperatorResultDTO>) initEvent.getData());
        }

        // With exactly one operator it is ticked in advance, so a refresh can run without
        // selecting it by hand.
        if (operatorModel.getRowCount() == 1) {
            operatorModel.getOperators().get(0).setSelected(Boolean.TRUE);
            operatorModel.dataChanged();
        }
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        //от - до годините от началото на данните до текущата
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
            toYearChooser.setStartYear(getMinDBYear());
            toYearChooser.setEndYear(currentYear + 1);
            fromYearChooser.setStartYear(getMinDBYear());
            fromYearChooser.setEndYear(currentYear + 1);
        } else {
            toYearChooser.setStartYear(getMinDBYear());
            toYearChooser.setEndYear(currentYear);
            fromYearChooser.setStartYear(getMinDBYear());
            fromYearChooser.setEndYear(currentYear);
        }

    }

    /**
     * Returns the smallest year from the commodity code DAO by a linear scan. The list must hold
     * at least one year, since its first entry seeds the minimum.
     */
    public int getMinDBYear() {
        CommodityCodeDAO ccDao = new CommodityCodeDAO();
        List<Integer> list = ccDao.getAllYears();
        int min = list.get(0);
        for (int i : list) {
            min = (min < i) ? min : i;
        }
        return min;
    }

    /**
     * Table model. Represents a list of declaration results.
     */
    class ResultTableModel extends DefaultTableModel {

        /**
         * Column indices; they must match the order of columnNames and the branches in getValueAt.
         */
        final int BULSTAT_COLUMN = 0;
        final int FUNC_COLUMN = 1;
        final int STATUS_COLUMN = 2;
        final int PERIOD_COLUMN = 3;
        final int FLOW_COLUMN = 4;
        final int PROTOCOL_COLUMN = 5;

        private String[] columnNames = new String[]{bundle.getString("results.bulstat"),
            bundle.getString("readydecl.func"), bundle.getString("results.status"),
            bundle.getString("results.period"), bundle.getString("results.flow"), bundle.getString("results.protocol")
        };

        private List<ResultDTO> results = new ArrayList<ResultDTO>();
        
         /**
          * Maps status codes A, B and C, in either case, to their localised names; any other code
          * gives an empty string.
          */
         public String getStatusName(String status) {
            String res = "";
            if (status.toUpperCase().equals("A")) {
                res = bundle.getString("results.astatus");
            } else if (status.toUpperCase().equals("B")) {
                res = bundle.getString("results.bstatus");
            } else if (status.toUpperCase().equals("C")) {
                res = bundle.getString("results.cstatus");
            }
            return res;
        }
         
          public String getFlowName(String flow) {
            String res = "";
            // Accepts a single letter in either case or the full word in upper case only; e.g. "d"
            // and "DISPATCH" map to dispatch, but "dispatch" gives an empty string.
            if (flow.toUpperCase().equals("A") || flow.equals("ARRIVAL")) {
                res = bundle.getString("results.arrival");
            } else if (flow.toUpperCase().equals("D") || flow.equals("DISPATCH")) {
                res = bundle.getString("results.dispatch");
            }
            return res;
        }

        /**
         * Notification when underlying listener models are changed.
         */
        public void dataChanged() {
            fireTableDataChanged();
        }

        /**
         * Wipes all data from the model.
         */
        public void clearData() {
            // Empties the current backing list in place, which is the list last passed to
            // setResults. The change event also clears the table's selection, which disables View
            // and Edit through valueChanged.
            results.clear();
            fireTableDataChanged();
        }

        /**
         * Gets backing list.
         *
         * @return list of results.
         */
        public List<ResultDTO> getResults() {
            return results;
        }

        /**
         * Sets backing list.
         *
         * @param codes list of results.
         */
        public void setResults(List<ResultDTO> codes) {
            // Keeps the given list itself rather than a copy.
            this.results = codes;
            fireTableDataChanged();
        }

        /**
         * {@inheritDoc }
         *
         * Gets the column common class.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Class getColumnClass(int col) {
            // Every defined column is String, which routes all cells to the String renderers.
            // Indices outside them fall back to Object.
            Class result = Object.class;
            if (col == BULSTAT_COLUMN) {
                result = String.class;
            } else if (col == FUNC_COLUMN) {
                result = String.class;
            } else if (col == STATUS_COLUMN) {
                result = String.class;
            } else if (col == PERIOD_COLUMN) {
                result = String.class;
            } else if (col == FLOW_COLUMN) {
                result = String.class;
            } else if (col == PROTOCOL_COLUMN) {
                result = String.class;
            }
            return result;
        }

        /**
         * {@inheritDoc }
         *
         * Gets the column name by column index.
         */
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * {@inheritDoc }
         *
         * Gets the row count.
         */
        @Override
        public int getRowCount() {
            int result = 0;
            // A null backing list counts as zero rows.
            if (results != null) {
                result = results.size();
            }
            return result;
        }

        /**
         * {@inheritDoc }
         *
         * Gets the column count.
         */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
        
        /**
         * Matches the function codes exactly, case included; unknown codes give an empty string.
         */
        private String getFuncName(String value) {
            String result = "";
            if (value.equals("CORRECTIVE")) {
                result = bundle.getString("envelope.corrective");
            } else if (value.equals("REGULAR")) {
                result = bundle.getString("envelope.regular");
            }

            return result;
        }

        /**
         * {@inheritDoc }
         *
         * Gets the value of the cell by row and column.
         */
        @Override
        public Object getValueAt(int row, int col) {
            // Starts as an empty string, so an unknown column or a failed lookup shows a blank
            // cell.
            Object result = new String("");
            if (col == BULSTAT_COLUMN) {
                result = results.get(row).getOperator();
            } else if (col == FUNC_COLUMN) {
                // The function column queries the declaration by id each time a cell is read, so
                // it reflects the stored declaration rather than the one held in the result. A SQL
                // failure is logged and leaves the cell blank.
                DeclarationDAO dao;
                try {
                    dao = new DeclarationDAO();
                    DeclarationDTO decl = dao.selectById(results.get(row).getDeclaration().getId());
                    result = getFuncName(decl.getFunc());
                } catch (SQLException ex) {
                    Logger.getLogger(ResultsPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (col == STATUS_COLUMN) {
                result = getStatusName(results.get(row).getDeclaration().getStatus());
            } else if (col == PERIOD_COLUMN) {
                result = dateFormatter.format(results.get(row).getDeclaration().getRefPeriod());
            } else if (col == FLOW_COLUMN) {
                result = getFlowName(results.get(row).getDeclaration().getFlow());
            } else if (col == PROTOCOL_COLUMN) {
                // A missing protocol number shows as an empty cell.
                result = results.get(row).getDeclaration().getProtocolNumber() != null
                        ? results.get(row).getDeclaration().getProtocolNumber()
                        : "";
            }
            return result;
        }

        /**
         * {@inheritDoc }
         *
         * Determines if the cell could be edited.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            // The results table is read-only; all changes go through the Edit action.
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Lays out the screen: a table of results fills the centre, and above it a toolbar sits
        // under a top area with the operator list on the left and the from/to choosers in a grid.
        basePanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        northPanel = new JPanel();
        toolBar = new JToolBar();
        refreshButton = new JButton();
        viewButton = new JButton();
        editButton = new JButton();
        topPanel = new JPanel();
        separator = new JToolBar.Separator();
        westPanel = new JPanel();
        operatorScrollPane = new JScrollPane();
        operatorTable = new JTable();
        topCenterPanel = new JPanel();
        fromLabel = new JLabel();
        fromMonthChooser = new JMonthChooser();
        fromYearChooser = new JYearChooser();
        toLabel = new JLabel();
        toMonthChooser = new JMonthChooser();
        toYearChooser = new JYearChooser();
        topPositionLabel = new JLabel();
        setLayout(new BorderLayout());

        basePanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
        basePanel.setLayout(new BorderLayout());
        scrollPane.setViewportView(table);
        basePanel.add(scrollPane, BorderLayout.CENTER);
        northPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        northPanel.setLayout(new BorderLayout());
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // The button icons are loaded from the classpath.
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/arrow_refresh.png")));  // NOI18N
        refreshButton.setFocusPainted(false);
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        refreshButton.setMargin(new Insets(2, 2, 2, 2));
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(refreshButton);

        viewButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/dialog.png")));  // NOI18N
        viewButton.setFocusPainted(false);
        viewButton.setFocusable(false);
        viewButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        viewButton.setMargin(new Insets(2, 2, 2, 2));
        viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(viewButton);

        editButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/edit.gif")));  // NOI18N
        editButton.setFocusPainted(false);
        editButton.setFocusable(false);
        editButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        editButton.setMargin(new Insets(2, 2, 2, 2));
        editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(editButton);

        northPanel.add(toolBar, BorderLayout.SOUTH);

        topPanel.setLayout(new BorderLayout());
        topPanel.add(separator, BorderLayout.SOUTH);

        westPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 11, 0));
        westPanel.setLayout(new BorderLayout());
        operatorScrollPane.setMinimumSize(new Dimension(140, 60));
        operatorScrollPane.setPreferredSize(new Dimension(250, 100));
        operatorScrollPane.setViewportView(operatorTable);
        westPanel.add(operatorScrollPane, BorderLayout.CENTER);

        topPanel.add(westPanel, BorderLayout.WEST);
        // The grid places the "from" label, month and year in row 0 and the "to" controls in row
        // 1.
        topCenterPanel.setLayout(new GridBagLayout());
        fromLabel.setDisplayedMnemonic('F');
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 12, 11, 5);
        topCenterPanel.add(fromLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        topCenterPanel.add(fromMonthChooser, gridBagConstraints);
        fromYearChooser.setMinimumSize(new Dimension(40, 18));
        fromYearChooser.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 11);
        topCenterPanel.add(fromYearChooser, gridBagConstraints);
        toLabel.setDisplayedMnemonic('T');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 12, 6, 5);
        topCenterPanel.add(toLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 6, 11);
        topCenterPanel.add(toMonthChooser, gridBagConstraints);
        toYearChooser.setMinimumSize(new Dimension(40, 18));
        toYearChooser.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 6, 11);
        topCenterPanel.add(toYearChooser, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // This empty label takes all extra weight in both directions, pinning the choosers to the
        // top left of their area.
        topCenterPanel.add(topPositionLabel, gridBagConstraints);

        topPanel.add(topCenterPanel, BorderLayout.CENTER);

        northPanel.add(topPanel, BorderLayout.NORTH);

        basePanel.add(northPanel, BorderLayout.NORTH);

        add(basePanel, BorderLayout.CENTER);
    }

    // Variables declaration
    private JPanel basePanel;
    private JButton editButton;
    private JLabel fromLabel;
    private JMonthChooser fromMonthChooser;
    private JYearChooser fromYearChooser;
    private JPanel northPanel;
    private JScrollPane operatorScrollPane;
    /**
     * Operator list whose ticked rows feed doRefresh.
     */
    private JTable operatorTable;
    private JButton refreshButton;
    private JScrollPane scrollPane;
    private JToolBar.Separator separator;
    /**
     * Results table backed by ResultTableModel; its selected row drives View and Edit.
     */
    private JTable table;
    private JLabel toLabel;
    private JMonthChooser toMonthChooser;
    private JYearChooser toYearChooser;
    private JToolBar toolBar;
    private JPanel topCenterPanel;
    private JPanel topPanel;
    private JLabel topPositionLabel;
    private JButton viewButton;
    private JPanel westPanel;
}
