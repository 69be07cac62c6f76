/*
 * The monthly declaration: saving it with items and reading it back, saving it again after the
 * rows were edited, deleted and added, the duplicate-period check, importing an INSRES results
 * file for it as MainFrame.ResultsAction does and showing its item problems as ResultsPanel does,
 * exporting its items to an INTRANS file and importing them back as TransactionPanel does, the
 * nil button of a new month, and the corrective generated after an accepted regular. Every test
 * uses its own period of an operator of this class, deleted with all its data at the end.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.TransactionXMLTool;
import com.ed.bgintrastat.iomclient.view.action.ImportResultsAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeclarationTest extends DatabaseTestBase {

    private static Integer op;
    private static MainFrame frame;

    @BeforeClass
    public static void addOperator() {
        op = Fixtures.addOperator(mediator, "400000011");
    }

    @AfterClass
    public static void deleteOperator() throws Exception {
        if (frame != null) {
            StartTest.onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
        Fixtures.deleteOperator(mediator, op, "400000011");
    }

    @Test
    public void monthWithItemsIsSavedAndReadBack() {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 1, "ARRIVAL",
                Fixtures.item(100, "2.5"), Fixtures.item(250, "4")));

        DeclarationDTO read = (DeclarationDTO) mediator.getFindDeclarationAction().execute(month.getId()).getData();
        assertEquals("MONTH", read.getFunc());
        assertEquals("ARRIVAL", read.getFlow());
        assertEquals(new GregorianCalendar(2026, 1, 1).getTime(), read.getRefPeriod());
        assertEquals(0, new BigDecimal(350).compareTo(read.getTotalInvAmount()));
        assertEquals(Integer.valueOf(2), read.getTotalNumLines());

        List<TransactionViewDTO> rows = items(month.getId());
        assertEquals(2, rows.size());
        TransactionViewDTO second = rows.get(1);
        assertEquals("84713000", second.getCommodityCode().getCode());
        assertEquals("DE", second.getCountryOfDispatch().getCode());
        assertEquals(Integer.valueOf(250), second.getValueBGN());
        assertEquals(0, new BigDecimal("4").compareTo(second.getNetMass()));
        assertEquals(0, new BigDecimal("3").compareTo(second.getSuppleUnit()));
    }

    @Test
    public void secondSaveAppliesEditDeleteAndNewRows() {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 2, "ARRIVAL",
                Fixtures.item(100, "1"), Fixtures.item(200, "2")));
        // as TransactionPanel.doSave, doEdit, doDelete and doAdd leave the rows
        List<TransactionViewDTO> rows = month.getTransactions();
        rows.forEach(t -> t.setState(TransactionViewDTO.State.EXISTS));
        TransactionViewDTO edited = rows.get(0).copy();
        edited.setState(TransactionViewDTO.State.NEW_EDIT);
        edited.setValueBGN(150);
        rows.get(0).setState(TransactionViewDTO.State.OLD_EDIT);
        rows.add(1, edited);
        rows.get(2).setState(TransactionViewDTO.State.DELETED);
        rows.add(Fixtures.item(300, "3"));

        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_UPDATE_MODE", month).isSuccess());
        List<TransactionViewDTO> read = items(month.getId());
        assertEquals(2, read.size());
        assertEquals(Integer.valueOf(150), read.get(0).getValueBGN());
        assertEquals(Integer.valueOf(300), read.get(1).getValueBGN());
    }

    @Test
    public void secondMonthOfSamePeriodAndFlowIsFound() {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 4, "DISPATCH", Fixtures.item(10, "1")));
        ModelEvent event = mediator.getExistsDeclarationAction().execute(op, month.getRefPeriod(), "DISPATCH");
        assertTrue(event.isSuccess());
        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) event.getData();
        assertEquals(month.getId(), found.get(0).getId());
        // editing a ledger never declared asks for the envelope of its missing regular
        assertEquals(Boolean.FALSE, mediator.getExistsEnvelopeAction().execute(found.get(0).getRegularId()).getData());

        assertNull(mediator.getExistsDeclarationAction().execute(op, month.getRefPeriod(), "ARRIVAL").getData());
        assertNull(mediator.getExistsDeclarationAction().execute(op, new GregorianCalendar(2026, 5, 1).getTime(), "DISPATCH").getData());
    }

    @Test
    public void resultsFileIsImportedForSavedDeclarationOnce() throws IOException {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 6, "DISPATCH", Fixtures.item(500, "5")));
        File file = insres("results.xml", month.getId(), "D", "2026-07", "A", "7001");

        ModelEvent event = mediator.getImportResultsAction().execute(file);
        assertTrue(event.isSuccess());
        List<ResultDTO> results = (List<ResultDTO>) event.getData();
        assertEquals(1, results.size());
        for (ResultDTO r : results) {
            assertTrue(mediator.getWriteResultsAction().execute(r).isSuccess());
        }

        OperatorResultDTO operator = new OperatorResultDTO();
        operator.setId(op);
        event = mediator.getFindInsresResultListAction().execute(Arrays.asList(operator),
                month.getRefPeriod(), month.getRefPeriod());
        ResultDTO stored = ((List<ResultDTO>) event.getData()).get(0);
        assertEquals(month.getId(), stored.getDeclaration().getId());
        assertEquals("A", stored.getDeclaration().getStatus());
        assertEquals("7001", stored.getDeclaration().getProtocolNumber());
        // ResultsPanel.doView: the declaration's comment first, then the item problems
        List<TransactionErrorDTO> problems = (List<TransactionErrorDTO>)
                mediator.getFindInsresTransactionForInsresAction().execute(stored.getId()).getData();
        assertEquals(2, problems.size());
        assertEquals("Приета", problems.get(0).getComment());
        TransactionErrorDTO item = problems.get(1);
        assertEquals("1 12 W Проверете масата",
                item.getNumber() + " " + item.getCode() + " " + item.getType() + " " + item.getComment());

        // the same protocol again is skipped: MainFrame then says insres.protocol.exists
        event = mediator.getImportResultsAction().execute(file);
        assertTrue(event.isSuccess());
        assertTrue(((List<?>) event.getData()).isEmpty());
    }

    @Test
    public void resultsFileNotMatchingTheDeclarationOrWithBadStatusIsRefused() throws IOException {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 8, "ARRIVAL", Fixtures.item(50, "1")));
        assertTrue(mediator.getImportResultsAction().execute(
                insres("period.xml", month.getId(), "A", "2026-10", "A", "7002")).isSevere());
        ModelEvent event = mediator.getImportResultsAction().execute(
                insres("status.xml", month.getId(), "A", "2026-09", "X", "7003"));
        assertTrue(event.isSevere());
        assertEquals(ImportResultsAction.INVALID_STATUS_ERROR, event.getData());
    }

    @Test(timeout = 120000)
    public void itemsExportedToIntransAreImportedBackForTheLedgerYear() throws Exception {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 9, "ARRIVAL",
                Fixtures.item(100, "2.5"), Fixtures.item(250, "4")));
        // TransactionPanel.buildExportTransXML and doExportTransactions
        List<TransactionViewDTO> exported = items(month.getId());
        Element root = new Element("INTRANS");
        for (int j = 0; j < exported.size(); j++) {
            root.addContent(TransactionXMLTool.build(exported.get(j), j + 1, "INTRANS"));
        }
        File file = new File(folder, "intrans.xml");
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLOutputter().output(new Document(root), out);
        }

        // TransactionPanel.doImport into a new ledger of that year, whose terms editor lists that
        // year's terms; the rows come in as NEW and are saved with it
        List<?> read = new SAXBuilder().build(file).getRootElement().getChildren();
        List<DeliveryTermDTO> terms = (List<DeliveryTermDTO>) mediator.getDeliveryTermListAction().execute(2026).getData();
        TransactionViewDTO[] imported = new TransactionViewDTO[read.size()];
        for (int i = 0; i < imported.length; i++) {
            imported[i] = TransactionXMLTool.read(frame(), (Element) read.get(i), 2026);
            imported[i].setState(TransactionViewDTO.State.NEW);
            DeliveryTermDTO listed = null;
            for (DeliveryTermDTO term : terms) {
                if (term.getId().equals(exported.get(i).getTermsOfDelivery().getId())) {
                    listed = term;
                }
            }
            assertEquals(listed, imported[i].getTermsOfDelivery());
        }
        List<TransactionViewDTO> saved = items(Fixtures.saveMonth(mediator,
                Fixtures.month(op, 2026, 11, "ARRIVAL", imported)).getId());
        assertEquals(2, saved.size());
        for (int i = 0; i < saved.size(); i++) {
            assertTrue(exported.get(i).dataEquals(saved.get(i)));
        }
    }

    @Test(timeout = 120000)
    public void nilButtonOfANewMonthStoresAnEmptyLedger() throws Exception {
        final MainFrame main = frame();
        // MainFrame.DispatchAction, then the user picks operator and period and presses nil
        StartTest.onEdt(() -> {
            main.executeDispatchAction();
            NewMonthPanel panel = null;
            for (Component c : StartTest.components(main)) {
                if (c instanceof NewMonthPanel) {
                    panel = (NewMonthPanel) c;
                }
            }
            for (Component c : StartTest.components(panel.getHeaderPanel())) {
                if (c instanceof JMonthChooser) {
                    ((JMonthChooser) c).setMonth(10);
                } else if (c instanceof JYearChooser) {
                    ((JYearChooser) c).setYear(2026);
                } else if (c instanceof JComboBox) {
                    JComboBox box = (JComboBox) c;
                    for (int i = 0; i < box.getItemCount(); i++) {
                        if (box.getItemAt(i) instanceof OperatorResultDTO
                                && op.equals(((OperatorResultDTO) box.getItemAt(i)).getId())) {
                            box.setSelectedIndex(i);
                        }
                    }
                }
            }
            panel.getTransactionPanel().getNilButton().doClick();
            return null;
        });

        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) mediator.getExistsDeclarationAction()
                .execute(op, new GregorianCalendar(2026, 10, 1).getTime(), "DISPATCH").getData();
        assertEquals(1, found.size());
        DeclarationDTO nil = (DeclarationDTO) mediator.getFindDeclarationAction().execute(found.get(0).getId()).getData();
        assertEquals("MONTH", nil.getFunc());
        assertEquals(Integer.valueOf(0), nil.getTotalNumLines());
        assertEquals(0, BigDecimal.ZERO.compareTo(nil.getTotalInvAmount()));
        assertEquals(0, BigDecimal.ZERO.compareTo(nil.getTotalStatValue()));
        assertTrue(nil.getTransactions().isEmpty());
        for (Component c : StartTest.components(main)) {
            if (c instanceof ExportEnvelopePanel) {
                assertTrue(c.isVisible());
            }
        }
    }

    @Test
    public void correctiveAfterAcceptedRegularHoldsTheEditedItemsWithTheirStates() throws IOException {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 3, "DISPATCH",
                Fixtures.item(100, "1"), Fixtures.item(200, "2")));
        assertTrue(mediator.getGenerateRegularAction().execute(month.getId()).isSuccess());
        Integer regularId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();
        ModelEvent event = mediator.getImportResultsAction().execute(
                insres("accepted.xml", regularId, "D", "2026-04", "A", "7004"));
        for (ResultDTO r : (List<ResultDTO>) event.getData()) {
            assertTrue(mediator.getWriteResultsAction().execute(r).isSuccess());
        }

        // the ledger edited as TransactionPanel.doEdit, doDelete and doAdd leave it, then saved
        month = (DeclarationDTO) mediator.getFindDeclarationAction().execute(month.getId()).getData();
        List<TransactionViewDTO> rows = month.getTransactions();
        TransactionViewDTO edited = rows.get(0).copy();
        edited.setState(TransactionViewDTO.State.NEW_EDIT);
        edited.setValueBGN(150);
        rows.get(0).setState(TransactionViewDTO.State.OLD_EDIT);
        rows.add(1, edited);
        rows.get(2).setState(TransactionViewDTO.State.DELETED);
        rows.add(Fixtures.item(300, "3"));
        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_UPDATE_MODE", month).isSuccess());

        assertTrue(mediator.getGenerateCorrectiveAction().execute(month.getId()).isSuccess());
        Integer correctiveId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();
        DeclarationDTO corrective = (DeclarationDTO) mediator.getFindDeclarationAction().execute(correctiveId).getData();
        assertEquals("CORRECTIVE", corrective.getFunc());
        List<String> items = new ArrayList<String>();
        for (TransactionViewDTO t : corrective.getTransactions()) {
            items.add(t.getExportState() + " " + t.getValueBGN());
        }
        assertEquals("[EDITED-OLD 100, EDITED-NEW 150, DELETED 200, NEW 300]", items.toString());
        assertEquals(0, new BigDecimal(150).compareTo(corrective.getTotalInvAmount()));
    }

    /** The main window after sign-in, opened as ExportEnvelopeTest opens it. */
    private static MainFrame frame() throws Exception {
        if (frame == null) {
            FutureTask<MainFrame> task = StartTest.later(() -> new MainFrame(mediator));
            StartTest.submit(StartTest.find(LoginDialog.class), "admin", "admin");
            frame = task.get(30, TimeUnit.SECONDS);
        }
        return frame;
    }

    private List<TransactionViewDTO> items(Integer declarationId) {
        return (List<TransactionViewDTO>) mediator.getFindTransactionsForDeclarationAction().execute(declarationId).getData();
    }

    /** A results file of resources.md 7.3 with one declaration and one item error. */
    private File insres(String name, Integer id, String flow, String period, String status, String protocol)
            throws IOException {
        String xml = "<INSRES><Envelope>"
                + "<DateTime><date>2026-11-10</date><time>10:15:00</time></DateTime>"
                + "<Party><partyId>123456789</partyId><partyIdType>1</partyIdType></Party>"
                + "<Declaration><declarationActionCode>1</declarationActionCode>"
                + "<declarationComment>Приета</declarationComment><declarationErrorCode></declarationErrorCode>"
                + "<flowCode>" + flow + "</flowCode><declarationId>" + id + "</declarationId>"
                + "<lateIndicator>0</lateIndicator><rTotalNumberLines>1</rTotalNumberLines>"
                + "<rTotalNetMass>5</rTotalNetMass><PSIId>123456789</PSIId><PSIIdType></PSIIdType>"
                + "<protocolNo>" + protocol + "</protocolNo><statusReceived>" + status + "</statusReceived>"
                + "<referencePeriod>" + period + "</referencePeriod>"
                + "<rTotalStatisticalValue>500</rTotalStatisticalValue><rTotalInvoicedAmount>500</rTotalInvoicedAmount>"
                + "<Item><itemNumber>1</itemNumber><itemErrorCode>12</itemErrorCode>"
                + "<itemErrorType>W</itemErrorType><itemComment>Проверете масата</itemComment></Item>"
                + "</Declaration></Envelope></INSRES>";
        File file = new File(folder, name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
