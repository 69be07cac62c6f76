/*
 * Modal dialog in which the user ticks operators and picks a from/to month range, searches for
 * declaration summaries, and hands the chosen results back to the caller. The constructor builds
 * the widgets, header, button actions and both tables. display(flow) then runs initData, which
 * loads operators and sets up the date controls, and then shows the dialog. While the dialog is
 * modal, the search button fills the result model and enables OK. OK or cancel writes the status
 * into the shared event and disposes the dialog, so display returns that event along with the
 * results list and the tip text built by the last search.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationSummaryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXTitlePanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A dialog for displaying and specifying the period for retrieving
 * declarations.
 */
public class SelectViewDeclarationDialog extends JDialog implements
        ActionListener {

    /**
     * Taken from the mediator before initComponents runs, because initHeader, initTable and the
     * inner result model all read their texts from it during construction.
     */
    private ResourceBundle bundle;

    /**
     * Holds the rows of the last successful search; doOK hands its list to the caller through
     * event.
     */
    private ResultTableModel model;

    /**
     * The three command strings are set on the buttons in initActions and routed in
     * actionPerformed.
     */
    private static final String OK_ACTION = "OK_ACTION";

    private static final String CANCEL_ACTION = "CANCEL_ACTION";

    private static final String SEARCH_ACTION = "SEARCH_ACTION";

    private JXTitlePanel resultsTitle;

    private JXHeaderPanel headerPanel;

    private MainFrame parent;

    /**
     * Created only in initData with ERROR status, so display must run before any OK or cancel
     * path; doOK and doCancel overwrite its status before the dialog closes.
     */
    private ModelEvent event;

    /**
     * Decides which arrival or dispatch texts initText shows ("ARRIVAL" versus anything else), and
     * is passed unchanged to the find-summaries action.
     */
    private String flow;

    private OperatorTableModel operatorModel;

    /**
     * Built only after a successful search from the searched period, and added to the event's
     * messages by doOK.
     */
    private String tip;

    /**
     * Construct an instance.
     *
     * <p>
     * 	Installs a mouse and a key listener on the result table.
     * </p>
     *
     * @param parent
     *            the parent frame
     */
    public SelectViewDeclarationDialog(MainFrame parent) {
        // The second argument makes the dialog modal, so setVisible in display does not return
        // until the dialog is disposed.
        super(parent, true);
        this.parent = parent;
        this.bundle = parent.getMediator().getBundle();
        // Must run first: every widget used below, such as centerPanel, table and okButton, is
        // created here.
        initComponents();

        // add a title for the table panel
        resultsTitle = new JXTitlePanel(bundle.
                getString("selectdeclare.results"));
        centerPanel.add(resultsTitle, BorderLayout.NORTH);

        // Must come before initData, whose initText sets the header panel's title.
        initHeader();

        // attach actions and set up enable/disable state of ok button
        initActions();
        // Also creates operatorModel, which initData fills later, so the constructor must finish
        // before display is called.
        initTable();
        table.addMouseListener(new java.awt.event.MouseAdapter() {

            /**
             * @see MouseListener#mouseClicked(MouseEvent)
             */
            public void mouseClicked(java.awt.event.MouseEvent e) {
                // A double-click on any row calls doOK directly, but only while the OK button is
                // enabled.
                if (e.getClickCount() == 2 && okButton.isEnabled()) {
                    doOK();
                }
            }
        });
        table.addKeyListener(new java.awt.event.KeyAdapter() {

            /** @see KeyListener#keyPressed(KeyEvent)
             */
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && okButton.isEnabled()) {
                    doOK();
                }
            }
        });

        // Enter pressed elsewhere in the dialog presses the OK button, but only while the button
        // is enabled.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Retrieves the initial set of operators for the operator table
     * and initializes the date controls with suitable ranges
     * around the current month and year.
     *
     */
    private void initData(String flow) {

        // Stored before initText, which reads it to choose the titles.
        this.flow = flow;
        initText();
        event = new ModelEvent();
        // Starts as an error, so any way of closing other than OK reports failure to the caller.
        event.setStatus(ModelEvent.Status.ERROR);

        OperatorListAction action =
            parent.getMediator().getOperatorListAction();
        // If the operator list cannot be loaded, the operator model is left as it was and the user
        // sees no operators to tick.
        ModelEvent initEvent = action.execute();

        if (initEvent.isSuccess()) {

            operatorModel.setOperators((List) initEvent.getData());
        }

        // With exactly one operator, it is ticked in advance so the user can search right away;
        // dataChanged makes the table redraw the tick.
        if (operatorModel.getRowCount() == 1) {

                operatorModel.getOperators().get(0).
                setSelected(Boolean.TRUE);
                operatorModel.dataChanged();

        }


        // Calendar.MONTH is zero-based, so for May currentMonth is 4 and the from-month below
        // becomes 1, which is February, three months back.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        Calendar fromCal = Calendar.getInstance();
        fromCal.add(Calendar.MONTH, -3);

        fromMonthChooser.setMonth(fromCal.get(Calendar.MONTH));

        // Both year choosers span from three years ago up to the current year.
        fromYearChooser.setStartYear(currentYear - 3);
        toYearChooser.setStartYear(currentYear - 3);

        fromYearChooser.setEndYear(currentYear);
        toYearChooser.setEndYear(currentYear);
        fromYearChooser.setYear(fromCal.get(Calendar.YEAR));
        // Packed after initText so the preferred sizes take the localized texts into account.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Initializes the result table.
     *
     * <p>
     *   Inserts a model, a renderer for numeric data and a restriction
     *   on selecting a single row at a time.
     * </p>
     *
     */
    private void initTable() {

        this.model = new ResultTableModel();
        table.setModel(model);
        // ResultTableModel reports Integer as the class of every column, so the Integer renderer
        // draws both columns, including the operator column.
        table.setDefaultRenderer(BigDecimal.class, new HighlightRenderer());
        table.setDefaultRenderer(Integer.class, new HighlightRenderer());
        // Only one result row can be selected at a time.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The operator table has a blank-headed first column and a second column headed by the
        // bulstat text; the parent frame is passed to the model as well.
        operatorModel = new OperatorTableModel(new String[]
                                                   {" ",
                                                    bundle.
                                                  getString(
                                                          "selectviewdeclare.bulstat") },
                                              parent);
        operatorTable.setModel(operatorModel);
        operatorTable.setDefaultRenderer(String.class,
         new TipRenderer());
            // The popup menu is attached as a mouse listener and gets the operator model, so it
            // can work on the operators' selection.
            operatorTable.addMouseListener(
                    new SelectPopupMenu(operatorModel, bundle));

        TableColumnModel columnModel = operatorTable.getColumnModel();
        TableColumn col = columnModel.getColumn(0);
        // Pins the blank-headed first column to 24 pixels so the narrow column does not widen when
        // the table resizes.
        col.setPreferredWidth(24);
        col.setMaxWidth(24);

    }

    /**
     * Displays the dialog.
     *
     * @return the outcome of the user's interaction with
     * the dialog
     */
    public ModelEvent display(String flow) {

        // initData runs on every call, so operators are reloaded and event is reset to ERROR each
        // time the dialog is shown.
        initData(flow);
        setVisible(true);
        // Reached only after the modal dialog has been disposed by doOK or doCancel.
        return event;
    }

    /**
     * Handles actions associated with user events.
     *
     * <table>
     * <tr>
     *   <th>Action</th>
     *   <th>After the action</th>
     * </tr>
     * <tr>
     *   <td>OK</td>
     *   <td>The dialog closes with a success code.
     * </tr>
     * <tr>
     *   <td>Cancel</td>
     *   <td>The dialog closes with an
     *  error code and all data loaded is discarded.</td>
     * </tr>
     * </table>

     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        // A command that matches none of the three constants is ignored.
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
        // Always returns true, so the only input checks are the ones that doSearch makes itself.
        boolean result = true;

        return result;

    }


    private void doSearch() {

        // Collects every error message, one per line, so the user sees all problems in one error
        // dialog instead of stopping at the first.
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected =
            new ArrayList<OperatorResultDTO>();
        // An operator counts as chosen when its DTO's selected flag is set, whether it was ticked
        // in the table or preselected by initData.
        for (int i = 0; i < operatorModel.getOperators().size(); i++) {
            if (operatorModel.getOperators().get(i).
                    getSelected()) {
                selected.add(operatorModel.getOperators().get(i));
            }
        }

        if (selected.size() == 0) {
            buffer.append(bundle.
                          getString("selectviewdeclare.mandoperator"));
        }


        int month = 0;
        int year = 0;


        month = fromMonthChooser.getMonth();
        year = fromYearChooser.getYear();
        // First day of the from-month with the time fields at zero, that is midnight at the start
        // of the period.
        java.util.Date minDate = new GregorianCalendar(year, month, 1).getTime();
        month = toMonthChooser.getMonth();
        year = toYearChooser.getYear();
        // calCurr is used only to find the length of the to-month: for February the maximum is 29
        // in a leap year and 28 otherwise.
        Calendar calCurr = GregorianCalendar.getInstance();
        calCurr.set(year, month, 1);
        int lastDayOfMonth = calCurr.getActualMaximum(Calendar.DATE);
        // The end of the period is midnight at the start of the to-month's last day.
        Date maxDate = new GregorianCalendar(year, month, lastDayOfMonth).getTime();

        // A range running backwards, for example from 05 to 03 of the same year, is rejected;
        // choosing the same month for both ends passes, because day 1 comes before the last day.
        if (maxDate.before(minDate)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.
                          getString("selectviewdeclare.minbefore"));
        }

        // The search runs only when no message was collected; otherwise every message is shown
        // together in the error dialog below.
        if (buffer.length() == 0) {

            // Clears the current list in place, which is the list taken from the previous search,
            // and leaves the table empty even if this search then fails.
            model.clearData();
            resultsTitle.setTitle(bundle.getString("selectdeclare.results"));
            setOKState();

            // Passes the ticked operators, the flow, the fixed string "MONTH" and both boundary
            // dates; when the action fails, the title and OK state stay as reset above.
            ModelEvent me = parent.getMediator().
            getFindDeclarationSummariesAction().
            execute(selected, flow, "MONTH", minDate, maxDate);

            if (me.isSuccess()) {
                // Months are shown as two-digit month and year, so March appears as 03 followed by
                // a slash and the last two digits of the year.
                SimpleDateFormat dateFormatter =
                    new SimpleDateFormat("MM/yy",
                            Locale.getDefault());
                String minText = dateFormatter.format(minDate);
                String maxText = null;
                if (!minDate.equals(maxDate)) {
                    maxText = dateFormatter.format(maxDate);
                    tip = MessageFormat.format(bundle.
                            getString("viewdeclare.tip"), minText,maxText);
                } else {
                    tip = MessageFormat.format(
                            bundle.getString("viewdeclare.tipsingle"), minText);
                }

                model.setResults((List) me.getData());
                // The count in the title is the sum of the sizes of all summaries, not the number
                // of rows.
                resultsTitle.setTitle(bundle.getString("selectdeclare.results")
                        + " (" + calculateTotalResults() + ")");
                // Enables OK only if at least one summary has declarations.
                setOKState();
            }

        } else {
            // Shows all collected messages together, separated by the newlines added above.
            JOptionPane.showMessageDialog(this, buffer.toString(),
                                          bundle.getString(
                                          "common.error"),
                                          JOptionPane.ERROR_MESSAGE);
        }

    }


    /**
     * Adds up the sizes of every summary row: three rows of sizes 2, 0 and 5 give 7.
     */
    private int calculateTotalResults() {
        int count = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            count += model.getResults().
                    get(i).size();
        }

        return count;
    }

    /**
     * OK is enabled when any row has a size above zero; an empty result, or one whose rows all
     * have size 0, disables it.
     */
    private void setOKState() {

        boolean resultsContainDeclarations = false;

        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getResults().
                    get(i).size() > 0) {
                resultsContainDeclarations = true;
                break;
            }

        }

        if (resultsContainDeclarations) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private void initHeader() {
        headerPanel = new JXHeaderPanel();
        headerPanel.
        setTip(bundle.getString("selectviewdeclare.tip"));
        // The header goes into the content pane's NORTH area, while initComponents places the base
        // panel in CENTER and the buttons in PAGE_END.
        getContentPane().add(headerPanel, BorderLayout.NORTH);
    }

    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);
        searchButton.setActionCommand(SEARCH_ACTION);
        searchButton.addActionListener(this);

        // ok stays disabled until a search finds declarations
        okButton.setEnabled(false);

        // Closing the window from its title bar is handled like cancel, so the event reports
        // ERROR; the dispose on close set in initComponents then closes the dialog.
        addWindowListener(new WindowAdapter() {

            /**
             * @see WindowListener#windowClosing(WindowEvent)
             */
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });
    }

    /**
     * Responds to cancel events on the dialog itself as well
     * as its cancel button.
     */
    private void doCancel() {
        // Only the status is changed; the event's data and messages are left as they were, and the
        // model's rows are not passed back.
        event.setStatus(ModelEvent.Status.ERROR);
        dispose();
    }

    /**
     * Responds to a confirmation event in the dialog.
     */
    private void doOK() {
        event.setStatus(ModelEvent.Status.SUCCESS);
        // The result model's own list is handed over and the dialog keeps no further reference to
        // it after disposing.
        event.setData(model.getResults());
        event.getMessages().add(tip);
        dispose();
    }

    /**
     * Initializes all widget text from the current resource bundle.
     *
     */
    private void initText() {

        // Overwritten below by the title for the current flow, so the general title is shown only
        // if the flow-specific lookups are skipped.
        setTitle(bundle.getString("selectviewdeclare.title"));
        fromLabel.setText(bundle.getString("selectviewdeclare.from"));
        toLabel.setText(bundle.getString("selectviewdeclare.to"));
        okButton.setText(bundle.getString("selectviewdeclare.ok"));
        cancelButton.setText(bundle.getString("common.cancel"));
        searchButton.setText(bundle.getString("common.search"));

        // Any flow other than "ARRIVAL" gets the dispatch texts; a null flow would throw here.
        if (flow.equals("ARRIVAL")) {
            headerPanel.setTitle(bundle.
                                 getString("selectviewdeclare.arrival.header"));
            setTitle(bundle.
                     getString("selectviewdeclare.arrival.title"));
        } else {
            headerPanel.setTitle(bundle.
                                 getString("selectviewdeclare.dispatch.header"));
            setTitle(bundle.
                     getString("selectviewdeclare.dispatch.title"));
        }

    }

    /**
     * A table model for managing the summary results.
     *
     * <p>
     * 	The model has two columns: operator and number of declarations.
     * </p>
     *
     */
    class ResultTableModel extends DefaultTableModel {

        /**
         * Indices of the operator column and of the declaration-count column, checked in
         * getValueAt.
         */
        final int BULSTAT_COLUMN = 0;

        final int LINES_COLUMN = 1;

        /**
         * Filled when the model is created; as an inner class the model reads the dialog's bundle,
         * which the constructor sets before initTable runs.
         */
        private String[] columnNames =
            {bundle.getString("selectviewdeclare.bulstat"),
                bundle.getString("selectviewdeclare.lines")
        };

        /**
         * Starts empty; setResults may replace it with whatever list the search returns, which is
         * why getRowCount checks for null.
         */
        private List<DeclarationSummaryDTO> results =
            new ArrayList<DeclarationSummaryDTO>();

        /**
         * Notifies listeners of a change in the model.
         *
         */
        public void dataChanged() {
            fireTableDataChanged();
        }

        /**
         * Clears all data from the model.
         */
        public void clearData() {
            this.results.clear();
            fireTableDataChanged();
        }

        /**
         * Retrieves the list of result.
         * @return the list of result
         */
        public List<DeclarationSummaryDTO> getResults() {
            return results;
        }

        /**
         * Assigns a list of results to the model and
         * notifies listeners.
         * @param codes the result list
         */
        public void setResults(List<DeclarationSummaryDTO> codes) {
            // Keeps the given list itself, so a later clearData empties that same list.
            this.results = codes;
            fireTableDataChanged();
        }

        /**
         * @see DefaultTableModel#getColumnClass(int)
         */
        public Class getColumnClass(int col) {


            // Every column reports Integer, which selects the Integer renderer installed in
            // initTable for the whole table.
            return Integer.class;
        }

        /**
         * @see DefaultTableModel#getColumnName(int)
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * @see DefaultTableModel#getRowCount()
         */
        public int getRowCount() {
            int result = 0;
            // A null list counts as zero rows instead of failing.
            if (results != null) {
                result = results.size();
            }
            return result;
        }

        /**
         * @see DefaultTableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * @see DefaultTableModel#getValueAt(int,
         * int)
         */
        public Object getValueAt(int row, int col) {
            Object result = null;

            // Any column other than the two known indices yields null.
            if (col == this.BULSTAT_COLUMN) {
                result = results.get(row).getOperator();
            } else if (col == this.LINES_COLUMN) {
                // The summary's size is returned as the number of lines, boxed to Integer to match
                // getColumnClass.
                result = results.get(row).size();
            }

            return result;
        }

        /**
         * @see DefaultTableModel#isCellEditable(int,
         * int)
         */
        public boolean isCellEditable(int row, int col) {
            // The results are read-only; rows can only be chosen, by selection, double-click or
            // Enter.
            return false;
        }
    }


    /**
     * Builds the layout: an operator table on the west of the top panel, the from and to choosers
     * in a grid in its center and the search button below, the result table in the middle, and OK
     * and cancel aligned right at the bottom.
     */
    private void initComponents() { // GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        basePanel = new javax.swing.JPanel();
        centerPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        separator = new javax.swing.JSeparator();
        topPanel = new javax.swing.JPanel();
        westPanel = new javax.swing.JPanel();
        operatorScrollPane = new javax.swing.JScrollPane();
        operatorTable = new javax.swing.JTable();
        topCenterPanel = new javax.swing.JPanel();
        fromLabel = new javax.swing.JLabel();
        fromMonthChooser = new com.toedter.calendar.JMonthChooser();
        fromYearChooser = new com.toedter.calendar.JYearChooser();
        toLabel = new javax.swing.JLabel();
        toMonthChooser = new com.toedter.calendar.JMonthChooser();
        toYearChooser = new com.toedter.calendar.JYearChooser();
        topPositionLabel = new javax.swing.JLabel();
        searchPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        controlPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The window listener added in initActions still runs on close, so the cancel status is
        // set before the dialog is disposed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        basePanel.setLayout(new java.awt.BorderLayout());

        centerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 12, 0, 11));
        centerPanel.setLayout(new java.awt.BorderLayout(0, 11));

        scrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        scrollPane.setPreferredSize(new java.awt.Dimension(400, 150));
        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        centerPanel.add(separator, java.awt.BorderLayout.SOUTH);

        basePanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        topPanel.setLayout(new java.awt.BorderLayout());

        westPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 6, 0));
        westPanel.setLayout(new java.awt.BorderLayout());

        operatorScrollPane.setMinimumSize(new java.awt.Dimension(140, 60));
        operatorScrollPane.setPreferredSize(new java.awt.Dimension(250, 100));
        operatorScrollPane.setViewportView(operatorTable);

        westPanel.add(operatorScrollPane, java.awt.BorderLayout.CENTER);

        topPanel.add(westPanel, java.awt.BorderLayout.WEST);

        topCenterPanel.setLayout(new java.awt.GridBagLayout());

        // Alt+F focuses the from-month chooser, because the label is tied to it through
        // setLabelFor.
        fromLabel.setDisplayedMnemonic('F');
        fromLabel.setLabelFor(fromMonthChooser);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 11, 5);
        topCenterPanel.add(fromLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 5);
        topCenterPanel.add(fromMonthChooser, gridBagConstraints);

        fromYearChooser.setMinimumSize(new java.awt.Dimension(40, 18));
        fromYearChooser.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        topCenterPanel.add(fromYearChooser, gridBagConstraints);

        // Alt+T focuses the to-month chooser in the same way.
        toLabel.setDisplayedMnemonic('T');
        toLabel.setLabelFor(toMonthChooser);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 6, 5);
        topCenterPanel.add(toLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 6, 11);
        topCenterPanel.add(toMonthChooser, gridBagConstraints);

        toYearChooser.setMinimumSize(new java.awt.Dimension(40, 18));
        toYearChooser.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 6, 11);
        topCenterPanel.add(toYearChooser, gridBagConstraints);

        // The empty label at column 3 spanning rows 2 and 3 takes all spare space through its
        // weights, which keeps the date choosers packed at the top left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        topCenterPanel.add(topPositionLabel, gridBagConstraints);

        topPanel.add(topCenterPanel, java.awt.BorderLayout.CENTER);

        searchPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 7, 6, 11));
        searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        searchButton.setMnemonic('S');
        searchPanel.add(searchButton);

        topPanel.add(searchPanel, java.awt.BorderLayout.SOUTH);

        basePanel.add(topPanel, java.awt.BorderLayout.PAGE_START);

        getContentPane().add(basePanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // OK uses R as its mnemonic.
        okButton.setMnemonic('R');
        controlPanel.add(okButton);

        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);

        getContentPane().add(controlPanel, java.awt.BorderLayout.PAGE_END);

    } // GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel basePanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JLabel fromLabel;
    /**
     * Month and year choosers from the JCalendar library; their values become the search dates in
     * doSearch, and initData sets their starting values and year ranges.
     */
    private com.toedter.calendar.JMonthChooser fromMonthChooser;
    private com.toedter.calendar.JYearChooser fromYearChooser;
    private javax.swing.JButton okButton;
    private javax.swing.JScrollPane operatorScrollPane;
    private javax.swing.JTable operatorTable;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable table;
    private javax.swing.JLabel toLabel;
    private com.toedter.calendar.JMonthChooser toMonthChooser;
    private com.toedter.calendar.JYearChooser toYearChooser;
    private javax.swing.JPanel topCenterPanel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JLabel topPositionLabel;
    private javax.swing.JPanel westPanel;
    // End of variables declaration//GEN-END:variables

}
