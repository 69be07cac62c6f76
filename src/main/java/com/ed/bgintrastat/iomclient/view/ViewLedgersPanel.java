/*
 * Swing panel that lists prepared Intrastat declarations for the operators ticked in a checkbox
 * table, over a month range and an optional arrival/dispatch filter. Refresh (the button or a flow
 * change) looks up each operator's exports through DeclarationDAO, filters them by flow, adds
 * totals through TotalAmountManager, and marks each row with its envelope status through the
 * mediator. Changing an operator selection, a month or a year only empties the result table, so
 * stale rows never stay on screen with new criteria. View and print work on the single selected
 * result row: view opens a modal ViewDeclarationDialog, and print runs a PrintDAO report on a
 * SwingWorker thread. The constructor builds and wires the components, but operators and year
 * ranges are loaded only when initData is called.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dao.PrintDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.util.TotalAmountManager;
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
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.NumberFormatter;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Панел за разглеждане на електронни декларации.
 */
public class ViewLedgersPanel
        extends JPanel
        implements ActionListener, ListSelectionListener, ItemListener, ChangeListener {

    /**
     * Localised texts, taken from the mediator of the owning MainFrame; it must be set before any
     * table model or label text is built.
     */
    private ResourceBundle bundle;
    /**
     * Passed unchanged to every ViewDeclarationDialog opened by doView, together with
     * createNilDeclarationAction.
     */
    private AbstractAction goToDeclAction;
    private AbstractAction createNilDeclarationAction;
    private MainFrame parent;
    /**
     * Backs the operator checkbox table; doRefresh reads the selected flag of each of its rows.
     */
    private OperatorTableModel operatorModel;
    /**
     * Backs the result table; its list is the single source for view, print and envelope status,
     * indexed by the selected table row.
     */
    private ResultTableModel model;
    /**
     * Action commands that actionPerformed uses to tell the buttons and popup items apart; the
     * flow combo box gets none and is matched by its source instead.
     */
    private static final String REFRESH_ACTION = "REFRESH_ACTION";
    private static final String VIEW_ACTION = "VIEW_ACTION";
    private static final String PRINT_ACTION = "PRINT_ACTION";
    private static final String BRIEF_ACTION = "BRIEF_ACTION";
    private static final String FULL_ACTION = "FULL_ACTION";
    /**
     * Formats the reference period column as two-digit month and two-digit year; it is used only
     * from getValueAt on the Swing event thread.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
    private JXHeaderPanel headerPanel;
    private JPanel basePanel;
    private JMenuItem briefMenuItem;
    private JPanel centerPanel;
    private JComboBox flowComboBox;
    private JLabel flowLabel;
    private JLabel fromLabel;
    private JMonthChooser fromMonthChooser;
    private JYearChooser fromYearChooser;
    private JMenuItem fullMenuItem;
    private JScrollPane operatorScrollPane;
    private JTable operatorTable;
    private JButton printButton;
    private JPopupMenu printPopupMenu;
    private JButton refreshButton;
    private JScrollPane scrollPane;
    private JToolBar.Separator separator;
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

    /**
     * Конструктор на панела. Създава и инициализира компонентите, необходими
     * за разглеждане на история и движение на данните от деколарациите и
     * натиснатите бутони.
     */
    public ViewLedgersPanel(MainFrame parent, AbstractAction goToDeclAction, AbstractAction createNilDeclarationAction) {
        // The bundle is read before initComponents because initTable and the ResultTableModel
        // field initialisers look up column names in it; initTable must follow initComponents,
        // since it sets up tables that are created there.
        this.goToDeclAction = goToDeclAction;
        this.createNilDeclarationAction = createNilDeclarationAction;
        this.parent = parent;
        bundle = parent.getMediator().getBundle();
        initComponents();
        initTable();
        initText();
        initActions();
    }

    // <editor-fold defaultstate="collapsed" desc=" Events ">
    public void itemStateChanged(ItemEvent e) {
        // Any change to a month combo box empties the results, so the user has to refresh after
        // changing the range.
        clearData();
    }

    /**
     * Fired by the month and year spinners; it only clears the results and never queries anything.
     */
    public void stateChanged(ChangeEvent e) {
        clearData();
    }

    /**
     * Both tables share this listener, so the event source decides whether the change is an
     * operator choice or a result selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == operatorTable.getSelectionModel()) {
            if (!e.getValueIsAdjusting()) {
                // The check on getValueIsAdjusting makes sure a drag across operator rows clears
                // the results only once, when the selection settles.
                clearData();
            }
        } else {
            if (!e.getValueIsAdjusting()) {
                // View and print both index the result list by the selected row, so they are
                // enabled only while a row is selected (index greater than -1).
                boolean status = table.getSelectedRow() > -1;
                viewButton.setEnabled(status);
                printButton.setEnabled(status);

            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Code ">
    private void clearData() {
        // Clearing is skipped when the list is already empty, so no needless table-changed event
        // is fired.
        if (model.getResults().size() > 0) {
            model.clearData();
        }
    }

    /**
     * Listeners are attached only after initComponents has created the buttons, menu items and
     * choosers; JMonthChooser exposes both a spinner and a combo box, so both are watched for
     * range changes.
     */
    private void initActions() {
        refreshButton.setActionCommand(REFRESH_ACTION);
        refreshButton.addActionListener(this);
        viewButton.setActionCommand(VIEW_ACTION);
        viewButton.addActionListener(this);
        printButton.setActionCommand(PRINT_ACTION);
        printButton.addActionListener(this);
        briefMenuItem.setActionCommand(BRIEF_ACTION);
        briefMenuItem.addActionListener(this);
        fullMenuItem.setActionCommand(FULL_ACTION);
        fullMenuItem.addActionListener(this);
        // The flow combo box gets no action command, so actionPerformed recognises it by its event
        // source.
        flowComboBox.addActionListener(this);
        ((JSpinner) fromMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) fromMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) toMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) toMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) fromYearChooser.getSpinner()).addChangeListener(this);
        ((JSpinner) toYearChooser.getSpinner()).addChangeListener(this);
    }

    /**
     * Command checks come first, and the flow combo box is tested last by source, so a flow change
     * refreshes at once while date changes only clear the table.
     */
    public void actionPerformed(ActionEvent e) {
        String act = e.getActionCommand();
        if (act.equals(REFRESH_ACTION)) {
            doRefresh();
        } else if (act.equals(VIEW_ACTION)) {
            doView();
        } else if (act.equals(FULL_ACTION)) {
            doPrint(false);
        } else if (act.equals(BRIEF_ACTION)) {
            doPrint(true);
        } else if (act.equals(PRINT_ACTION)) {
            doPrint();
        } else if (e.getSource() == flowComboBox) {
            doRefresh();
        }
    }

    /**
     * The new action is used by the next dialog that doView opens; dialogs that are already open
     * keep the old one.
     */
    public void setGoToDeclAction(AbstractAction action) {
        this.goToDeclAction = action;
    }

    public void setCreateNilDeclarationAction(AbstractAction action) {
        this.createNilDeclarationAction = action;
    }

    /**
     * Maps the selected row's function and flow to a report number: brief reports get odd numbers
     * and full reports even numbers. For example, CORRECTIVE with DISPATCH gives 7 when brief and
     * 8 when full, and any other combination keeps the default 1. A row must be selected, or the
     * list lookup fails.
     */
    public int getReportType(boolean isBrief) {
        int type = Constants.BRIEF_REGULAR_ARRIVAL_REPORT;
        String func = this.model.getResults().get(table.getSelectedRow()).getFunc();
        String flow = this.model.getResults().get(table.getSelectedRow()).getFlow();

        if (isBrief) {
            if (func.equals("REGULAR") && flow.equals("ARRIVAL")) {
                type = Constants.BRIEF_REGULAR_ARRIVAL_REPORT;
            } else if (func.equals("REGULAR") && flow.equals("DISPATCH")) {
                type = Constants.BRIEF_REGULAR_DISPATCH_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("ARRIVAL")) {
                type = Constants.BRIEF_CORRECT_ARRIVAL_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("DISPATCH")) {
                type = Constants.BRIEF_CORRECT_DISPATCH_REPORT;
            }
        } else {
            if (func.equals("REGULAR") && flow.equals("ARRIVAL")) {
                type = Constants.FULL_REGULAR_ARRIVAL_REPORT;
            } else if (func.equals("REGULAR") && flow.equals("DISPATCH")) {
                type = Constants.FULL_REGULAR_DISPATCH_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("ARRIVAL")) {
                type = Constants.FULL_CORRECT_ARRIVAL_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("DISPATCH")) {
                type = Constants.FULL_CORRECT_DISPATCH_REPORT;
            }
        }
        return type;
    }

    /**
     * Sets the busy state on the event thread, then builds the report in the background; done runs
     * back on the event thread and always clears the busy state, even if the report throws.
     */
    private void doPrint() {
        JXStatusPanel.setBusyState(true);

        // The selected row is read on the event thread when the button is pressed, so later
        // selection or list changes do not affect the report.
        final DeclarationExportDTO selectedRow = model.getResults().get(table.getSelectedRow());
        SwingWorker worker = new SwingWorker<Void, Void>() {

            public Void doInBackground() {
                PrintDAO printDAO = new PrintDAO();
                int type;
                // Flow ARRIVAL selects report 9; every other flow value selects report 10.
                if (selectedRow.getFlow().equals("ARRIVAL")) {
                    type = Constants.LEDGER_ARRIVAL_REPORT;
                } else {
                    type = Constants.LEDGER_DISPATCH_REPORT;
                }
                // The year is the sixth space-separated token of the reference period's string
                // form, which is where java.util.Date's default toString places the four-digit
                // year.
                int year = Integer.parseInt(selectedRow.getRefPeriod().toString().split(" ")[5]);
                printDAO.runReport(
                        selectedRow.getId(),
                        type,
                        year
                );
                return null;
            }

            public void done() {
                JXStatusPanel.setBusyState(false);
                try {
                    get();
                } catch (Exception ex) {
                    Logger.getLogger(ViewLedgersPanel.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(ViewLedgersPanel.this, bundle.getString("common.systemerror"),
                            bundle.getString("common.error"),
                            JOptionPane.ERROR_MESSAGE);
                }

            }
        };

        // Execute the SwingWorker; the GUI will not freeze
        worker.execute();

     
    }

    /**
     * Reached from the brief and full popup items; it follows the same background path as doPrint
     * without arguments, with the busy state cleared in done.
     */
    private void doPrint(boolean isBrief) {
        JXStatusPanel.setBusyState(true);

        SwingWorker worker = new SwingWorker<Void, Void>() {

            public Void doInBackground() {
                PrintDAO print = new PrintDAO();
                int type;
                if (model.getResults().get(table.getSelectedRow()).getFlow().equals("ARRIVAL")) {
                    type = Constants.LEDGER_ARRIVAL_REPORT;
                } else {
                    type = Constants.LEDGER_DISPATCH_REPORT;
                }
                // The year is parsed the same way as in doPrint: the sixth space-separated token
                // of the reference period's string form.
                int year = Integer.parseInt(model.getResults().get(table.getSelectedRow()).getRefPeriod().toString().split(" ")[5]);
                print.runReport(
                        model.getResults().get(table.getSelectedRow()).getId(),
                        type,
                        year
                );
                return null;
            }

            public void done() {
                JXStatusPanel.setBusyState(false);

            }
        };
        worker.execute();
    }

    //проверява дали двата списъка с дто-та съдържат еднакви данни
    public boolean equalLists(List<TransactionViewDTO> first, List<TransactionViewDTO> second) {

        // The comparison depends on order, pairing elements by index through dataEquals; lists of
        // different size are unequal, and two empty lists count as equal.
        boolean result = true;

        // The loop stops at the first pair that differs, so later elements are not compared.
        if (first.size() == second.size()) {
            for (int i = 0; i < first.size(); i++) {
                if (!first.get(i).dataEquals(second.get(i))) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs fully on the event thread: it validates the criteria, queries per operator, filters by
     * flow, totals the rows, then installs them in the model and refreshes the export status.
     */
    private void doRefresh() {
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected = new ArrayList<OperatorResultDTO>();

        // Collects only the operators whose checkbox is ticked; having none is a validation error.
        for (int i = 0; i < operatorModel.getOperators().size(); i++) {
            if (operatorModel.getOperators().get(i).getSelected()) {
                selected.add(operatorModel.getOperators().get(i));
            }
        }

        // Errors are gathered in the buffer so that a missing operator and a reversed range show
        // up together in one dialog.
        if (selected.size() == 0) {
            buffer.append(bundle.getString("readydecl.mandoperator"));
        }


        // Month values go straight into GregorianCalendar, whose months are zero-based, so minDate
        // is midnight on the first day of the chosen from-month.
        int month = fromMonthChooser.getMonth();
        int year = fromYearChooser.getYear();

        Date minDate = new GregorianCalendar(year, month, 1).getTime();

        month = toMonthChooser.getMonth();
        year = toYearChooser.getYear();
        // The to-month is set on day 1 first, so getActualMaximum returns that month's real
        // length, for example 29 for February in a leap year; maxDate is then midnight on that
        // last day.
        Calendar calCurr = Calendar.getInstance();
        calCurr.set(year, month, 1);
        int lastDayOfMonth = calCurr.getActualMaximum(Calendar.DAY_OF_MONTH);
        Date maxDate = new GregorianCalendar(year, month, lastDayOfMonth).getTime();

        // A to-month earlier than the from-month is rejected; the same month in both choosers is
        // valid and covers that whole month.
        if (maxDate.before(minDate)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.getString("readydecl.minbefore"));

        }

        // If any message was collected, nothing is queried and the current results stay as they
        // are.
        if (buffer.length() > 0) {
            JOptionPane.showMessageDialog(this, buffer.toString(),
                    bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            JXStatusPanel.setBusyState(true);
            List<DeclarationExportDTO> resultData = new ArrayList<DeclarationExportDTO>();
            DeclarationDAO declDAO = new DeclarationDAO();
            List<DeclarationDTO> monthDecl = new ArrayList<DeclarationDTO>();
            int operatorId;
            // A SQLException for one operator is logged and skipped; the exports of the other
            // operators are still loaded.
            for (int oper = 0; oper < selected.size(); oper++) {
                try {
                    operatorId = selected.get(oper).getId();
                    List<DeclarationExportDTO> exports;
                    // Each export found is loaded again by id as a full declaration, so monthDecl
                    // holds the declarations of all selected operators in operator order.
                    exports = declDAO.selectMonthExportsByOperator(
                            operatorId, minDate, maxDate);
                    for (int k = 0; k < exports.size(); k++) {
                        monthDecl.add(declDAO.selectById(exports.get(k).getId()));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Each declaration is turned back into its export view by id; these export views are
            // the rows the table shows.
            for (int monthInd = 0; monthInd < monthDecl.size(); monthInd++) {
                DeclarationExportDTO monthForView = declDAO.selectExportById(monthDecl.get(monthInd).getId());
                monthForView.setOperator(monthForView.getOperator());
                resultData.add(monthForView);
            }
             // The no-results notice is checked before the flow filter, so a filter that removes
             // every row gives an empty table without the notice.
             if (resultData.size() == 0) {
                            JXStatusPanel.notifyMessage(bundle.getString("readydecl.noresults"));
             JOptionPane.showMessageDialog(null, bundle.getString("readydecl.noresults"),bundle.getString("common.info"),JOptionPane.INFORMATION_MESSAGE);

             }

            
            // Combo index 1 keeps only ARRIVAL rows and index 2 keeps only DISPATCH rows,
            // following the item order built in initHeader; index 0 keeps both.
            if (flowComboBox.getSelectedIndex() == 1) {
                List<DeclarationExportDTO> temp = new ArrayList<DeclarationExportDTO>();
                for (int i = 0; i < resultData.size(); i++) {
                    if (resultData.get(i).getFlow().equals("ARRIVAL")) {
                        temp.add(resultData.get(i));
                    }
                }
                resultData = temp;
            } else if (flowComboBox.getSelectedIndex() == 2) {
                List<DeclarationExportDTO> temp = new ArrayList<DeclarationExportDTO>();
                for (int i = 0; i < resultData.size(); i++) {
                    if (resultData.get(i).getFlow().equals("DISPATCH")) {
                        temp.add(resultData.get(i));
                    }
                }
                resultData = temp;
            }          
            
            // Each row is replaced by the object that TotalAmountManager.sum returns; if that
            // fails, the row is logged and left without the new totals.
            for (int i = 0; i < resultData.size(); i++) {
                try {
                    resultData.set(i, (DeclarationExportDTO) TotalAmountManager.sum(resultData.get(i)));
                } catch (SQLException ex) {
                    Logger.getLogger(ViewLedgersPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The model takes this list as its own backing list, so clearData later empties this
            // same list.
            model.setResults(resultData);
            // Envelope status is fetched after the model holds the new rows, because refreshStatus
            // walks the model's list.
            refreshStatus();
            JXStatusPanel.setBusyState(false);
        }

    }

    private OperatorDTO getOperator(Integer id) {
        OperatorDTO result = null;

        ModelEvent event = parent.getMediator().getModifyOperatorAction().execute("READ_MODE", id);
        if (event.isSuccess()) {
            result = (OperatorDTO) event.getData();
        }
        return result;
    }

    /**
     * For each row the mediator reports whether an envelope exists for that declaration id; on
     * success the exported flag is set and the table repaints. Failed lookups leave the flag
     * unchanged.
     */
    private void refreshStatus() {
        ModelEvent event = new ModelEvent();
        for (int i = 0; i < model.getResults().size(); i++) {
            DeclarationExportDTO expdto = model.getResults().get(i);
            event = parent.getMediator().getExistsEnvelopeAction().execute(expdto.getId());
            if (event.isSuccess()) {
                model.getResults().get(i).setExported((Boolean) event.getData());
                model.dataChanged();
            }
        }
    }

    /**
     * The view button is enabled only while a row is selected, so the selected index always points
     * into the result list here.
     */
    private void doView() {
        int selected = table.getSelectedRow();
        Integer id = model.getResults().get(selected).getId();

        // The full declaration is loaded again through the mediator; if the lookup fails, no
        // dialog opens.
        ModelEvent event = parent.getMediator().getFindDeclarationAction().execute(id);
        if (event.isSuccess()) {
            DeclarationDTO declaration = (DeclarationDTO) event.getData();
            ViewDeclarationDialog dialog = new ViewDeclarationDialog(
                    parent, true, goToDeclAction, createNilDeclarationAction);

            // Flow ARRIVAL opens the dialog in arrival mode; every other flow opens it in dispatch
            // mode.
            if (declaration.getFlow().equals("ARRIVAL")) {
                dialog.displayArrivalMode(declaration);
            } else {
                dialog.displayDispatchMode(declaration);
            }
        }
    }

    /**
     * Builds the operator model with a narrow checkbox column and a BULSTAT column, and the result
     * model with its renderers; both tables send selection events to this panel.
     */
    private void initTable() {
        operatorModel = new OperatorTableModel(
                new String[]{" ", bundle.getString("readydecl.bulstat")},
                parent);

        operatorTable.setModel(operatorModel);
        operatorTable.getSelectionModel().addListSelectionListener(this);
        // TipRenderer is used for the String columns of the operator table.
        operatorTable.setDefaultRenderer(String.class, new TipRenderer());

        table.getSelectionModel().addListSelectionListener(this);
        // SelectPopupMenu gets the operator model, so its mouse actions work on the same rows that
        // doRefresh reads.
        operatorTable.addMouseListener(new SelectPopupMenu(operatorModel, bundle));

        TableColumnModel columnModel = operatorTable.getColumnModel();
        TableColumn col = columnModel.getColumn(0);
        // Column 0 is the untitled checkbox column; fixing its preferred and maximum width at 24
        // pixels keeps it from stretching.
        col.setPreferredWidth(24);
        col.setMaxWidth(24);

        model = new ResultTableModel();
        table.setModel(model);
        // HighlightRenderer covers both column classes that getColumnClass reports, which means
        // every result column by default.
        table.setDefaultRenderer(BigDecimal.class, new HighlightRenderer());
        table.setDefaultRenderer(String.class, new HighlightRenderer());
        // Single selection guarantees that getSelectedRow names the one row used by view and
        // print.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        NumberFormat integerFormat = NumberFormat.getIntegerInstance();
        // Maps blank or null text to null, and null or an empty string to empty text, so an empty
        // cell does not fail to parse as an integer.
        NumberFormatter integerFormatter = new NumberFormatter(integerFormat) {

            @Override
            public Object stringToValue(String text) throws ParseException {
                // The null test comes first in the expression, so text.trim() is called only on
                // non-null text.
                if ((text != null && text.trim().equals("")) || text == null) {
                    return null;
                } else {
                    return super.stringToValue(text);
                }
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                if (value == null || value.equals("")) {
                    return "";
                } else {
                    return super.valueToString(value);
                }
            }
        };
        integerFormatter.setFormat(integerFormat);
        // With invalid edits not allowed, a keystroke that would not parse as an integer is
        // refused.
        integerFormatter.setAllowsInvalid(false);

        columnModel = table.getColumnModel();
        // The column index is STAT_VALUE_COLUMN - 1, which is 4, and the next one uses
        // LINES_COLUMN - 1, which is 5; both get the same integer editor and a plain integer
        // renderer.
        col = columnModel.getColumn(model.STAT_VALUE_COLUMN - 1);
        JFormattedTextField tf = new JFormattedTextField(integerFormatter);
        col.setCellEditor(new DefaultCellEditor(tf));
        col.setCellRenderer((new IntegerNumberCellEditorPanel()).getPlainIntegerRenderer());

        col = columnModel.getColumn(model.LINES_COLUMN - 1);
        col.setCellEditor(new DefaultCellEditor(tf));
        col.setCellRenderer((new IntegerNumberCellEditorPanel()).getPlainIntegerRenderer());

        // The BULSTAT column goes back to a plain DefaultTableCellRenderer instead of the
        // HighlightRenderer set for String cells.
        col = columnModel.getColumn(model.BULSTAT_COLUMN);
        col.setCellRenderer(new DefaultTableCellRenderer());
    }

    /**
     * Called to load data each time the panel is shown: it resets buttons and results, reloads the
     * operators and resets the year ranges of both year choosers.
     */
    public void initData() {
        viewButton.setEnabled(false);
        printButton.setEnabled(false);

        initHeader();
        model.clearData();

        OperatorListAction action = parent.getMediator().getOperatorListAction();
        ModelEvent initEvent = action.execute();
        if (initEvent.isSuccess()) {
            operatorModel.setOperators((List<OperatorResultDTO>) initEvent.getData());
        }
        // When there is only one operator it is ticked automatically, so a refresh works without
        // the user having to pick it.
        if (operatorModel.getRowCount() == 1) {
            operatorModel.getOperators().get(0).setSelected(Boolean.TRUE);
            operatorModel.dataChanged();
        }

        // In December the upper year limit is next year, so the range can reach into the coming
        // year; otherwise it ends at the current year. The lower limit is always the smallest year
        // in the database.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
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
     * Returns the smallest year that CommodityCodeDAO reports; the list must have at least one
     * element, because list.get(0) seeds the minimum. Each call queries the DAO again.
     */
    public int getMinDBYear() {
        int min;
        CommodityCodeDAO ccDao = new CommodityCodeDAO();
        List<Integer> list = ccDao.getAllYears();
        // Starting from the first element means a list such as 2019, 2017, 2021 gives 2017 after
        // the loop.
        min = list.get(0);
        for (int i : list) {
            min = min < i ? min : i;
        }
        return min;
    }

    /**
     * The header panel is created once and reused; adding it again at NORTH puts the same
     * component back in that position.
     */
    private void initHeader() {
        if (headerPanel == null) {
            headerPanel = new JXHeaderPanel();
        }
        headerPanel.setTitle(bundle.getString("frame.readydeclara.ledgers"));
        headerPanel.setTip(bundle.getString("frame.ledger.tip"));
        headerPanel.setMassage(bundle.getString("attention.data.bgn.euro"));
        add(headerPanel, BorderLayout.NORTH);

        // The item order fixes the meaning of the indexes that doRefresh tests: 0 both flows, 1
        // arrivals, 2 dispatches.
        String[] flowArray = {
            bundle.getString("readydecl.flow.both"),
            bundle.getString("frame.arrivals"),
            bundle.getString("frame.dispatches")};

        // A new combo model is set on each call, so the items show the bundle's current texts.
        DefaultComboBoxModel model = new DefaultComboBoxModel(flowArray);
        flowComboBox.setModel(model);
        flowLabel.setText(bundle.getString("readydecl.flow") + ":");
    }

    /**
     * Sets the labels, tooltips and menu texts from the bundle; mnemonics are set in
     * initComponents.
     */
    private void initText() {
        fromLabel.setText(bundle.getString("readydecl.from"));
        toLabel.setText(bundle.getString("readydecl.to"));
        refreshButton.setToolTipText(bundle.getString("common.refresh"));
        refreshButton.setText(bundle.getString("common.refresh"));
        printButton.setToolTipText(bundle.getString("common.print"));
        printButton.setText(bundle.getString("common.print"));
        viewButton.setToolTipText(bundle.getString("ledger.view"));
        viewButton.setText(bundle.getString("ledger.view"));
        briefMenuItem.setText(bundle.getString("readydecl.brief"));
        fullMenuItem.setText(bundle.getString("readydecl.full"));
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Inner classes ">
    class ResultTableModel extends DefaultTableModel {

        /**
         * Column indexes used by getValueAt and getColumnClass; they must stay in step with the
         * order of columnNames.
         */
        final int BULSTAT_COLUMN = 0;
        final int PERIOD_COLUMN = 1;
        final int FLOW_COLUMN = 2;
        final int FUNC_COLUMN = 3;
        final int VALUE_COLUMN = 4;
        final int STAT_VALUE_COLUMN = 5;
        final int LINES_COLUMN = 6;
        final int CREATION_DATE = 7;
        /**
         * Column headers in the same order as the index constants; getColumnCount is taken from
         * the length of this array.
         */
        private String[] columnNames = {bundle.getString("readydecl.bulstat"),
            bundle.getString("readydecl.period"),
            bundle.getString("readydecl.flow"),
            bundle.getString("readydecl.func"),
            bundle.getString("readydecl.value"),
            bundle.getString("readydecl.statvalue"),
            bundle.getString("readydecl.lines"),
            bundle.getString("readydecl.createiondate")
        };
        /**
         * Backing list of the table rows; setResults replaces it with the caller's list instead of
         * copying it.
         */
        private List<DeclarationExportDTO> results;

        public ResultTableModel() {
            results = new ArrayList<DeclarationExportDTO>();
        }

        /**
         * Turns a flow code into its localised label; any other code shows as an empty string.
         */
        private String getFlowName(String value) {
            String result = "";
            if (value.equals("ARRIVAL")) {
                result = bundle.getString("readydecl.arrival");
            } else if (value.equals("DISPATCH")) {
                result = bundle.getString("readydecl.dispatch");
            }
            return result;
        }

        /**
         * Both REGULAR and MONTH show as the regular label, CORRECTIVE shows as the corrective
         * label, and anything else shows empty.
         */
        private String getFuncName(String value) {
            String result = "";
            if (value.equals("CORRECTIVE")) {
                result = bundle.getString("envelope.corrective");
            } else if (value.equals("REGULAR") || value.equals("MONTH")) {
                result = bundle.getString("envelope.regular");
            }
            return result;
        }

        private String getProtocolType(int declId) {
            String result = "";
            InsresDAO insresDAO = new InsresDAO();
            ResultDTO res = new ResultDTO();
            try {
                res = insresDAO.selectByDeclarationId(declId);
            } catch (SQLException ex) {
                Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (res == null || res.getId() == null) {
                result = bundle.getString("readydecl.protocol.noresult");
            } else {
                result = bundle.getString("readydecl.protocol.status") + " " + res.getDeclaration().getStatus();
            }

            return result;
        }

        /**
         * Builds the date text as day.month.year; when both exist, the declaration's own creation
         * date replaces the date from the result record. A SQLException is logged and gives
         * whichever date was already read, or empty text.
         */
        private StringBuilder getCreationDate(int declId) {
            StringBuilder result = new StringBuilder();
            InsresDAO insresDAO = new InsresDAO();
            DeclarationDAO dao = new DeclarationDAO();
            Date creationDate = null;
            ResultDTO res = new ResultDTO();
            try {
                res = insresDAO.selectByDeclarationId(declId);
                creationDate = dao.getCreationDateById(declId);
            } catch (SQLException ex) {
                Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The null test on res guards against the DAO returning no result record for the
            // declaration.
            if (res != null && res.getDate() != null) {
                Date crDate = res.getDate();
                SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
                result = new StringBuilder(dateformat.format(crDate));
            }
            // Checked after the result date, so a non-null creation date always wins.
            if (creationDate != null) {
                SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
                result = new StringBuilder(dateformat.format(creationDate));
            }
            return result;
        }

        /**
         * Public hook for callers that change row objects in place, as refreshStatus does with the
         * exported flag.
         */
        public void dataChanged() {
            fireTableDataChanged();
        }

        /**
         * Empties the backing list in place and then notifies the table.
         */
        public void clearData() {
            this.results.clear();
            fireTableDataChanged();
        }

        public List<DeclarationExportDTO> getResults() {
            return results;
        }

        /**
         * Notifies the table at once, so callers need no further event after swapping the list.
         */
        public void setResults(List<DeclarationExportDTO> codes) {
            this.results = codes;
            fireTableDataChanged();
        }

        /**
         * Only the two amount columns report BigDecimal; all others, including the line count,
         * report String.
         */
        @Override
        public Class getColumnClass(int col) {
            Class result = String.class;
            if (col == VALUE_COLUMN || col == STAT_VALUE_COLUMN) {
                result = BigDecimal.class;
            }
            return result;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * A null backing list counts as zero rows instead of failing.
         */
        public int getRowCount() {
            int result = 0;
            if (results != null) {
                result = results.size();
            }
            return result;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Every call reads the DTO live; the creation date column runs two DAO queries for each
         * cell it renders.
         */
        public Object getValueAt(int row, int col) {
            Object result = null;
            if (col == BULSTAT_COLUMN) {
                result = results.get(row).getOperator();
            } else if (col == VALUE_COLUMN) {
                result = results.get(row).getTotalInvAmount();
            } else if (col == STAT_VALUE_COLUMN) {
                result = results.get(row).getTotalStatAmount();
            } else if (col == LINES_COLUMN) {
                result = results.get(row).getTotalNumLines();
            } else if (col == PERIOD_COLUMN) {
                // The reference period is formatted with the panel's shared month/year formatter.
                result = dateFormatter.format(results.get(row).getRefPeriod());
            } else if (col == FLOW_COLUMN) {
                result = getFlowName(results.get(row).getFlow());
            } else if (col == FUNC_COLUMN) {
                result = getFuncName(results.get(row).getFunc());
            } else if (col == CREATION_DATE) {
                // Only the declaration id is passed, so the creation date is looked up fresh on
                // each call instead of being cached on the row.
                int declId = results.get(row).getId();
                result = getCreationDate(declId).toString();
            }

            return result;
        }

        /**
         * All cells are read-only, so the table only displays and selects rows.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }
    // </editor-fold>

    private void initComponents() {
        // Creates all components, then nests the layout: basePanel holds topPanel (operators on
        // the west, date and flow choosers in the centre, a separator below) above centerPanel
        // (toolbar and result table).
        printPopupMenu = new JPopupMenu();
        briefMenuItem = new JMenuItem();
        fullMenuItem = new JMenuItem();
        basePanel = new JPanel();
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
        flowLabel = new JLabel();
        flowComboBox = new JComboBox<Object>();
        centerPanel = new JPanel();
        toolBar = new JToolBar();
        refreshButton = new JButton();
        viewButton = new JButton();
        printButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();

        // The brief and full print items share one popup menu.
        printPopupMenu.add(briefMenuItem);

        printPopupMenu.add(fullMenuItem);

        setLayout(new BorderLayout());

        // Every container uses BorderLayout except topCenterPanel, which uses GridBagLayout.
        basePanel.setLayout(new BorderLayout());

        topPanel.setLayout(new BorderLayout());
        topPanel.add(separator, BorderLayout.SOUTH);

        // An empty border gives the operator list margins of 12, 12, 11 and 0 pixels, the right
        // side open toward the choosers.
        westPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));
        westPanel.setLayout(new BorderLayout());

        operatorScrollPane.setMinimumSize(new Dimension(140, 60));
        operatorScrollPane.setPreferredSize(new Dimension(350, 100));

        operatorScrollPane.setViewportView(operatorTable);

        westPanel.add(operatorScrollPane, BorderLayout.CENTER);

        topPanel.add(westPanel, BorderLayout.WEST);

        topCenterPanel.setMaximumSize(new Dimension(194, 69));
        // Grid rows are row 0 for the from-date, row 1 for the to-date and row 2 for the flow
        // choice; controls without a gridx take the next free column in their row.
        topCenterPanel.setLayout(new GridBagLayout());

        // Mnemonics are set here, while the label texts come later from initText.
        fromLabel.setDisplayedMnemonic('F');
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(12, 12, 11, 5);
        topCenterPanel.add(fromLabel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(12, 0, 11, 5);
        topCenterPanel.add(fromMonthChooser, gridBagConstraints2);

        fromYearChooser.setMinimumSize(new Dimension(40, 18));
        fromYearChooser.setPreferredSize(new Dimension(60, 20));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(12, 0, 11, 11);
        topCenterPanel.add(fromYearChooser, gridBagConstraints4);

        toLabel.setDisplayedMnemonic('T');
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        // gridy 1 puts the to-date controls on the second row under the from-date controls.
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(0, 12, 6, 5);
        topCenterPanel.add(toLabel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets(0, 0, 6, 11);
        topCenterPanel.add(toMonthChooser, gridBagConstraints6);

        toYearChooser.setDayChooser(null);
        toYearChooser.setMinimumSize(new Dimension(40, 18));
        toYearChooser.setPreferredSize(new Dimension(60, 20));
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets(0, 0, 6, 11);
        topCenterPanel.add(toYearChooser, gridBagConstraints8);

        // This empty label spans rows 2–3 in column 3 with full weight, so it takes up spare space
        // and keeps the choosers packed at the top-left.
        GridBagConstraints gridBagConstraints101 = new GridBagConstraints();
        gridBagConstraints101.gridx = 3;
        gridBagConstraints101.gridy = 2;
        gridBagConstraints101.gridheight = 2;
        gridBagConstraints101.fill = GridBagConstraints.BOTH;
        gridBagConstraints101.weightx = 1;
        gridBagConstraints101.weighty = 1;
        topCenterPanel.add(topPositionLabel, gridBagConstraints101);

        GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
        gridBagConstraints51.gridx = 0;
        gridBagConstraints51.gridy = 2;
        gridBagConstraints51.anchor = GridBagConstraints.WEST;
        gridBagConstraints51.insets = new Insets(12, 12, 11, 5);
        topCenterPanel.add(flowLabel, gridBagConstraints51);

        // The combo box does not request focus when clicked and skips input verification, so
        // picking a flow does not move focus or trigger validation elsewhere.
        flowComboBox.setPreferredSize(new Dimension(95, 19));
        flowComboBox.setRequestFocusEnabled(false);
        flowComboBox.setVerifyInputWhenFocusTarget(false);
        GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
        gridBagConstraints61.gridx = 1;
        gridBagConstraints61.gridy = 2;
        gridBagConstraints61.ipadx = 10;
        gridBagConstraints61.anchor = GridBagConstraints.WEST;
        gridBagConstraints61.insets = new Insets(12, 0, 11, 23);
        topCenterPanel.add(flowComboBox, gridBagConstraints61);

        topPanel.add(topCenterPanel, BorderLayout.CENTER);

        // The filter area sits above the toolbar and results in the base panel.
        basePanel.add(topPanel, BorderLayout.NORTH);

        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
        centerPanel.setLayout(new BorderLayout(0, 5));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // Toolbar icons are loaded from the classpath; the buttons are not focusable, so the table
        // keeps keyboard focus when they are clicked.
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/arrow_refresh.png"))); // NOI18N
        refreshButton.setFocusPainted(false);
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(JButton.RIGHT);
        refreshButton.setMargin(new Insets(2, 2, 2, 2));
        refreshButton.setVerticalTextPosition(JButton.BOTTOM);
        toolBar.add(refreshButton);

        viewButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/dialog.png"))); // NOI18N
        viewButton.setFocusPainted(false);
        viewButton.setFocusable(false);
        viewButton.setHorizontalTextPosition(JButton.RIGHT);
        viewButton.setMargin(new Insets(2, 2, 2, 2));
        viewButton.setVerticalTextPosition(JButton.BOTTOM);
        toolBar.add(viewButton);

        printButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/printer.png"))); // NOI18N
        printButton.setFocusPainted(false);
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(JButton.RIGHT);
        printButton.setMargin(new Insets(2, 2, 2, 2));
        printButton.setVerticalTextPosition(JButton.BOTTOM);
        toolBar.add(printButton);

        centerPanel.add(toolBar, BorderLayout.PAGE_START);

        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        basePanel.add(centerPanel, BorderLayout.CENTER);

        // The base panel fills the centre, leaving NORTH free for the header that initHeader adds.
        add(basePanel, BorderLayout.CENTER);
    }
}
