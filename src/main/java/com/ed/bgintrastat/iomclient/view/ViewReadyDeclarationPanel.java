/*
 * Shows a panel for searching finished declarations by operator, month range and flow, listing the
 * matches and letting the user open or print one. The user ticks operators in the left table and
 * picks from/to month and year; any change to these clears the result table, so the list only ever
 * reflects the last refresh. Refresh checks the input, gets declarations through the mediator,
 * filters them by flow and, unless all declarations were asked for, by whether an insres result
 * exists, then marks each row as exported or not. The nested ResultTableModel turns each
 * DeclarationExportDTO into display strings, running database lookups for the protocol and
 * creation-date columns. View and print act on the single selected row and are enabled only while
 * a row is selected.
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
import javax.swing.SwingConstants;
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
 * The panel is its own listener for buttons, menu items, the flow combo, both tables' selection
 * and the month and year choosers. initData must be called before use, because it builds the
 * header, fills the flow combo and loads operators.
 */
public class ViewReadyDeclarationPanel extends javax.swing.JPanel implements ActionListener, ListSelectionListener, ItemListener, ChangeListener {

    private ResourceBundle bundle;
    private AbstractAction goToDeclAction;
    private AbstractAction createNilDeclarationAction;
    /**
     * Owning frame; its mediator supplies the resource bundle and every ModelEvent action used
     * here, and it parents the view dialog.
     */
    private MainFrame parent;
    /**
     * Backs the operator table; doRefresh reads each row's selected flag from it.
     */
    private OperatorTableModel operatorModel;
    /**
     * Backs the result table; view, print and report type all index its list with the table's
     * selected row.
     */
    private ResultTableModel model;
    /**
     * Action commands set in initActions and matched in actionPerformed; the flow combo has none
     * of these and is matched by source.
     */
    private final static String REFRESH_ACTION = "REFRESH_ACTION";
    private final static String VIEW_ACTION = "VIEW_ACTION";
    private final static String PRINT_ACTION = "PRINT_ACTION";
    private final static String BRIEF_ACTION = "BRIEF_ACTION";
    private final static String FULL_ACTION = "FULL_ACTION";
    /**
     * Formats a declaration's reference period as month and two-digit year for the period column.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
    /**
     * Set by initData: true lists every matching declaration, false keeps only those with an
     * insres result.
     */
    private boolean isAllDeclarations;

    /**
     * The order matters: bundle must be set before initTable, because ResultTableModel builds its
     * column names from it, and initComponents must run first so the tables, labels and buttons
     * exist before they are set up and wired.
     */
    public ViewReadyDeclarationPanel(MainFrame parent, AbstractAction goToDeclAction, AbstractAction createNilDeclarationAction) {

        this.goToDeclAction = goToDeclAction;
        this.createNilDeclarationAction = createNilDeclarationAction;
        this.parent = parent;
        bundle = parent.getMediator().getBundle();

        initComponents();
        initTable();
        initText();
        initActions();
    }

    /**
     * Fired by the month choosers' combo boxes; clears results so rows from the old range never
     * stay on screen.
     */
    public void itemStateChanged(ItemEvent e) {
        clearData();
    }

    /**
     * Fired by the month and year spinners; clears results for the same reason as
     * itemStateChanged.
     */
    public void stateChanged(ChangeEvent e) {
        clearData();
    }

    /**
     * Both tables share this listener, so the event source tells them apart. Events still marked
     * as adjusting are ignored, so a drag gives one update, not many.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == operatorTable.getSelectionModel()) {
            if (!e.getValueIsAdjusting()) {
                clearData();
            }
        } else {
            if (!e.getValueIsAdjusting()) {
                // getSelectedRow is -1 when nothing is selected, which disables view and print;
                // doView and doPrint rely on this to always find a valid row.
                boolean status = table.getSelectedRow() > -1;
                viewButton.setEnabled(status);
                printButton.setEnabled(status);
            }
        }
    }

    /**
     * The size check avoids firing a table change event when the list is already empty.
     */
    private void clearData() {
        if (model.getResults().size() > 0) {
            model.clearData();
        }
    }

    /**
     * Connects each control to this panel. The month choosers get both a change and an item
     * listener because JMonthChooser may show either a spinner or a combo box, and only the year
     * spinners need a listener.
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

        // No action command is set here, so the combo sends the Swing default and actionPerformed
        // matches it by its source in the last branch.
        flowComboBox.addActionListener(this);

        ((JSpinner) fromMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) fromMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) toMonthChooser.getSpinner()).addChangeListener(this);
        ((JComboBox) toMonthChooser.getComboBox()).addItemListener(this);
        ((JSpinner) fromYearChooser.getSpinner()).addChangeListener(this);
        ((JSpinner) toYearChooser.getSpinner()).addChangeListener(this);
    }

    /**
     * Dispatches on the action command; the flow combo is checked last by source, since its
     * command matches none of the constants.
     */
    public void actionPerformed(ActionEvent e) {
        String act = e.getActionCommand();
        if (act.equals(REFRESH_ACTION)) {
            doRefresh();
        } else if (act.equals(VIEW_ACTION)) {
            doView();
        }else if(act.equals(FULL_ACTION)){
            doPrint(false);
        }else if(act.equals(BRIEF_ACTION)){
            doPrint(true);
        } else if (act.equals(PRINT_ACTION)) {
            // The print button only opens the brief/full menu just below itself; printing starts
            // from the menu items.
            printPopupMenu.show(toolBar,
                    printButton.getX(),
                    printButton.getY() + printButton.getHeight());
        }else if(e.getSource() == flowComboBox){
            doRefresh();
        }
    }

    /**
     * Only dialogs opened later by doView get the new action; dialogs already open keep the old
     * one.
     */
    public void setGoToDeclAction(AbstractAction action) {
        this.goToDeclAction = action;
    }

    public void setCreateNilDeclarationAction(AbstractAction action) {
        this.createNilDeclarationAction = action;
    }

    /**
     * Maps the selected row's function and flow to a report code: odd codes are brief and even
     * codes are full, in pairs per combination. For example, CORRECTIVE with DISPATCH gives 7
     * brief and 8 full. Any other combination, MONTH included, keeps the default 1. A row must be
     * selected, and func and flow must be non-null.
     */
    public int getReportType(boolean isBrief) {
        int type = Constants.BRIEF_REGULAR_ARRIVAL_REPORT;

        String func = model.getResults().get(table.getSelectedRow()).getFunc();
        String flow = model.getResults().get(table.getSelectedRow()).getFlow();
        if(isBrief){
            if (func.equals("REGULAR") && flow.equals("ARRIVAL")) {
                type = Constants.BRIEF_REGULAR_ARRIVAL_REPORT;
            } else if (func.equals("REGULAR") && flow.equals("DISPATCH")) {
                type = Constants.BRIEF_REGULAR_DISPATCH_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("ARRIVAL")) {
                type = Constants.BRIEF_CORRECT_ARRIVAL_REPORT;
            } else if (func.equals("CORRECTIVE") && flow.equals("DISPATCH")) {
                type = Constants.BRIEF_CORRECT_DISPATCH_REPORT;
            }
        }else{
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
     * Shows the busy state and runs the report on a SwingWorker so the window stays responsive;
     * done clears the busy state on the event thread, even when doInBackground throws.
     */
    private void doPrint(final boolean isBrief) {
        final DeclarationExportDTO selectedDecl = model.getResults().get(table.getSelectedRow());
        final int reportType = getReportType(isBrief);
        JXStatusPanel.setBusyState(true);

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            public Void doInBackground() {
                PrintDAO print = new PrintDAO();
                // the year is the sixth token of Date.toString()
                int year = Integer.parseInt(selectedDecl.getRefPeriod().toString().split(" ")[5]);
                // The report gets the declaration id, the code from getReportType and the year
                // parsed above. The row and report code are taken before the worker starts, so
                // changing the selection while the worker runs does not change what is printed.
                print.runReport(selectedDecl.getId(),
                        reportType, year);
                return null;
            }

            public void done() {
                JXStatusPanel.setBusyState(false);
                try {
                    get();
                } catch (Exception ex) {
                    Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(ViewReadyDeclarationPanel.this,
                            bundle.getString("common.systemerror"),
                            bundle.getString("common.error"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
    }

    /**
     * Two lists match only when their sizes are equal and each pair at the same index passes
     * dataEquals, so the same elements in another order do not match. Two empty lists match.
     */
    public boolean equalLists(List<TransactionViewDTO> first, List<TransactionViewDTO> second) {
        boolean result = true;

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
     * Collects every validation message first, so the user sees all problems in one dialog before
     * any query runs.
     */
    private void doRefresh() {
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected = new ArrayList();
        for (int i = 0; i < operatorModel.getOperators().size(); i++) {
            if (operatorModel.getOperators().get(i).getSelected()) {
                selected.add(operatorModel.getOperators().get(i));
            }
        }
        // At least one operator must be ticked; selection in the operator table alone does not
        // count.
        if (selected.size() == 0) {
            buffer.append(bundle.getString("readydecl.mandoperator"));
        }
        
        // The chooser's month goes straight into GregorianCalendar, which counts months from 0, so
        // minDate is the first day of the from-month at midnight.
        int month = fromMonthChooser.getMonth();
        int year = fromYearChooser.getYear();
        Date minDate = new GregorianCalendar(year, month, 1).getTime();

        month = toMonthChooser.getMonth();
        year = toYearChooser.getYear();
        
        // getActualMaximum gives the true length of the to-month; month index 1 gives 29 in a leap
        // year and 28 otherwise, so maxDate is the last day of that month.
        Calendar calCurr = GregorianCalendar.getInstance();
        calCurr.set(year, month, 1);
        int lastDayOfMonth = calCurr.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        Date maxDate = new GregorianCalendar(year, month, lastDayOfMonth).getTime();

        // Equal months pass, because maxDate is then the last day of the same month as minDate.
        if (maxDate.before(minDate)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.getString("readydecl.minbefore"));
        }

        if (buffer.length() > 0) {
            JOptionPane.showMessageDialog(this,
                    buffer.toString(),
                    bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            // Busy state is set only once validation passes, and is cleared below whether the
            // search succeeds or not.
            JXStatusPanel.setBusyState(true);

            // The mediator returns the regular and corrective declarations of the ticked operators
            // within the range; on failure nothing below changes and the old results stay.
            ModelEvent event = parent.getMediator().getFindRegularCorrectiveAction().execute(
                    selected, minDate, maxDate);
            if (event.isSuccess()) {
                List<DeclarationExportDTO> resultData = (List<DeclarationExportDTO>) event.getData();
                
                DeclarationDAO declDAO = new DeclarationDAO();
                List<DeclarationDTO> monthDecl = new ArrayList<DeclarationDTO>();
                // A SQLException for one operator is logged and the loop goes on with the next
                // operator.
                for (int oper = 0; oper < selected.size(); oper++) {
                    try {
                        int operatorId = selected.get(oper).getId();
                        List<DeclarationExportDTO> exp = declDAO.selectMonthExportsByOperator(operatorId, minDate, maxDate);
                        for (int k = 0; k < exp.size(); k++) {
                            monthDecl.add(declDAO.selectById(exp.get(k).getId()));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                List<DeclarationDTO> resDecl = new ArrayList<DeclarationDTO>();
                for (int k = 0; k < resultData.size(); k++) {
                    try {
                        resDecl.add(declDAO.selectById(resultData.get(k).getId()));
                    } catch (SQLException ex) {
                        Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The indexes follow the flow combo's model order set in initHeader: 0 is both
                // flows and is not filtered, 1 is arrivals and 2 is dispatches.
                if (this.flowComboBox.getSelectedIndex() == 1) {
                    List<DeclarationExportDTO> temp = new ArrayList<DeclarationExportDTO>();
                    for (int i = 0; i < resultData.size(); i++) {
                        if (resultData.get(i).getFlow().equals("ARRIVAL")) {
                            temp.add(resultData.get(i));
                        }
                    }
                    resultData = temp;
                } else if (this.flowComboBox.getSelectedIndex() == 2) {
                    List<DeclarationExportDTO> temp = new ArrayList<DeclarationExportDTO>();
                    for (int i = 0; i < resultData.size(); i++) {
                        if (resultData.get(i).getFlow().equals("DISPATCH")) {
                            temp.add(resultData.get(i));
                        }
                    }
                    resultData = temp;
                }
                // Keeps only rows with an insres record whose id is set. A row whose lookup throws
                // is logged and dropped.
                if (!isAllDeclarations) {
                    InsresDAO insresDAO = new InsresDAO();
                    List<DeclarationExportDTO> temp = new ArrayList<DeclarationExportDTO>();
                    for (int i = 0; i < resultData.size(); i++) {
                        try {
                            ResultDTO resDTO = insresDAO.selectByDeclarationId(resultData.get(i).getId());
                            if (resDTO != null && resDTO.getId() != null) {
                                temp.add(resultData.get(i));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    resultData = temp;
                }
                // The empty list is still set below, so an empty search clears the table.
                if (resultData.size() == 0) {
                    JXStatusPanel.notifyMessage(bundle.getString("readydecl.noresults"));
                    JOptionPane.showMessageDialog(null, bundle.getString("readydecl.noresults"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                }
                // The model takes this list as its own; refreshStatus then updates the exported
                // flag of each row in place.
                model.setResults(resultData);
                refreshStatus();
            }
            JXStatusPanel.setBusyState(false);
        }
    }

    /**
     * Reads one operator through the mediator in read mode and returns null when the action fails.
     */
    private OperatorDTO getOperator(Integer id) {
        OperatorDTO result = null;

        ModelEvent event = parent.getMediator().getModifyOperatorAction().execute(
                "READ_MODE", id);
        if (event.isSuccess()) {
            result = (OperatorDTO) event.getData();
        }
        return result;
    }

    /**
     * Asks the mediator, per row, whether an envelope exists and stores the Boolean as the
     * exported flag. A failed check leaves that row's flag unchanged, and the table is redrawn
     * after each row that succeeds.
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
     * Relies on the view button being enabled only while a row is selected; otherwise
     * getSelectedRow returns -1 and the list lookup throws.
     */
    private void doView() {
        int selected = table.getSelectedRow();
        Integer id = model.getResults().get(selected).getId();

        ModelEvent event = parent.getMediator().getFindDeclarationAction().execute(id);

        if (event.isSuccess()) {
           DeclarationDTO declaration = (DeclarationDTO) event.getData(); 
           // The dialog is modal and gets the current navigation and nil-declaration actions. Any
           // flow other than ARRIVAL opens in dispatch mode.
           ViewDeclarationDialog dialog = new ViewDeclarationDialog(
                    parent, true, goToDeclAction, createNilDeclarationAction);
           if (declaration.getFlow().equals("ARRIVAL")) {
                dialog.displayArrivalMode(declaration);
            } else {
                dialog.displayDispatchMode(declaration);
            }
            
        }
    }

    /**
     * Sets up both tables. The operator table's first column holds the selection check box and is
     * fixed at 24 pixels, and its popup listener works on the same operatorModel that doRefresh
     * reads.
     */
    private void initTable() {
        operatorModel = new OperatorTableModel(new String[]{" ", bundle.getString("readydecl.bulstat")}, parent);

        operatorTable.setModel(operatorModel);
        operatorTable.getSelectionModel().addListSelectionListener(this);
        operatorTable.setDefaultRenderer(String.class, new TipRenderer());

        table.getSelectionModel().addListSelectionListener(this);

        operatorTable.addMouseListener(new SelectPopupMenu(operatorModel, bundle));

        TableColumnModel columnModel = operatorTable.getColumnModel();
        TableColumn col = columnModel.getColumn(0);
        col.setPreferredWidth(24);
        col.setMaxWidth(24);
        model = new ResultTableModel();
        table.setModel(model);
        // HighlightRenderer is registered per class, so getColumnClass decides which columns use
        // it; the columns given their own renderers below override it.
        table.setDefaultRenderer(BigDecimal.class, new HighlightRenderer());
        table.setDefaultRenderer(String.class, new HighlightRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        NumberFormat integerFormat = NumberFormat.getIntegerInstance();

        // Blank text is parsed as null and null or an empty string is shown as blank, so an empty
        // amount cell shows nothing instead of failing to parse. setAllowsInvalid(false) rejects
        // keystrokes that do not form an integer.
        NumberFormatter integerFormatter = new NumberFormatter(integerFormat) {
            @Override
            public Object stringToValue(String text) throws ParseException {
                return (text == null || (text != null && text.trim().equals(""))) ? null : super.stringToValue(text);
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                return (value == null || (value != null && value.equals(""))) ? "" : super.valueToString(value);
            }
        };
        integerFormatter.setFormat(integerFormat);
        integerFormatter.setAllowsInvalid(false);

        col = table.getColumnModel().getColumn(model.VALUE_COLUMN);
        JFormattedTextField tf = new JFormattedTextField(integerFormatter);
        col.setCellEditor(new DefaultCellEditor(tf));
        col.setCellRenderer(new IntegerNumberCellEditorPanel().getPlainIntegerRenderer());
        
        col = table.getColumnModel().getColumn(model.STAT_VALUE_COLUMN);
        // The value and statistical value columns share the same editor text field.
        col.setCellEditor(new DefaultCellEditor(tf));
        col.setCellRenderer(new IntegerNumberCellEditorPanel().getPlainIntegerRenderer());
        
        col = table.getColumnModel().getColumn(model.BULSTAT_COLUMN);
        col.setCellRenderer(new DefaultTableCellRenderer());
        
        // The protocol column's renderer is given the model so it can read row data while
        // painting.
        col = table.getColumnModel().getColumn(model.PROTOCOL_COLUMN);
        col.setCellRenderer( new DeclarationTypeRenderer(model));
    }

   

    /**
     * Prepares the panel each time it is shown: view and print start disabled, results are
     * cleared, and operators are reloaded from the mediator. If loading fails, the previous
     * operators remain.
     */
    public void initData(boolean is) {
        this.viewButton.setEnabled(false);
        this.printButton.setEnabled(false);
        this.isAllDeclarations = is;

        initHeader();
        
        model.clearData();

        OperatorListAction action = parent.getMediator().getOperatorListAction();
        ModelEvent initEvent = action.execute();

        if (initEvent.isSuccess()) {
            operatorModel.setOperators((List<OperatorResultDTO>) initEvent.getData());
        }

        // With exactly one operator it is ticked in advance, so the user can refresh without
        // choosing.
        if (operatorModel.getRowCount() == 1) {
            operatorModel.getOperators().get(0).setSelected(Boolean.TRUE);
            operatorModel.dataChanged();
        }

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        // In December the year choosers reach one year ahead, so a range into next January can be
        // picked. The lower bound is the smallest year in the commodity code data; getMinDBYear
        // queries it again on each call.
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
     * Returns the smallest year from the commodity code DAO. The list must be non-empty, since its
     * first element starts the search; duplicates and order make no difference.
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
     * headerPanel is created only once, and its title depends on isAllDeclarations. Adding it to
     * NORTH again replaces the header already there, because BorderLayout keeps one component per
     * position.
     */
    private void initHeader() {
        if (headerPanel == null) {
            headerPanel = new JXHeaderPanel();
        }

        if (isAllDeclarations) {
            headerPanel.setTitle(bundle.getString("frame.readydeclare.name"));
            headerPanel.setTip(bundle.getString("readydecl.tip"));
            headerPanel.setMassage(bundle.getString("attention.data.bgn.euro"));
        } else {
            headerPanel.setTitle(bundle.getString("frame.readydeclara.insres"));
            headerPanel.setTip(bundle.getString("readydecl.tip"));
            headerPanel.setMassage(bundle.getString("attention.data.bgn.euro"));
        }

        
        super.add(headerPanel, BorderLayout.NORTH);
        // The order of this array sets the indexes doRefresh filters on: both, arrivals,
        // dispatches. The local model below shadows the results model field.
        String[] flowArray = {bundle.getString("readydecl.flow.both"), bundle.getString("frame.arrivals"), bundle.getString("frame.dispatches")};
        DefaultComboBoxModel model = new DefaultComboBoxModel(flowArray);
        flowComboBox.setModel(model);
        flowLabel.setText(bundle.getString("readydecl.flow") + ":");
    }

    /**
     * Fills the labels, buttons and print menu items with texts from the bundle.
     */
    private void initText() {
        fromLabel.setText(bundle.getString("readydecl.from"));
        toLabel.setText(bundle.getString("readydecl.to"));
        refreshButton.setToolTipText(bundle.getString("common.refresh"));
        refreshButton.setText(bundle.getString("common.refresh"));
        printButton.setToolTipText(bundle.getString("common.print"));
        printButton.setText(bundle.getString("common.print"));
        viewButton.setToolTipText(bundle.getString("readydecl.view"));
        viewButton.setText(bundle.getString("readydecl.view"));
        briefMenuItem.setText(bundle.getString("readydecl.brief"));
        fullMenuItem.setText(bundle.getString("readydecl.full"));
    }

    /**
     * Read-only table model over a list of DeclarationExportDTO. The column constants below must
     * match the order of columnNames, and getValueAt chooses what to show with them.
     */
    class ResultTableModel extends DefaultTableModel {

        final int BULSTAT_COLUMN = 0;
        final int PERIOD_COLUMN = 1;
        final int FLOW_COLUMN = 2;
        final int FUNC_COLUMN = 3;
        final int PROTOCOL_COLUMN = 4;
        final int VALUE_COLUMN = 5;
        final int STAT_VALUE_COLUMN = 6;
        final int LINES_COLUMN = 7;
        final int CREATION_DATE = 8;
        private String[] columnNames = {
            bundle.getString("readydecl.bulstat"),
            bundle.getString("readydecl.period"),
            bundle.getString("readydecl.flow"),
            bundle.getString("readydecl.func"),
            bundle.getString("readydecl.protocol"),
            bundle.getString("readydecl.value"),
            bundle.getString("readydecl.statvalue"),
            bundle.getString("readydecl.lines"),
            bundle.getString("readydecl.createiondate")
            
        };
        /**
         * Replaced by setResults and emptied in place by clearData, so clearing also empties the
         * list that was last passed in.
         */
        private List<DeclarationExportDTO> results = new ArrayList<DeclarationExportDTO>();

        /**
         * Turns the stored flow code into a localized label; any unknown code gives an empty
         * string.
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
         * MONTH and REGULAR share the regular label; unknown codes give an empty string.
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

        /**
         * Runs one insres query per call, so each time the protocol cell is painted it reads the
         * database. With a result id it shows the declaration status, otherwise a no-result text;
         * the leading spaces indent the text in the cell.
         */
        private String getProtocolType(int declId) {
            String result = "";
            InsresDAO insresDAO = new InsresDAO();
            ResultDTO res = new ResultDTO();
            try {
                // On a SQLException res stays the fresh ResultDTO made above, and the id check
                // below decides the text.
                res = insresDAO.selectByDeclarationId(declId);
            } catch (SQLException ex) {
                Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (res != null && res.getId() != null) {
                result = "  " + bundle.getString("readydecl.protocol.status") + " " + res.getDeclaration().getStatus();
            } else {
                result = "  " + bundle.getString("readydecl.protocol.noresult");
            }
            return result;
        }

        /**
         * Checks two sources: the insres result date is formatted first, then replaced by the
         * declaration's own creation date when that exists. If neither is found, the result is
         * empty. Both use day.month.four-digit-year.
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
            if (res != null && res.getDate()!= null) {
                Date crDate = res.getDate();
                crDate.toString();
                SimpleDateFormat dateformat=new SimpleDateFormat("dd.MM.yyyy"); 
                result = new StringBuilder(dateformat.format(crDate));
            }
            if (creationDate != null) {
                
                SimpleDateFormat dateformat=new SimpleDateFormat("dd.MM.yyyy"); 
                result = new StringBuilder(dateformat.format(creationDate));
            }
            
           return result;
        }

        /**
         * Tells the table the whole list changed; refreshStatus calls it after each flag update.
         */
        public void dataChanged() {
            super.fireTableDataChanged();
        }

        public void clearData() {
            results.clear();
            super.fireTableDataChanged();
        }

        public List<DeclarationExportDTO> getResults() {
            return results;
        }

        /**
         * Keeps the caller's list itself rather than a copy, then redraws the table.
         */
        public void setResults(List<DeclarationExportDTO> codes) {
            this.results = codes;
            super.fireTableDataChanged();
        }

        /**
         * The two amount columns report BigDecimal, so the table applies the renderer registered
         * for that class; all others are treated as String.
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
         * Guards against a null list from setResults, which would otherwise break table painting.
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
         * Columns with no branch here return null. The protocol and creation-date columns query
         * the database for the row's id each time they are painted.
         */
        public Object getValueAt(int row, int col) {

            Object result = null;

            if (col == this.BULSTAT_COLUMN) {
                result = this.results.get(row).getOperator();
            } else if (col == this.VALUE_COLUMN) {
                result = this.results.get(row).getTotalInvAmount();
            } else if (col == this.STAT_VALUE_COLUMN) {
                result = this.results.get(row).getTotalStatAmount();
            } else if (col == this.LINES_COLUMN) {
                result = this.results.get(row).getTotalNumLines();
            }else if(col == this.PERIOD_COLUMN){
                result = dateFormatter.format(this.results.get(row).getRefPeriod());
            }else if(col == this.FLOW_COLUMN){
                result = getFlowName(this.results.get(row).getFlow());
            }else if(col == this.FUNC_COLUMN){
                result = getFuncName(this.results.get(row).getFunc());
            }else if(col == this.PROTOCOL_COLUMN){
                int declId = this.results.get(row).getId();
                result = getProtocolType(declId);
            }else if(col == this.CREATION_DATE){
                int declId = this.results.get(row).getId();
                result = getCreationDate(declId).toString();
            }
            return result;
        }

        /**
         * All cells are read-only; rows are only selected, viewed and printed.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * Builds the widget tree: operator table on the left, date and flow controls in the middle of
     * the top area, then the toolbar and result table in the center. The print popup only gets its
     * items here; it is shown from actionPerformed.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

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
        flowComboBox = new JComboBox<>();
        centerPanel = new JPanel();
        toolBar = new JToolBar();
        refreshButton = new JButton();
        viewButton = new JButton();
        printButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();

        printPopupMenu.add(briefMenuItem);

        printPopupMenu.add(fullMenuItem);

        setLayout(new BorderLayout());

        basePanel.setLayout(new BorderLayout());

        topPanel.setLayout(new BorderLayout());
        topPanel.add(separator, BorderLayout.SOUTH);

        westPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));
        westPanel.setLayout(new BorderLayout());

        operatorScrollPane.setMinimumSize(new Dimension(140, 60));
        operatorScrollPane.setPreferredSize(new Dimension(350, 100));
        operatorScrollPane.setViewportView(operatorTable);

        westPanel.add(operatorScrollPane, BorderLayout.CENTER);

        topPanel.add(westPanel, BorderLayout.WEST);

        // The grid has the from controls in row 0, the to controls in row 1 and the flow label and
        // combo in row 2.
        topCenterPanel.setMaximumSize(new Dimension(194, 69));
        topCenterPanel.setLayout(new GridBagLayout());

        fromLabel.setDisplayedMnemonic('F');
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(fromLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(fromMonthChooser, gridBagConstraints);

        fromYearChooser.setMinimumSize(new Dimension(40, 18));
        fromYearChooser.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(fromYearChooser, gridBagConstraints);

        toLabel.setDisplayedMnemonic('T');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(toLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(toMonthChooser, gridBagConstraints);

        toYearChooser.setDayChooser(null);
        toYearChooser.setMinimumSize(new Dimension(40, 18));
        toYearChooser.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        topCenterPanel.add(toYearChooser, gridBagConstraints);

        // topPositionLabel takes all extra weight in both directions, so the date and flow
        // controls stay packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        topCenterPanel.add(topPositionLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        topCenterPanel.add(flowLabel, gridBagConstraints);

        flowComboBox.setPreferredSize(new Dimension(95, 19));
        flowComboBox.setRequestFocusEnabled(false);
        flowComboBox.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        topCenterPanel.add(flowComboBox, gridBagConstraints);

        topPanel.add(topCenterPanel, BorderLayout.CENTER);

        basePanel.add(topPanel, BorderLayout.NORTH);

        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
        centerPanel.setLayout(new BorderLayout(0, 5));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // Icons are loaded from the classpath, so each image must exist under that resource path.
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/arrow_refresh.png"))); // NOI18N
        refreshButton.setFocusPainted(false);
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        refreshButton.setMargin(new Insets(2, 2, 2, 2));
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(refreshButton);

        viewButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/dialog.png"))); // NOI18N
        viewButton.setFocusPainted(false);
        viewButton.setFocusable(false);
        viewButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        viewButton.setMargin(new Insets(2, 2, 2, 2));
        viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(viewButton);

        printButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/printer.png"))); // NOI18N
        printButton.setFocusPainted(false);
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        printButton.setMargin(new Insets(2, 2, 2, 2));
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(printButton);

        centerPanel.add(toolBar, BorderLayout.PAGE_START);

        scrollPane.setViewportView(table);

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        basePanel.add(centerPanel, BorderLayout.CENTER);

        add(basePanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem briefMenuItem;
    private JPanel centerPanel;
    /**
     * Raw type; its model is replaced with the three flow labels in initHeader.
     */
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
    // End of variables declaration//GEN-END:variables
    private JXHeaderPanel headerPanel;
    private JPanel basePanel;
    private JPanel topCenterPanel;
    private JPanel topPanel;
    private JLabel topPositionLabel;
    private JButton viewButton;
    private JPanel westPanel;
}
