/*
 * Prepares and exports a declaration envelope: the INSTAT XML file that is sent to the revenue
 * agency. The user ticks operators, picks a month range and a flow, and refresh lists the month
 * ledgers of that range with the state of their newest REGULAR or CORRECTIVE declaration
 * (FindDeclarationResultListAction per month, then DeclarationDAO.selectExportById). Export takes
 * the ticked ledgers; where a ledger has no declaration waiting for its results, one is generated
 * first (GenerateRegularAction or GenerateCorrectiveAction). All of them are written as one
 * INSTAT/Envelope file, laid out like the ledger envelopes of SelectExportLedger and
 * ViewDeclarationPanel but with each declaration's own Function, and every exported declaration
 * is recorded through WriteEnvelopeAction. The envelope id recorded is the envelope's creation
 * time in seconds, the same instant as its DateTime, so all rows of one file share it.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.EnvelopesIsdDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.util.TransactionXMLTool;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Acts as the ActionListener for its own refresh and export buttons and for the flow combo box,
 * and actionPerformed tells them apart by action command or by source. The rows live in
 * ResultTableModel.results: doRefresh replaces that list and doExport reads its tick flags. The
 * operators live in OperatorTableModel. initData must run before the panel is used, because it
 * loads the operators and sets the year ranges that setPeriod later widens.
 * setDataFromDeclarationView calls it itself before it selects and loads.
 */
public class ExportEnvelopePanel extends JPanel implements ActionListener {

    /**
     * Action commands of the two toolbar buttons, set in initButton and matched in
     * actionPerformed.
     */
    private static final String REFRESH_ACTION = "REFRESH_ACTION";
    private static final String EXPORT_ACTION = "EXPORT_ACTION";
    /**
     * Flow codes in the same order as the items of flowComboBox, arrivals first and dispatches
     * second, so FLOWS[selectedIndex] turns the combo choice into a flow.
     */
    private static final String[] FLOWS = {"ARRIVAL", "DISPATCH"};

    private MainFrame parent;
    private ResourceBundle bundle;
    private OperatorTableModel operatorModel;
    private ResultTableModel model;
    /**
     * Formats the period column of the table as month and two-digit year.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
    /**
     * Gives the month-and-year part of the default export file name.
     */
    private SimpleDateFormat fileNameFormatter = new SimpleDateFormat("MMyyyy", Locale.getDefault());
    /**
     * Writes the referencePeriod of each Declaration element.
     */
    private SimpleDateFormat exportRefFormatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    /**
     * Together with the next formatter, splits the envelope's creation instant into the date and
     * time children of DateTime.
     */
    private SimpleDateFormat exportCreationDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat exportCreationTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private JXHeaderPanel headerPanel = new JXHeaderPanel();
    private JTable operatorTable = new JTable();
    private JTable table = new JTable();
    private JMonthChooser fromMonthChooser = new JMonthChooser();
    private JYearChooser fromYearChooser = new JYearChooser();
    private JMonthChooser toMonthChooser = new JMonthChooser();
    private JYearChooser toYearChooser = new JYearChooser();
    private JComboBox flowComboBox = new JComboBox();
    private JButton refreshButton = new JButton();
    private JButton exportButton = new JButton();

    /**
     * Same signature as the sibling panels; MainFrame passes null for both actions and the panel
     * does not use them.
     */
    public ExportEnvelopePanel(MainFrame parent, AbstractAction goToDeclAction, AbstractAction createNilDeclarationAction) {
        // The bundle is read first because initComponents and initTable take their labels and
        // column names from it. initTable runs second, so both table models are still null while
        // the components are built.
        this.parent = parent;
        this.bundle = parent.getMediator().getBundle();
        initComponents();
        initTable();
    }

    /**
     * Resets the panel: reloads the operators (a single one is ticked), sets both periods to the
     * current month and clears the results.
     */
    public void initData() {
        // Clearing first means that a failed operator load still leaves an empty result list.
        model.clearData();
        exportButton.setEnabled(false);
        // When the operator load fails, the operator table keeps whatever it held before.
        ModelEvent event = parent.getMediator().getOperatorListAction().execute();
        if (event.isSuccess()) {
            operatorModel.setOperators((List<OperatorResultDTO>) event.getData());
        }
        // With exactly one operator there is nothing to choose, so it is ticked for the user.
        if (operatorModel.getRowCount() == 1) {
            operatorModel.getOperators().get(0).setSelected(Boolean.TRUE);
            operatorModel.dataChanged();
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // In December the next year becomes selectable so that the coming January can be picked.
        // For a current year Y, the choosers span Y-1 to Y in most months and Y-1 to Y+1 in
        // December.
        int endYear = (now.get(Calendar.MONTH) == Calendar.DECEMBER) ? currentYear + 1 : currentYear;
        fromYearChooser.setStartYear(currentYear - 1);
        fromYearChooser.setEndYear(endYear);
        toYearChooser.setStartYear(currentYear - 1);
        toYearChooser.setEndYear(endYear);
        // Both ends of the range start on the current month, which gives a one-month period.
        setPeriod(now.get(Calendar.MONTH), currentYear, now.get(Calendar.MONTH), currentYear);
    }

    /**
     * Opens the panel on one saved ledger (month zero-based): its operator, month and flow are
     * chosen, the list is loaded and its rows are ticked.
     */
    public void initData(int month, int year, String flow, OperatorResultDTO operator) {
        // A single-operator, single-month call. Passing null for declarationIds ticks every row
        // the refresh finds.
        List<Integer> operatorIds = new ArrayList<Integer>();
        operatorIds.add(operator.getId());
        setDataFromDeclarationView(month, year, month, year, operatorIds, null, flow);
    }

    /**
     * Opens the panel on a range (months zero-based), ticks the given operators, loads the list and
     * ticks the rows whose ledger or declaration id is in declarationIds (all rows when null).
     */
    public void setDataFromDeclarationView(int minMonth, int minYear, int maxMonth, int maxYear,
            List operatorIds, List<Integer> declarationIds, String flow) {
        // initData clears the old rows and may tick a lone operator. The loop below then sets each
        // operator's tick from operatorIds alone.
        initData();
        for (OperatorResultDTO o : operatorModel.getOperators()) {
            // operatorIds is checked with contains, so it must hold ids of the type getId returns
            // for a match to be found.
            o.setSelected(Boolean.valueOf(operatorIds.contains(o.getId())));
        }
        operatorModel.dataChanged();
        // A flow other than the two known codes leaves the combo on its current item. A change of
        // index fires actionPerformed, which clears the rows; doRefresh below fills them again.
        if (FLOWS[1].equals(flow)) {
            flowComboBox.setSelectedIndex(1);
        } else if (FLOWS[0].equals(flow)) {
            flowComboBox.setSelectedIndex(0);
        }
        setPeriod(minMonth, minYear, maxMonth, maxYear);
        // If validation fails here (no operator ticked, or the end month before the start month),
        // doRefresh returns after its dialog and the loop below finds no rows.
        doRefresh();
        for (DeclarationExportDTO dto : model.getResults()) {
            // A row is ticked when either its ledger id or the id of its newest declaration is
            // listed, so callers may pass ids of either kind.
            dto.setSelected(declarationIds == null || declarationIds.contains(dto.getId())
                    || (dto.getRegularId() != null && declarationIds.contains(dto.getRegularId())));
        }
        model.dataChanged();
        // Enables export only if at least one row ended up ticked.
        checkSelections();
    }

    /**
     * The year ranges are only ever widened: the start becomes the smaller of minYear and the
     * current start, and the end becomes the larger of maxYear and the current end. Widening comes
     * before setYear so that the requested year lies inside each chooser's range. For example, a
     * chooser spanning Y-1 to Y that is given minYear Y-3 then starts at Y-3.
     */
    private void setPeriod(int minMonth, int minYear, int maxMonth, int maxYear) {
        fromYearChooser.setStartYear(Math.min(minYear, fromYearChooser.getStartYear()));
        toYearChooser.setStartYear(Math.min(minYear, toYearChooser.getStartYear()));
        fromYearChooser.setEndYear(Math.max(maxYear, fromYearChooser.getEndYear()));
        toYearChooser.setEndYear(Math.max(maxYear, toYearChooser.getEndYear()));
        fromYearChooser.setYear(minYear);
        fromMonthChooser.setMonth(minMonth);
        toYearChooser.setYear(maxYear);
        toMonthChooser.setMonth(maxMonth);
    }

    public void actionPerformed(ActionEvent e) {
        if (REFRESH_ACTION.equals(e.getActionCommand())) {
            doRefresh();
        } else if (EXPORT_ACTION.equals(e.getActionCommand())) {
            doExport();
        } else if (e.getSource() == flowComboBox) {
            model.clearData();
            checkSelections();
        }
    }

    /**
     * Checks the input like ViewReadyDeclarationPanel, then lists every MONTH ledger of the ticked
     * operators, month by month, with its regular status and whether that declaration was exported.
     */
    private void doRefresh() {
        // Both validation messages are gathered, separated by a newline, and shown together in one
        // error dialog.
        StringBuffer buffer = new StringBuffer();
        List<OperatorResultDTO> selected = new ArrayList<OperatorResultDTO>();
        for (OperatorResultDTO o : operatorModel.getOperators()) {
            if (Boolean.TRUE.equals(o.getSelected())) {
                selected.add(o);
            }
        }
        if (selected.size() == 0) {
            buffer.append(bundle.getString("readydecl.mandoperator"));
        }
        // The month choosers are zero-based like Calendar. Day 1 makes the two ends compare by
        // month only.
        Date minDate = new GregorianCalendar(fromYearChooser.getYear(), fromMonthChooser.getMonth(), 1).getTime();
        Date maxDate = new GregorianCalendar(toYearChooser.getYear(), toMonthChooser.getMonth(), 1).getTime();
        if (maxDate.before(minDate)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(bundle.getString("readydecl.minbefore"));
        }
        if (buffer.length() > 0) {
            JOptionPane.showMessageDialog(this, buffer.toString(), bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The busy state is set only after validation, so the early return above never leaves it
        // on.
        JXStatusPanel.setBusyState(true);
        String flow = FLOWS[flowComboBox.getSelectedIndex()];
        DeclarationDAO dao = new DeclarationDAO();
        List<DeclarationExportDTO> results = new ArrayList<DeclarationExportDTO>();
        for (OperatorResultDTO operator : selected) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(minDate);
            // The range is inclusive at both ends. November to February queries November,
            // December, January and February, which is four calls for each ticked operator.
            while (!cal.getTime().after(maxDate)) {
                // Each call asks for the MONTH ledgers of one operator, month and flow.
                ModelEvent event = parent.getMediator().getFindDeclarationResultListAction().execute(
                        operator, cal.getTime(), flow, "MONTH");
                if (event.isSuccess()) {
                    for (DeclarationResultDTO month : (List<DeclarationResultDTO>) event.getData()) {
                        // Each ledger found is read again as an export row. A null result is
                        // skipped, so that ledger is missing from the list.
                        DeclarationExportDTO dto = dao.selectExportById(month.getId());
                        if (dto != null) {
                            results.add(dto);
                        }
                    }
                }
                cal.add(Calendar.MONTH, 1);
            }
        }
        // Only rows that have a declaration are checked for an existing envelope, and the check
        // uses the declaration id. A failed check leaves the row's exported flag as it was.
        for (DeclarationExportDTO dto : results) {
            if (dto.isWithRegular()) {
                ModelEvent event = parent.getMediator().getExistsEnvelopeAction().execute(dto.getRegularId());
                if (event.isSuccess()) {
                    dto.setExported((Boolean) event.getData());
                }
            }
        }
        // The model takes this list as it is, and export is enabled again only if some row is
        // ticked.
        model.setResults(results);
        checkSelections();
        JXStatusPanel.setBusyState(false);
        // An empty result is reported both in the status panel and in a dialog.
        if (results.size() == 0) {
            JXStatusPanel.notifyMessage(bundle.getString("readydecl.noresults"));
            JOptionPane.showMessageDialog(null, bundle.getString("readydecl.noresults"),
                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The declaration to generate before export, or null when the ledger's newest REGULAR or
     * CORRECTIVE has no results yet and is exported as it is. Without one a REGULAR is made, as in
     * GoToExportAction; after results a CORRECTIVE follows an accepted (A) or corrective
     * declaration, and a rejected REGULAR is made again, as the buttons of ViewDeclarationPanel allow.
     */
    private String getFuncToGenerate(DeclarationExportDTO dto) {
        // The cases in order: no declaration yet gives REGULAR, and a declaration without results
        // gives null. With results, a corrective declaration or status A gives CORRECTIVE, and any
        // other status on a regular declaration gives REGULAR. For example, a regular declaration
        // whose results carry any status but A is made again as REGULAR.
        if (!dto.isWithRegular()) {
            return "REGULAR";
        } else if (!dto.isWithInsres()) {
            return null;
        }
        return (dto.isWithCorrective() || "A".equals(dto.getStatusReceived())) ? "CORRECTIVE" : "REGULAR";
    }

    private void doExport() {
        List<DeclarationExportDTO> selected = new ArrayList<DeclarationExportDTO>();
        boolean generate = false;
        // Rows are exported in list order, the order doRefresh built: operator by operator, then
        // month by month.
        for (DeclarationExportDTO dto : model.getResults()) {
            if (dto.isSelected()) {
                selected.add(dto);
                // One flag is enough, because the user is asked once, before any file dialog,
                // whether declarations may be generated.
                generate = generate || getFuncToGenerate(dto) != null;
            }
        }
        if (generate && JOptionPane.showConfirmDialog(this, bundle.getString("question.generate.declaration"),
                bundle.getString("common.question"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        // The chooser opens in the env.path directory taken from the settings.
        fc.setCurrentDirectory(new File(parent.getMediator().getSettings().getString("env.path")));
        // The default name follows the first ticked row. The export button is enabled only while
        // checkSelections finds a tick, so selected is not empty here.
        fc.setSelectedFile(new File(getDefaultExportFileName(fc.getCurrentDirectory().toString(), selected.get(0))));
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        // A name that does not end in .xml, in any case, gets the extension appended, so out
        // becomes out.xml.
        if (!file.getName().toLowerCase().endsWith(".xml")) {
            file = new File(file.getPath() + ".xml");
        }
        // An existing file is overwritten only after the user confirms. Declining ends the export
        // before anything is generated.
        if (file.exists() && JOptionPane.showConfirmDialog(null, bundle.getString("viewdeclare.invalid.filename"),
                bundle.getString("common.question"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        JXStatusPanel.setBusyState(true);
        boolean error = false;
        List<DeclarationDTO> declarations = new ArrayList<DeclarationDTO>();
        DeclarationDAO dao = new DeclarationDAO();
        for (DeclarationExportDTO dto : selected) {
            // Computed again for each row from the row read at refresh, so the choice matches what
            // the confirmation question counted.
            String func = getFuncToGenerate(dto);
            if (func != null) {
                // Both actions take the ledger id. Afterwards the row is read again so that its
                // declaration fields point at the newly generated declaration.
                ModelEvent event = func.equals("REGULAR")
                        ? parent.getMediator().getGenerateRegularAction().execute(dto.getId())
                        : parent.getMediator().getGenerateCorrectiveAction().execute(dto.getId());
                // the new declaration is the ledger's newest one now
                dto = event.isSuccess() ? dao.selectExportById(dto.getId()) : null;
            }
            // Three cases stop the loop with error set: a row still without a declaration, a
            // failed generation (dto is null) or a failed read. In each case no file is written
            // and no envelope is recorded.
            ModelEvent event = (dto != null && dto.isWithRegular())
                    ? parent.getMediator().getFindDeclarationAction().execute(dto.getRegularId()) : null;
            if (event == null || !event.isSuccess()) {
                error = true;
                break;
            }
            declarations.add((DeclarationDTO) event.getData());
        }
        if (!error) {
            // One instant serves the DateTime element and every envelope id and creation date, so
            // all rows of this file agree.
            Date date = new Date();
            // The file is written before any envelope is recorded. The recording loop stops at the
            // first failed write.
            error = !writeXML(buildEnvelopeXML(declarations, date), file);
            for (int i = 0; !error && i < declarations.size(); i++) {
                EnvelopesIsdDTO env = new EnvelopesIsdDTO();
                // Milliseconds divided by 1000 and truncated, so 1700000000999 ms gives the id
                // 1700000000.
                env.setEnvId((int) (date.getTime() / 1000));
                env.setCreationDate(date);
                env.setDeclarationId(declarations.get(i).getId());
                error = !parent.getMediator().getWriteEnvelopeAction().execute(env).isSuccess();
            }
        }
        JXStatusPanel.setBusyState(false);
        if (!error) {
            JXStatusPanel.notifyMessage(bundle.getString("envelope.exportok"));
            JOptionPane.showMessageDialog(null, bundle.getString("envelope.exportok"),
                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
                    bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
        }
        // Refreshing after success or failure shows newly generated declarations and updated
        // exported flags. A cancelled dialog returns earlier and skips it.
        doRefresh();
    }

    /**
     * Directory, then bulstat (or "foreigner"), vtr_vnos or vtr_iznos and the ledger's MMyyyy, e.g.
     * D/123_vtr_vnos_032024.xml.
     */
    private String getDefaultExportFileName(String dir, DeclarationExportDTO dto) {
        // A null bulstat falls back to the literal foreigner, and any flow other than ARRIVAL
        // takes the _vtr_iznos_ part.
        return dir + File.separator + ((dto.getBulstat() != null) ? dto.getBulstat() : "foreigner")
                + ("ARRIVAL".equals(dto.getFlow()) ? "_vtr_vnos_" : "_vtr_iznos_")
                + fileNameFormatter.format(dto.getRefPeriod()) + ".xml";
    }

    private boolean writeXML(Document doc, File file) {
        // Returns false when opening, writing or closing fails, and each failure is logged with
        // its message. The stream is closed in finally, even after a write error.
        boolean success = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            new XMLOutputter().output(doc, fos);
        } catch (IOException e) {
            success = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    success = false;
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Creates the child, sets its text (null for container elements) and appends it. It returns
     * the child so that callers can nest further elements under it.
     */
    private static Element add(Element parent, String name, String text) {
        Element element = new Element(name);
        element.setText(text);
        parent.addContent(element);
        return element;
    }

    /**
     * INSTAT/Envelope: DateTime, the Party of the default operator (when it can be read), one
     * Declaration per declaration with its items, and numberOfDeclarations.
     */
    private Document buildEnvelopeXML(List<DeclarationDTO> declarations, Date date) {
        // Children are appended in the order of the envelope's layout: DateTime, then the optional
        // Party, then each Declaration, with numberOfDeclarations last.
        Element root = new Element("INSTAT");
        Element envelope = add(root, "Envelope", null);
        Element dateTime = add(envelope, "DateTime", null);
        add(dateTime, "date", exportCreationDateFormatter.format(date));
        add(dateTime, "time", exportCreationTimeFormatter.format(date));
        // The Party comes from the default operator read in READ_MODE. When that read fails, the
        // envelope has no Party element at all.
        ModelEvent event = parent.getMediator().getModifyOperatorAction().execute("READ_MODE", Constants.DEFAULT_OPERATOR_ID);
        if (event.isSuccess()) {
            OperatorDTO o = (OperatorDTO) event.getData();
            Element party = add(envelope, "Party", null);
            add(party, "partyId", o.getBulstat());
            // Only the first character of the code type is written.
            add(party, "partyIdType", o.getCodeType().substring(0, 1));
            Element address = add(party, "Address", null);
            add(address, "streetNumber", o.getAddress());
            add(address, "city", o.getCity());
            add(address, "postalCode", o.getPostCode());
            add(address, "phoneNumber", o.getPhone());
            add(address, "faxNumber", o.getFax());
            Element contact = add(party, "ContactPerson", null);
            // The contact's first and last names are joined with one space.
            add(contact, "contactPersonName", o.getContactFirstname() + " " + o.getContactLastname());
            Element contactAddress = add(contact, "ContactPersonAddress", null);
            add(contactAddress, "contactStreetNumber", o.getAddress());
            add(contactAddress, "contactCity", o.getCity());
            add(contactAddress, "contactPostalCode", o.getPostCode());
            add(contactAddress, "phoneNumber", o.getContactPhone());
            add(contactAddress, "mobilePhoneNumber", o.getContactMobilePhone());
            add(contactAddress, "e-mail", o.getContactEmail());
        }
        for (DeclarationDTO d : declarations) {
            // When the identifier lookup for the declaring operator fails, this freshly created
            // OperatorIdentifierDTO is used as it is.
            OperatorIdentifierDTO oper = new OperatorIdentifierDTO();
            event = parent.getMediator().getFindOperatorIdentifierAction().execute(d.getIsdCreatedForISOId());
            if (event.isSuccess()) {
                oper = (OperatorIdentifierDTO) event.getData();
            }
            Element declaration = add(envelope, "Declaration", null);
            // declarationId, Function and flowCode come from each declaration itself, so one
            // envelope can mix regular and corrective declarations.
            add(declaration, "declarationId", d.getId().toString());
            add(declaration, "referencePeriod", exportRefFormatter.format(d.getRefPeriod()));
            add(declaration, "PSIId", oper.getBulstat());
            add(declaration, "PSIIdType", oper.getCodeType().substring(0, 1));
            add(declaration, "Function", d.getFunc());
            // The first letter, upper-cased, is the flow code: ARRIVAL gives A and DISPATCH gives
            // D.
            add(declaration, "flowCode", d.getFlow().substring(0, 1).toUpperCase());
            add(declaration, "currencyCode", d.getCurrencyCode());
            add(declaration, "totalNetMass", d.getTotalNetMass().toString());
            add(declaration, "totalInvoicedAmount", d.getTotalInvAmount().toString());
            add(declaration, "totalStatisticalValue", d.getTotalStatValue().toString());
            // The total counts every transaction, new-edit rows included, while the item numbers
            // below skip them.
            add(declaration, "totalNumberDetailedLines", String.valueOf(d.getTransactions().size()));
            // new-edit rows keep the number of the old row they replace
            int count = 0;
            for (TransactionViewDTO t : d.getTransactions()) {
                if (!t.isNewEditState()) {
                    count++;
                }
                // TransactionXMLTool builds each item element in the INSTAT layout, and it is
                // appended under this Declaration.
                declaration.addContent(TransactionXMLTool.build(t, count, "INSTAT"));
            }
        }
        add(envelope, "numberOfDeclarations", String.valueOf(declarations.size()));
        return new Document(root);
    }

    /**
     * Export is enabled when any row is ticked. This runs after each change to the rows or the
     * ticks.
     */
    private void checkSelections() {
        boolean found = false;
        for (DeclarationExportDTO dto : model.getResults()) {
            found = found || dto.isSelected();
        }
        exportButton.setEnabled(found);
    }

    private void initTable() {
        // Column 0 of the operator table holds the tick box and is fixed at 24 pixels.
        operatorModel = new OperatorTableModel(new String[]{" ", bundle.getString("readydecl.bulstat")}, parent);
        operatorTable.setModel(operatorModel);
        operatorTable.setDefaultRenderer(String.class, new TipRenderer());
        operatorTable.addMouseListener(new SelectPopupMenu(operatorModel, bundle));
        TableColumn col = operatorTable.getColumnModel().getColumn(0);
        col.setPreferredWidth(24);
        col.setMaxWidth(24);

        model = new ResultTableModel();
        table.setModel(model);
        // String columns get the shading of HighlightRenderer.
        table.setDefaultRenderer(String.class, new HighlightRenderer());
        // the operator label and the protocol text are long, and HighlightRenderer wraps them
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(new DefaultTableCellRenderer());
        col = table.getColumnModel().getColumn(0);
        col.setPreferredWidth(24);
        col.setMaxWidth(24);
        // The value columns report BigDecimal as their class, so the String renderer does not
        // reach them and each gets an integer renderer instead.
        table.getColumnModel().getColumn(ResultTableModel.VALUE_COLUMN).setCellRenderer(
                new IntegerNumberCellEditorPanel().getPlainIntegerRenderer());
        table.getColumnModel().getColumn(ResultTableModel.STAT_VALUE_COLUMN).setCellRenderer(
                new IntegerNumberCellEditorPanel().getPlainIntegerRenderer());
    }

    /**
     * Header, operator table and period/flow choosers on top, then the toolbar and the ledger table,
     * laid out like ViewReadyDeclarationPanel.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        headerPanel.setTitle(bundle.getString("envelope.title"));
        headerPanel.setTip(bundle.getString("envelope.tip"));
        headerPanel.setMassage(bundle.getString("attention.data.bgn.euro"));
        add(headerPanel, BorderLayout.NORTH);

        JScrollPane operatorScrollPane = new JScrollPane(operatorTable);
        operatorScrollPane.setPreferredSize(new Dimension(350, 100));
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));
        westPanel.add(operatorScrollPane, BorderLayout.CENTER);

        flowComboBox.addItem(bundle.getString("frame.arrivals"));
        flowComboBox.addItem(bundle.getString("frame.dispatches"));
        fromYearChooser.setPreferredSize(new Dimension(60, 20));
        toYearChooser.setPreferredSize(new Dimension(60, 20));
        JPanel periodPanel = new JPanel(new GridLayout(3, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(bundle.getString("readydecl.from")));
        row.add(fromMonthChooser);
        row.add(fromYearChooser);
        periodPanel.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(bundle.getString("readydecl.to")));
        row.add(toMonthChooser);
        row.add(toYearChooser);
        periodPanel.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(bundle.getString("readydecl.flow") + ":"));
        row.add(flowComboBox);
        periodPanel.add(row);
        JPanel topCenterPanel = new JPanel(new BorderLayout());
        topCenterPanel.add(periodPanel, BorderLayout.NORTH);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(westPanel, BorderLayout.WEST);
        topPanel.add(topCenterPanel, BorderLayout.CENTER);
        topPanel.add(new JToolBar.Separator(), BorderLayout.SOUTH);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        initButton(toolBar, refreshButton, "arrow_refresh.png", "common.refresh", REFRESH_ACTION);
        initButton(toolBar, exportButton, "disk.png", "envelope.export", EXPORT_ACTION);
        // Registered after the two items are added, so filling the combo does not call
        // actionPerformed while model is still null.
        flowComboBox.addActionListener(this);

        JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
        centerPanel.add(toolBar, BorderLayout.PAGE_START);
        centerPanel.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel basePanel = new JPanel(new BorderLayout());
        basePanel.add(topPanel, BorderLayout.NORTH);
        basePanel.add(centerPanel, BorderLayout.CENTER);
        add(basePanel, BorderLayout.CENTER);
    }

    private void initButton(JToolBar toolBar, JButton button, String icon, String key, String command) {
        // Icons are loaded from the img package on the classpath.
        button.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/" + icon)));
        button.setText(bundle.getString(key));
        button.setToolTipText(bundle.getString(key));
        button.setFocusable(false);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setActionCommand(command);
        button.addActionListener(this);
        toolBar.add(button);
    }

    /**
     * One row per month ledger; only the tick column is editable.
     */
    class ResultTableModel extends DefaultTableModel {

        /**
         * Column indexes shared by getColumnClass, getValueAt and initTable. Changing the column
         * order means changing all three.
         */
        static final int SELECT_COLUMN = 0;
        static final int VALUE_COLUMN = 5;
        static final int STAT_VALUE_COLUMN = 6;
        private String[] columnNames = {" ", bundle.getString("readydecl.bulstat"),
            bundle.getString("readydecl.period"), bundle.getString("readydecl.func"),
            bundle.getString("readydecl.protocol"), bundle.getString("readydecl.value"),
            bundle.getString("readydecl.statvalue"), bundle.getString("readydecl.lines"),
            bundle.getString("envelope.exported")};
        /**
         * Held by reference: doExport and setDataFromDeclarationView change the ticks on these
         * objects and then call dataChanged.
         */
        private List<DeclarationExportDTO> results = new ArrayList<DeclarationExportDTO>();

        public List<DeclarationExportDTO> getResults() {
            return results;
        }

        public void setResults(List<DeclarationExportDTO> results) {
            this.results = results;
            fireTableDataChanged();
        }

        public void clearData() {
            results = new ArrayList<DeclarationExportDTO>();
            fireTableDataChanged();
        }

        public void dataChanged() {
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            // A null list counts as no rows.
            return (results == null) ? 0 : results.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Class getColumnClass(int col) {
            if (col == SELECT_COLUMN) {
                return Boolean.class;
            }
            return (col == VALUE_COLUMN || col == STAT_VALUE_COLUMN) ? BigDecimal.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == SELECT_COLUMN;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Only column 0 is editable, so the value is the Boolean tick. checkSelections then
            // updates the export button.
            results.get(row).setSelected((Boolean) value);
            fireTableCellUpdated(row, col);
            checkSelections();
        }

        @Override
        public Object getValueAt(int row, int col) {
            DeclarationExportDTO dto = results.get(row);
            switch (col) {
                case SELECT_COLUMN:
                    return Boolean.valueOf(dto.isSelected());
                case 1:
                    // Column 1 shows the operator label, and column 2 shows the period as MM/yy.
                    return dto.getOperator();
                case 2:
                    return dateFormatter.format(dto.getRefPeriod());
                case 3:
                    // Shows no declaration, corrective or regular, depending on the row's flags.
                    return !dto.isWithRegular() ? bundle.getString("envelope.nodeclaration")
                            : bundle.getString(dto.isWithCorrective() ? "envelope.corrective" : "envelope.regular");
                case 4:
                    // Shows the status of the received results, or a no-result text when none have
                    // arrived.
                    return dto.isWithInsres()
                            ? bundle.getString("readydecl.protocol.status") + " " + dto.getStatusReceived()
                            : bundle.getString("readydecl.protocol.noresult");
                case VALUE_COLUMN:
                    return dto.getTotalInvAmount();
                case STAT_VALUE_COLUMN:
                    return dto.getTotalStatAmount();
                case 7:
                    return dto.getTotalNumLines();
                // Column 8, the last, says whether an envelope exists for the declaration.
                default:
                    return bundle.getString(dto.isExported() ? "common.yes" : "common.no");
            }
        }
    }
}
