/*
 * Modal dialog that lets the user tick operators and a month range, lists the matching
 * declarations with a checkbox per row, and writes the ticked ones to an INSTAT ledger XML file.
 * display runs initData, which loads operators and sets the year ranges, then blocks in setVisible
 * until the dialog is disposed, and returns the event it created. A search fills ResultTableModel
 * from the summary action and DeclarationDAO. Ticking a row calls checkSelections, which enables
 * OK, and OK builds the document in buildLedgerXML and saves it through a file chooser. The
 * constructor must create the widgets in initComponents before the init methods use them, and
 * initTable must run before initData fills operatorModel.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationSummaryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.util.TotalAmountManager;
import com.ed.bgintrastat.iomclient.util.TransactionXMLTool;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXTitlePanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.MessageFormat;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class for selecting the declarations for the ledger export.
 */
public class SelectExportLedger extends JDialog implements ActionListener {
    /**
     * ResourceBundle for the translation.
     */
    private ResourceBundle bundle;
    /**
     * The result table model.
     */
    private ResultTableModel model;
    /**
     * "OK" action command.
     */
    private static final String OK_ACTION = "OK_ACTION";
    /**
     * "CANCEL" action command.
     */
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    /**
     * "SEARCH" action command.
     */
    private static final String SEARCH_ACTION = "SEARCH_ACTION";
    /**
     * A simple date formatter.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * A simple date formatter for not standard file name.
     */
    private SimpleDateFormat fileNameFormatter;
    /**
     * A simple date formatter to reformat the date creation Date.
     */
    private SimpleDateFormat exportCreationDateFormatter;
    /**
     * A simple date formatter to reformat the time creation Time.
     */
    private SimpleDateFormat exportCreationTimeFormatter;
    /**
     * A simple date formatter to reformat the date in the ref period.
     */
    private SimpleDateFormat exportRefFormatter;
    /**
     * The title panel for the declaration results.
     */
    private JXTitlePanel resultsTitle;
    /**
     * Header panel.
     */
    private JXHeaderPanel headerPanel;
    /**
     * Reference to the mainframe.
     */
    private MainFrame parent;
    /**
     * The event.
     */
    private ModelEvent event;
    /**
     * Flow parameter.
     */
    private String flow;
    /**
     * Operator table model.
     */
    private OperatorTableModel operatorModel;
    /**
     * Tip for the results.
     */
    private String tip;
    /**
     * Set by buildTimeXML, so that the envelope's date and time elements are both formatted from
     * one single instant.
     */
    private Date date;

    /**
     * Constructor.
     * 
     * @param parent Parent frame.
     */
    public SelectExportLedger(final MainFrame parent) {
        // The second argument makes the dialog modal, which is why setVisible in display blocks
        // until the dialog is disposed.
        super(parent, true);
        // Only numeric patterns. The MM/yy formatter feeds the ref period column and the search
        // tip, the yyyy-MM-dd and HH:mm:ss formatters feed the DateTime envelope, and the yyyy-MM
        // formatter feeds referencePeriod.
        this.dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
        this.fileNameFormatter=  new SimpleDateFormat("MMyyyy",Locale.getDefault());
        this.exportCreationDateFormatter= new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        this.exportCreationTimeFormatter= new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
        this.exportRefFormatter= new SimpleDateFormat("yyyy-MM",Locale.getDefault());
        this.parent = parent;
        // The bundle must be set before initHeader and initTable run, because the ResultTableModel
        // column names and the header tip are read from it.
        this.bundle = parent.getMediator().getBundle();
        initComponents();
        // centerPanel exists only after initComponents, so the results title is added here, to the
        // top of the results area.
        resultsTitle = new JXTitlePanel(bundle.getString("selectdeclare.results"));
        centerPanel.add(resultsTitle, BorderLayout.NORTH);
        initHeader();
        initActions();
        initTable();
        // Enter activates the export button, which stays disabled until at least one result row is
        // ticked.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Initializes the initial properties of the dialog.
     */
    private void initData(String flow) {
        // flow must be stored before initText, which compares it with "ARRIVAL" to choose the
        // titles. Any other non-null value is treated as dispatch.
        this.flow = flow;
        initText();
        // A fresh event is created on every display and starts as ERROR, so closing or cancelling
        // the dialog returns an ERROR status to the caller.
        event = new ModelEvent();
        event.setStatus(ModelEvent.Status.ERROR);

        // initialize operators:
        OperatorListAction action = parent.getMediator().getOperatorListAction();
        // The operator list is reloaded on every display. If the action fails, the operator table
        // keeps whatever it held before.
        ModelEvent initEvent = action.execute();
        if (initEvent.isSuccess()) {
            operatorModel.setOperators((List) initEvent.getData());
        }
        // With exactly one operator, that operator is pre-ticked so the user can search at once.
        // dataChanged repaints the checkbox.
        if (operatorModel.getRowCount() == 1) {
            operatorModel.getOperators().get(0).setSelected(Boolean.TRUE);
            operatorModel.dataChanged();
        }

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        // The year choosers cover two years. In December they span the current and the next year,
        // and in any other month they span the previous and the current year. For example, in June
        // of year Y both choosers offer Y-1 and Y.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {

            toYearChooser.setStartYear(currentYear);
            toYearChooser.setEndYear(currentYear + 1);
            fromYearChooser.setStartYear(currentYear);
            fromYearChooser.setEndYear(currentYear + 1);

        } else {
            // NOT december

            toYearChooser.setStartYear(currentYear - 1);
            toYearChooser.setEndYear(currentYear);
            fromYearChooser.setStartYear(currentYear - 1);
            fromYearChooser.setEndYear(currentYear);
        }
        // Packing happens after initText has set the translated texts, so the size fits them. The
        // dialog is then centred on the main frame.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Initializes the result and operator tables.
     */
    private void initTable() {
        // A new ResultTableModel is built here, after the bundle is set, because its column names
        // come from the bundle.
        model = new ResultTableModel();
        table.setModel(model);
        // The BigDecimal renderer matches the value column class declared in
        // ResultTableModel.getColumnClass.
        table.setDefaultRenderer(BigDecimal.class, new HighlightRenderer());
        table.setDefaultRenderer(Integer.class, new HighlightRenderer());
        // Only one row can be selected, because getDefaultExportFileName reads the single selected
        // row to build the suggested file name.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Two operator columns: an unlabelled checkbox column and the bulstat column.
        operatorModel = new OperatorTableModel(new String[] {
            " ", bundle.getString("selectviewdeclare.bulstat")
        }, parent);
        operatorTable.setModel(operatorModel);
        operatorTable.setDefaultRenderer(String.class, new TipRenderer());
        // SelectPopupMenu listens for mouse events on the operator table and shares its model and
        // bundle.
        operatorTable.addMouseListener(new SelectPopupMenu(operatorModel, bundle));

        // Column 0 of the operator table is the checkbox column, narrowed to a fixed 24 pixels.
        TableColumnModel  columnModel = operatorTable.getColumnModel();
        TableColumn col = columnModel.getColumn(0);
        col.setPreferredWidth(24);
        col.setMaxWidth(24);

        columnModel = table.getColumnModel();
        // LEDGER_COLUMN is 0, the Boolean checkbox column of the results, and it gets the same
        // fixed 24-pixel width.
        col = columnModel.getColumn(model.LEDGER_COLUMN);
        col.setPreferredWidth(24);
        col.setMaxWidth(24);
    }

    /**
     * Displays the dialog.
     * 
     * @param flow The flow (arrival or dispatch).
     * @return The event.
     */
    public ModelEvent display(String flow) {
        // initData runs on every call, so operators and year ranges are refreshed. setVisible
        // returns only after doCancel or a window close disposes the dialog, and then the event is
        // returned.
        initData(flow);
        setVisible(true);
        return event;
    }

    /**
     * Enables OK when any result row is ticked for export, and disables it otherwise, including
     * when there are no results. setValueAt calls it after every checkbox change, so unticking the
     * last ticked row disables OK again.
     */
    private void checkSelections() {
        boolean found = false;
        for (int i = 0;i < model.getResults().size();i++) {
            if (model.getResults().get(i).isLedgerExport()) {
                found = true;
                break;
            }
        }
        okButton.setEnabled(found);
    }

    /**
     * The ActionListener. Handles all actions from the buttons in the dialog.
     * 
     * @param e The ActionEvent.
     */
    public void actionPerformed(ActionEvent e) {
        // The commands compared here are the ones set on the three buttons in initActions. Any
        // other command is ignored.
        String act = e.getActionCommand();
        if (act.equals(OK_ACTION)) {
            doOK();
        } else if (act.equals(CANCEL_ACTION)) {
            doCancel();
        } else if (act.equals(SEARCH_ACTION)) {
            // A search runs only when validateInput passes.
            if (validateInput()) {
                doSearch();
            }
        }
    }

    /**
     * Validates the user input for the search.
     * 
     * @return True if the input is valid, else false.
     */
    private boolean validateInput() {
        // Returns true unconditionally, so every search request reaches doSearch, which does its
        // own operator and date checks and reports them together.
        boolean result = true;
        return result;
    }

    /**
     * Searches for declarations with the selected criterias - operator, min date, max date, were
     * criteria is applied.
     */
    private void doSearch() {
        // Error messages are collected in this buffer, joined by newlines, and shown in one dialog
        // instead of one per problem.
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected = new ArrayList<OperatorResultDTO>();
        for (int i = 0; i < operatorModel.getOperators().size(); i++) {
            if (operatorModel.getOperators().get(i).getSelected()) {
                selected.add(operatorModel.getOperators().get(i));
            }
        }
        if (selected.size() == 0) {
            buffer.append(bundle.getString("selectviewdeclare.mandoperator"));
        }
        int month = fromMonthChooser.getMonth();
        int year = fromYearChooser.getYear();
        // minDate is midnight on the first day of the from-month. The chooser's month value is
        // passed unchanged as the Calendar month.
        Date minDate = new GregorianCalendar(year, month, 1).getTime();

        month = toMonthChooser.getMonth();
        year = toYearChooser.getYear();
        // get the last day of the month:
        Calendar calCurr = Calendar.getInstance();
        // A calendar set to the first of the to-month gives that month's real length. For example,
        // February of a leap year gives 29, April gives 30.
        calCurr.set(year, month, 1);
        int lastDayOfMonth = calCurr.getActualMaximum(Calendar.DAY_OF_MONTH);		
        // maxDate is midnight at the start of the to-month's last day.
        Date maxDate = new GregorianCalendar(year, month, lastDayOfMonth).getTime();		
        // Rejects ranges whose end falls before their start. For example, from month 5 to month 3
        // of the same year gives a maxDate before minDate and adds the minbefore message.
        if (maxDate.before(minDate)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.getString("selectviewdeclare.minbefore"));
        }
        // The table is cleared before the action runs, so a failed lookup leaves an empty table,
        // the plain title and OK disabled.
        if (buffer.length() == 0) {
            // no errors:
            model.clearData();
            resultsTitle.setTitle(bundle.getString("selectdeclare.results"));
            setOKState();
            // The summaries are requested per month for the ticked operators, the dialog's flow,
            // and the inclusive range from minDate to maxDate.
            ModelEvent me = parent.getMediator().getFindDeclarationSummariesAction().execute(selected, flow, "MONTH",
                minDate, maxDate);
            if (me.isSuccess()) {
                // tip:

                SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
                String minText = dateFormatter.format(minDate);
                String maxText;
                // Chooses between the range tip, which takes two formatted months, and the
                // single-month tip, which takes one, and stores the result in tip.
                if (!minDate.equals(maxDate)) {
                    maxText = dateFormatter.format(maxDate);
                    tip = MessageFormat.format(bundle.getString("viewdeclare.tip"), new Object[] {
                        minText, maxText
                    });
                } else {
                    tip = MessageFormat.format(bundle.getString("viewdeclare.tipsingle"), new Object[] {
                        minText
                    });
                }

                // Each summary can carry several declaration ids. Every id becomes its own result
                // row, which carries the summary's bulstat and operator.
                List<DeclarationSummaryDTO> list = (List) me.getData();
                List<DeclarationResultDTO> results = new ArrayList();
                if (list.size() != 0) {
                    DeclarationResultDTO dto;

                    for (int i = 0; i < list.size(); i++) {
                        DeclarationDAO dao = new DeclarationDAO();
                        DeclarationSummaryDTO current = list.get(i);
                        int decId;
                        if (current.getDeclarationIds().size() != 0) {
                            for (int j = 0; j < current.getDeclarationIds().size(); j++) {
                                try {
                                    decId = current.getDeclarationIds().get(j);
                                    dto = new DeclarationResultDTO();
                                    try {
                                        // If this lookup throws, dto stays the empty
                                        // DeclarationResultDTO created just above, so the row is
                                        // still added with only its id, bulstat and operator set.
                                        dto = dao.selectDeclarationResult(decId);
                                    } catch (SQLException ex) {
                                        Logger.getLogger(SelectExportLedger.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    dto.setId(decId);
                                    dto.setBulstat(current.getBulstat());
                                    dto.setOperator(current.getOperator());
                                    // The totals are computed by TotalAmountManager.sum before the
                                    // row is stored. An SQLException from any step outside the
                                    // inner try skips the row for this id and is logged.
                                    results.add(TotalAmountManager.sum(dto));
                                } catch (SQLException ex) {
                                   Logger.getLogger(SelectExportLedger.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                }
                // The new list replaces the model's list, and the title shows the row count in
                // brackets after the translated results label.
                model.setResults(results);
                resultsTitle.setTitle(bundle.getString("selectdeclare.results") + " ("
                        + calculateTotalResults() + ")");
                // A new result set leaves OK disabled. Ticking a row re-enables it through
                // setValueAt and checkSelections.
                setOKState();
            }
        } else {
            // On input errors the collected messages are shown and the current table contents stay
            // as they were.
            JOptionPane.showMessageDialog(this, buffer.toString(), bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the total number of found results.
     * 
     * @return Integer total number (i.e. 1, 50).
     */
    private int calculateTotalResults() {
        // Equals the model's row count. For example, three loaded declarations make the title read
        // the results label followed by (3).
        int count = 0;
        count = model.getRowCount();
        return count;
    }

    /**
     * Sets the "OK" button state. No row is counted as a declaration here, so the button is
     * disabled until an export is checked in the table.
     */
    private void setOKState() {
        boolean resultsContainDeclarations = false;
        for (int i = 0; i < model.getRowCount(); i++) {
        }
        if (resultsContainDeclarations) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Initializes the panel that holds the info for the action.
     */
    private void initHeader() {
        // The header title is set later in initText, depending on flow, so initText relies on
        // headerPanel being created here first.
        headerPanel = new JXHeaderPanel();
        headerPanel.setTip(bundle.getString("selectviewdeclare.tip"));
        // The header sits above basePanel, which initComponents places in the centre of the
        // content pane.
        getContentPane().add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Initializes the dialog actions.
     */
    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);
        searchButton.setActionCommand(SEARCH_ACTION);
        searchButton.addActionListener(this);
        // OK starts disabled because no result row is ticked yet.
        okButton.setEnabled(false);
        // Closing the window goes through doCancel, so the event gets ERROR status. The
        // DISPOSE_ON_CLOSE setting from initComponents disposes the dialog as well.
        addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });
    }

    /**
     * Cancels the current dialog. Sets the dispose property.
     */
    private void doCancel() {
        // ERROR status tells the caller of display that the dialog was cancelled. dispose ends the
        // modal wait in display.
        event.setStatus(ModelEvent.Status.ERROR);
        dispose();
    }

    /**
     * Performs the OK action: exports the selected declarations to the ledger file.
     */
    private void doOK() {
        // Only writes the export file and does not dispose the dialog, so the user can export
        // again or close it with Cancel.
        doExportLedger();
    }

    /**
     * Collects the text for the dialog.
     */
    private void initText() {
        // The generic title set first is replaced just below by the arrival or dispatch title.
        // flow must be non-null for the comparison.
        setTitle(bundle.getString("selectviewdeclare.title"));
        fromLabel.setText(bundle.getString("selectviewdeclare.from"));
        toLabel.setText(bundle.getString("selectviewdeclare.to"));
        okButton.setText(bundle.getString("export.ledger.export"));
        cancelButton.setText(bundle.getString("common.cancel"));
        searchButton.setText(bundle.getString("common.search"));
        if (flow.equals("ARRIVAL")) {
            headerPanel.setTitle(bundle.getString("export.ledger.arrivals"));
            setTitle(bundle.getString("selectviewdeclare.arrival.title"));
        } else {
            headerPanel.setTitle(bundle.getString("export.ledger.dispatches"));
            setTitle(bundle.getString("selectviewdeclare.dispatch.title"));
        }
    }
    
    
    /**
     * Replaces all occurrences of the given character in the given string with '-'.
     * 
     * @param input The input.
     * @param c The char.
     * @return The modified string.
     */
    private String replaceCharacters(String input, char c) {
        // Copies the input character by character and substitutes a dash for each match. For
        // example, "a/b/c" with '/' gives "a-b-c".
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) != c) {
                result.append(input.charAt(i));
            } else {
                result.append('-');
            }
        }
        return result.toString();
    }

    /**
     * Concats the export dir with the bulstat and a standard name.
     * 
     * @param exportDir Export dir.
     * @param formatdate Suffix appended to the file name.
     * @return The file name.
     */
    private String getDefaultExportFileName(String exportDir, String formatdate) {
        // Builds the directory, separator, bulstat or "foreigner", an underscore, vtr_vnos for
        // arrivals or vtr_iznos otherwise, an underscore, the suffix, and ".xml". For example,
        // directory D, bulstat 123, arrival and suffix dnevnik give D/123_vtr_vnos_dnevnik.xml.
        StringBuffer buffer = new StringBuffer(exportDir);
        buffer.append(File.separator);

        // The bulstat comes from the row highlighted in the result table, which need not be a
        // ticked row. A row must be selected when this runs.
        DeclarationResultDTO dto = model.getResults().get(table.getSelectedRow());

        // BULSTAT (or ID type):
        buffer.append((dto.getBulstat() != null) ? dto.getBulstat() : "foreigner");

        buffer.append("_");

        // type of flow (arrival or dispatch):
        if (this.flow.equals("ARRIVAL")) {
            buffer.append("vtr_vnos");
        } else {
            buffer.append("vtr_iznos");
        }
        buffer.append("_");
        buffer.append(formatdate);
        buffer.append(".xml");

        return buffer.toString();
    }
    
	/**
	 * Builds the Party element for the reporting operator. It holds partyId, partyIdType (the
	 * first character of the code type), and an Address with street, city, postal code, phone and
	 * fax. It also holds a ContactPerson whose name joins first and last name with a space, and
	 * whose contact address repeats the operator's street, city and postal code but uses the
	 * contact's own phone, mobile and e-mail. Children appear in the XML in the order they are
	 * added. A null name part becomes the text "null" through string concatenation.
	 */
	public Element buildOperatorXML(OperatorDTO dto) {
		Element party = new Element("Party");	
		Element element = new Element("partyId");
		element.setText(dto.getBulstat());
		party.addContent(element);
		element = new Element("partyIdType");
		element.setText(dto.getCodeType().substring(0, 1));
		party.addContent(element);
		Element address = new Element("Address");	
		element = new Element("streetNumber");
		element.setText(dto.getAddress());
		address.addContent(element);
		element = new Element("city");
		element.setText(dto.getCity());
		address.addContent(element);
		element = new Element("postalCode");
		element.setText(dto.getPostCode());
		address.addContent(element);
		element = new Element("phoneNumber");
		element.setText(dto.getPhone());
		address.addContent(element);
		element = new Element("faxNumber");
		element.setText(dto.getFax());
		address.addContent(element);
		party.addContent(address);
		Element contactPerson = new Element("ContactPerson");	
		element = new Element("contactPersonName");
		element.setText(dto.getContactFirstname()+" "+dto.getContactLastname());
		contactPerson.addContent(element);
		Element contactPersonAddress = new Element("ContactPersonAddress");	
		element = new Element("contactStreetNumber");
		element.setText(dto.getAddress());
		contactPersonAddress.addContent(element);
		element = new Element("contactCity");
		element.setText(dto.getCity());
		contactPersonAddress.addContent(element);
		element = new Element("contactPostalCode");
		element.setText(dto.getPostCode());
		contactPersonAddress.addContent(element);
		element = new Element("phoneNumber");
		element.setText(dto.getContactPhone());
		contactPersonAddress.addContent(element);
		element = new Element("mobilePhoneNumber");
		element.setText(dto.getContactMobilePhone());
		contactPersonAddress.addContent(element);
		element = new Element("e-mail");
		element.setText(dto.getContactEmail());
		contactPersonAddress.addContent(element);
		contactPerson.addContent(contactPersonAddress);
		party.addContent(contactPerson);
		return party;
	}

	/**
	 * Creates a DateTime element from one Date stored in the date field, so the date element
	 * (yyyy-MM-dd) and the time element (HH:mm:ss, for example 14:05:09) describe the same
	 * instant.
	 */
	public Element buildTimeXML() {
		
		date = new Date();
		Element dateTime = new Element("DateTime");	
		
		Element element = new Element("date");
		element.setText(exportCreationDateFormatter.format(date));
		dateTime.addContent(element);
		
		element = new Element("time");
		element.setText(exportCreationTimeFormatter.format(date));
		dateTime.addContent(element);
		
		return dateTime;
	}
	
	/**
	 * Builds the Declaration header: id, reference period as yyyy-MM, PSI id and its type (the
	 * first character of the code type's text), the fixed function LEDGER, and the flow code as
	 * the first letter upper-cased (so "ARRIVAL" gives "A"). It then adds currency, the three
	 * totals as their toString text, and the number of transactions in the declaration's list. The
	 * transaction elements themselves are appended by buildLedgerXML.
	 */
	public Element buildDeclarationXML(DeclarationDTO dto,OperatorIdentifierDTO oper) {
		Element declaration = new Element("Declaration");	
		
		Element element = new Element("declarationId");
		element.setText(dto.getId().toString());
		declaration.addContent(element);
		
		element = new Element("referencePeriod");
		element.setText(exportRefFormatter.format(dto.getRefPeriod()));
		declaration.addContent(element);
		
		element = new Element("PSIId");
		element.setText(oper.getBulstat());
		declaration.addContent(element);
		
		element = new Element("PSIIdType");
		element.setText(oper.getCodeType().toString().substring(0, 1));
		declaration.addContent(element);
		
		element = new Element("Function");
		element.setText("LEDGER");
		declaration.addContent(element);
		
		element = new Element("flowCode");
		element.setText(dto.getFlow().substring(0, 1).toUpperCase());
		declaration.addContent(element);
		
		element = new Element("currencyCode");
		element.setText(dto.getCurrencyCode());
		declaration.addContent(element);
		
		element = new Element("totalNetMass");
		element.setText(dto.getTotalNetMass().toString());
		declaration.addContent(element);
		
		element = new Element("totalInvoicedAmount");
		element.setText(dto.getTotalInvAmount().toString());
		declaration.addContent(element);
		
		element = new Element("totalStatisticalValue");
		element.setText(dto.getTotalStatValue().toString());
		declaration.addContent(element);
		
		element = new Element("totalNumberDetailedLines");
		element.setText(new Integer(dto.getTransactions().size()).toString());
		declaration.addContent(element);
		
		return declaration;
	}
	
	/**
	 * Builds INSTAT > Envelope in this order: DateTime, the Party for the default operator if it
	 * can be read, one Declaration per ticked row with its transactions, and finally
	 * numberOfDeclarations. If the operator read fails, no Party element is written; if a ticked
	 * declaration cannot be reloaded, null is returned.
	 */
	private Document buildLedgerXML() {
		
		//они вече са избрани чрез чек бокс в таблицата
		List<DeclarationResultDTO> selected = model.getSelectedDeclarationExports();
                int decCount = 0;
		
		Element root = new Element("INSTAT");	
		Element envelope = new Element("Envelope");	
		envelope.addContent(buildTimeXML());
		
		// This local event shadows the dialog's event field, so reading the operator does not
		// change the status that display returns.
		ModelEvent event = parent.getMediator().getModifyOperatorAction().execute("READ_MODE", Constants.DEFAULT_OPERATOR_ID);
		if (event.isSuccess()) {
			// add the properties of the operator
			OperatorDTO o = (OperatorDTO) event.getData();
			envelope.addContent(buildOperatorXML(o));
		}
		
		DeclarationResultDTO dr;
		DeclarationDTO d;
		for (int i=0;i<selected.size();i++){
			dr = selected.get(i);
			// The full declaration, including its transactions, is reloaded by id, because the
			// result rows hold only summary data.
			ModelEvent decEvent = parent.getMediator().getFindDeclarationAction().execute(dr.getId());
			if (!decEvent.isSuccess()) {
				return null;
			}
			d = (DeclarationDTO) decEvent.getData();
			
			// The operator identifier is looked up by the declaration's ISO id. If that fails, an
			// empty OperatorIdentifierDTO is passed on instead.
			ModelEvent eventOperate = parent.getMediator().getFindOperatorIdentifierAction().execute(d.getIsdCreatedForISOId());
			 OperatorIdentifierDTO oper = new OperatorIdentifierDTO();
		     if (eventOperate.isSuccess()) {
		    	 oper = (OperatorIdentifierDTO) eventOperate.getData();
		     }
			 Element declaration = buildDeclarationXML(d, oper);
                         // One increment per appended Declaration, so decCount ends equal to the
                         // number of ticked rows.
                         decCount++;
			// count numbers the transaction lines, and only transactions not in new-edit state
			// advance it. Each transaction is still written with the current count: for states
			// saved, new, saved the lines get 1, 1, 2.
			int count = 0;
			for (TransactionViewDTO t: d.getTransactions()) {
				if (!t.isNewEditState()) {
					count++;					
				}
				declaration.addContent(TransactionXMLTool.build(t, count, 
						   "INSTAT"));
			}
			envelope.addContent(declaration);
		}
		Element element1 = new Element("numberOfDeclarations");
		element1.setText(new Integer(decCount).toString());
		envelope.addContent(element1);
		
		root.addContent(envelope);
        Document doc = new Document(root);
        return doc;
	}
	

	/**
	 * Lets the user choose a target file, asks before overwriting an existing name, builds the
	 * ledger document, writes it, and reports success or a system error.
	 */
	private void doExportLedger() {
		boolean error = false;
		
		// store the selected ledgers in the File (here in the XML format)
		List <DeclarationResultDTO> selected = model.getSelectedDeclarationExports();
		
		//открой JFile Selector като приложи файла си формат:
		JFileChooser fc = new JFileChooser();
		// The suggested file sits in the chooser's starting directory and ends with the dnevnik
		// suffix.
		fc.setSelectedFile(new File(getDefaultExportFileName(fc.getCurrentDirectory().toString(), "dnevnik")));

		// Nothing is written unless the user approves the save dialog.
		int result = fc.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File dir = fc.getCurrentDirectory();
			File[] allFiles = dir.listFiles();
			String dirFileName, newFileName;

			// validate the file name for duplicate:
			newFileName = fc.getSelectedFile().getName();
			if (!newFileName.toLowerCase().endsWith(".xml")) {
				newFileName += ".xml";
			}
			boolean fileNameExists = false;
			// Scans the chooser's current directory for an entry with exactly the chosen name.
			for (int i = 0; i < allFiles.length; i++) {
				dirFileName = allFiles[i].getName();
				if (dirFileName.equals(newFileName)) {
					fileNameExists = true;
					break;
				}
			}

			int answer = 0;
			if (fileNameExists) {
				// An existing name needs a Yes to continue. Any other answer ends the export
				// without writing.
				answer = JOptionPane.showConfirmDialog(null,
						bundle.getString("viewdeclare.invalid.filename"),
						bundle.getString("common.question"),
						JOptionPane.YES_NO_OPTION);
			} else {
				answer = JOptionPane.YES_OPTION;
			}
			if (answer == JOptionPane.YES_OPTION) {
				File file = fc.getSelectedFile();
				
				
				// The document is built only after the target is confirmed, so the declaration
				// lookups run only when a file will actually be written.
				Document doc = buildLedgerXML();
				if (doc == null) {
					JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
							bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			
				// write the Document to the file
				FileOutputStream fos = null;
				try {
					String fullPath = file.getCanonicalPath();
					// The check ignores case, so "ledger" becomes "ledger.xml" while "LEDGER.XML"
					// is kept as is.
					if (!fullPath.toLowerCase().endsWith(".xml")) {
						fullPath += ".xml";
						file = new File(fullPath);
					}

					// XMLOutputter is created with its default format and writes the document
					// straight to the file stream.
					XMLOutputter outputter = new XMLOutputter();
					fos = new FileOutputStream(file);
					outputter.output(doc, fos);

				} catch (IOException e) {
					error = true;
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
				} finally {
					// The stream is closed in finally even after a write failure. A failed close
					// also counts as an error.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							error = true;
							Logger.getLogger(getClass().getName()).log(
									Level.SEVERE, e.getMessage());
						}
					}
				}

				// Exactly one message is shown: the success notice or the translated system error.
				if (!error) {
					JOptionPane.showMessageDialog(
							null,
							bundle.getString("envelope.exportok"),
							bundle.getString("common.info"),
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this,
							bundle.getString("common.systemerror"),
							bundle.getString("common.error"),
							JOptionPane.ERROR_MESSAGE);
				}

			}

		}
	}


    /**
     * Result table model.
     */
    class ResultTableModel extends DefaultTableModel {
        /**
         * The index of the check column.
         */
        final int LEDGER_COLUMN = 0;
        /**
         * The index of the bulstat column.
         */
        final int BULSTAT_COLUMN = 1;
        /**
         * The index of the amount in BGN column.
         */
        final int BGN_VALUE_COLUMN = 2;
        /**
         * The index of the refPeriod column.
         */
        final int REF_PERIOD_COLUMN = 3;
        /**
         * The column names.
         */
        private String[] columnNames = {
            "  ", bundle.getString("selectviewdeclare.bulstat"), bundle.getString("trans.valuebgn"),
            bundle.getString("declarationdto.refPeriod")
        };
        /**
         * The results from the search.
         */
        private List<DeclarationResultDTO> results;

        /**
         * Constructor.
         */
        public ResultTableModel() {
            // results starts as an empty list, so the table shows zero rows before the first
            // search.
            super();
            results = new ArrayList();
        }

        /**
         * Fires an event that the data is changed.
         */
        public void dataChanged() {
            fireTableDataChanged();
        }

        /**
         * Clears the list and refreshes the table.
         */
        public void clearData() {
            results.clear();
            fireTableDataChanged();
        }

        /**
         * Returns the results.
         * 
         * @return The results.
         */
        public List<DeclarationResultDTO> getResults() {
            return results;
        }

        /**
         * Sets the results and refreshes the table.
         * 
         * @param codes The new results.
         */
        public void setResults(List<DeclarationResultDTO> codes) {
            // Stores the given list itself, so checkbox changes update the DTOs in that list.
            results = codes;
            fireTableDataChanged();
        }

        /**
         * Returns the class for the indicated column.
         * 
         * @param col The column. 0-based.
         * @return The column class.
         */
        public Class getColumnClass(int col) {
            // Boolean makes JTable draw and edit column 0 as a checkbox, and BigDecimal picks the
            // HighlightRenderer set in initTable. The ref period column stays Object and holds an
            // already formatted string.
            Class result = Object.class;
            if (col == BULSTAT_COLUMN) {
                result = String.class;
            } else if (col == LEDGER_COLUMN) {
                result = Boolean.class;
            } else if (col == BGN_VALUE_COLUMN) {
                result = BigDecimal.class;
            }
            return result;
        }

        /**
         * Returns the name of the indicated column.
         * 
         * @param col The column to which the name is returned. 0-based.
         */
        public String getColumnName(int col) {
            return columnNames[col];
        }

        /**
         * Returns the number of rows currently in the table.
         * 
         * @return The number of rows currently in the table.
         */
        public int getRowCount() {
            int result = 0;
            // A null list, which setResults accepts, is shown as zero rows.
            if (results != null) {
                result = results.size();
            }
            return result;
        }

        /**
         * Returns the number of columns currently in the table.
         * 
         * @return The number of columns currently in the table.
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Returns the Object for the indicated cell.
         * 
         * @param row The row. 0-based.
         * @param col The column. 0-based.
         * @return The Object.
         */
        public Object getValueAt(int row, int col) {
            Object result = null;
            if (col == BULSTAT_COLUMN) {
                // The column headed with the bulstat label shows the row's operator value.
                result = results.get(row).getOperator();
            } else if (col == LEDGER_COLUMN) {
                result = results.get(row).isLedgerExport();
            } else if (col == BGN_VALUE_COLUMN) {
                result = results.get(row).getTotalInvAmount();
            } else if (col == REF_PERIOD_COLUMN) {
                // The reference period is shown through the MM/yy formatter.
                result = dateFormatter.format(results.get(row).getRefPeriod());
            }
            return result;
        }

        /**
         * Sets the ledger export flag of the indicated row and updates the "OK" button state.
         * 
         * @param aValue The new Boolean value.
         * @param row The row. 0-based.
         * @param column The column. 0-based.
         */
        public void setValueAt(Object aValue, int row, int column) {
            // Only column 0 is editable, so the value reaching here is the checkbox's Boolean. The
            // row's export flag changes, and OK is re-evaluated before the cell repaints.
            DeclarationResultDTO dto = results.get(row);
            dto.setLedgerExport(((Boolean) aValue));
            checkSelections();
            fireTableCellUpdated(row, column);
        }

        /**
         * Returns whether the indicated cell is editable.
         * 
         * @param row The row. 0-based.
         * @param col The column. 0-based.
         * @return True for the check column, else false.
         */
        public boolean isCellEditable(int row, int col) {
            boolean result = false;
            // Only the checkbox column can be edited. Bulstat, value and period are read-only.
            if (col == LEDGER_COLUMN) {
                result = true;
            }
            return result;
        }

        /**
         * Returns all declarations selected for the ledger export.
         * 
         * @return List of DeclarationResultDTO with all selected declarations.
         */
        public List<DeclarationResultDTO> getSelectedDeclarationExports() {
            // Returns the ticked rows in table order as a new list. buildLedgerXML and
            // doExportLedger read this list.
            List<DeclarationResultDTO> selected = new ArrayList<DeclarationResultDTO>();
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).isLedgerExport()) {
                    selected.add(results.get(i));
                }
            }
            return selected;
        }
    }

    /**
     * Swing components created in initComponents and wired up by the constructor's init methods.
     */
    private JButton cancelButton;
    private JPanel centerPanel;
    private JPanel controlPanel;
    private JLabel fromLabel;
    private JMonthChooser fromMonthChooser;
    private JYearChooser fromYearChooser;
    private JPanel basePanel;
    private JButton okButton;
    private JScrollPane scrollPane;
    private JScrollPane operatorScrollPane;
    private JButton searchButton;
    private JPanel searchPanel;
    private JTable table;
    private JTable operatorTable;
    private JSeparator separator;
    private JLabel toLabel;
    private JMonthChooser toMonthChooser;
    private JYearChooser toYearChooser;
    private JPanel topCenterPanel;
    private JPanel topPanel;
    private JLabel topPositionLabel;
    private JPanel westPanel;

    /**
     * Lays out the content pane. The header is added later at the top. basePanel in the centre
     * holds the operator table on the left, the from/to month and year choosers beside it, the
     * search button below them, and the results table. The OK and Cancel buttons sit at the
     * bottom.
     */
    private void initComponents() {
        basePanel = new JPanel();
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        separator = new JSeparator();
        topPanel = new JPanel();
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
        searchPanel = new JPanel();
        searchButton = new JButton();
        controlPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        // Closing the window disposes it. The window listener added in initActions also routes the
        // close through doCancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        basePanel.setLayout(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 11));
        centerPanel.setLayout(new BorderLayout(0, 11));
        scrollPane.setMinimumSize(new Dimension(300, 100));
        scrollPane.setPreferredSize(new Dimension(400, 150));
        scrollPane.setViewportView(table);
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        centerPanel.add(separator, BorderLayout.SOUTH);
        basePanel.add(centerPanel, BorderLayout.CENTER);
        topPanel.setLayout(new BorderLayout());
        westPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 0));
        westPanel.setLayout(new BorderLayout());
        operatorScrollPane.setMinimumSize(new Dimension(140, 60));
        operatorScrollPane.setPreferredSize(new Dimension(250, 100));
        operatorScrollPane.setViewportView(operatorTable);
        westPanel.add(operatorScrollPane, BorderLayout.CENTER);
        topPanel.add(westPanel, BorderLayout.WEST);
        topCenterPanel.setLayout(new GridBagLayout());
        fromLabel.setDisplayedMnemonic('F');
        fromLabel.setLabelFor(fromMonthChooser);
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
        toLabel.setLabelFor(toMonthChooser);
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
        // topPositionLabel is an empty filler with weight 1 in both directions, so it takes the
        // spare space and keeps the choosers packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        topCenterPanel.add(topPositionLabel, gridBagConstraints);
        topPanel.add(topCenterPanel, BorderLayout.CENTER);
        searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 11));
        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        searchButton.setMnemonic('S');
        searchPanel.add(searchButton);
        topPanel.add(searchPanel, BorderLayout.SOUTH);
        basePanel.add(topPanel, BorderLayout.PAGE_START);
        getContentPane().add(basePanel, BorderLayout.CENTER);
        controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // R is the mnemonic for the export button, whose text is set in initText.
        okButton.setMnemonic('R');
        controlPanel.add(okButton);
        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);
        getContentPane().add(controlPanel, BorderLayout.PAGE_END);
    }
}
