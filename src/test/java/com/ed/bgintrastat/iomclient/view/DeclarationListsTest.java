/*
 * The lists under Tools as MainFrame opens them: the ready declarations (ViewReadyDeclareAction)
 * list the REGULAR generated from a ledger, the declarations with a protocol
 * (ViewInsresDeclarationAction, the same panel) keep only those with an imported INSRES result,
 * and the ledgers (ViewLedgersAction) list the MONTH declarations of the period. Each list is
 * driven as the user does: tick the operator, pick the months, press refresh, read the table.
 * SelectExportLedger asks before its ledger export overwrites an existing file named without .xml.
 * The operator of this class is deleted with all its data at the end.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTable;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * All tests share one operator and one main window; the months are chosen so that no refreshed
 * period contains another test's ledgers.
 */
public class DeclarationListsTest extends DatabaseTestBase {

    /**
     * The same number must come back in the bulstat column of the ready-declarations row.
     */
    private static final String BULSTAT = "500000013";
    private static Integer op;
    /**
     * A single frame is opened once for the class, and every list is reached through its menu
     * items.
     */
    private static MainFrame frame;

    @BeforeClass
    public static void open() throws Exception {
        op = Fixtures.addOperator(mediator, BULSTAT);
        frame = Fixtures.frame(mediator);
    }

    @AfterClass
    public static void close() throws Exception {
        // If opening the frame failed in @BeforeClass, the frame is null here, and only the
        // operator is deleted.
        if (frame != null) {
            Fixtures.dispose(frame);
        }
        Fixtures.deleteOperator(mediator, op, BULSTAT);
    }

    @Test(timeout = 120000)
    public void readyDeclarationsListTheGeneratedRegularOfThePeriod() throws Exception {
        // Month 5 is June, counted from zero, and the ready list is then refreshed for June to
        // June only.
        Integer regular = regular(5, "DISPATCH");

        // Fixtures.refresh opens the panel through the menu item, ticks the operator, picks months
        // 5 to 5 and presses refresh; it returns the table model, which is cast to read its result
        // rows.
        List<DeclarationExportDTO> rows = ((ViewReadyDeclarationPanel.ResultTableModel)
                Fixtures.refresh(frame, frame.viewReadyDeclareMenuItem::doClick, ViewReadyDeclarationPanel.class, op, 5, 5)).getResults();
        assertEquals(1, rows.size());
        DeclarationExportDTO row = rows.get(0);
        assertEquals(regular, row.getId());
        // The row is the regular itself (its id is the regular's id, not the ledger's), with
        // REGULAR as its function.
        assertEquals("REGULAR DISPATCH " + BULSTAT, row.getFunc() + " " + row.getFlow() + " " + row.getBulstat());
    }

    @Test(timeout = 120000)
    public void declarationsWithProtocolListOnlyThoseWithAResult() throws Exception {
        // Only the July regular (month 6) gets a result, while the August one (month 7) does not;
        // refreshing months 6 to 7 must therefore list exactly one row.
        Integer withResult = regular(6, "ARRIVAL");
        regular(7, "ARRIVAL");
        // The declarationId is the regular's id and the reference period is 2026-07, which matches
        // month 6 counted from zero.
        String xml = "<INSRES><Envelope>"
                + "<DateTime><date>2026-12-10</date><time>10:15:00</time></DateTime>"
                + "<Party><partyId>123456789</partyId><partyIdType>1</partyIdType></Party>"
                + "<Declaration><declarationActionCode>1</declarationActionCode>"
                + "<declarationComment>OK</declarationComment><declarationErrorCode></declarationErrorCode>"
                + "<flowCode>A</flowCode><declarationId>" + withResult + "</declarationId>"
                + "<lateIndicator>0</lateIndicator><rTotalNumberLines>1</rTotalNumberLines>"
                + "<rTotalNetMass>2</rTotalNetMass><PSIId>" + BULSTAT + "</PSIId><PSIIdType></PSIIdType>"
                + "<protocolNo>5000013</protocolNo><statusReceived>A</statusReceived>"
                + "<referencePeriod>2026-07</referencePeriod>"
                + "<rTotalStatisticalValue>100</rTotalStatisticalValue><rTotalInvoicedAmount>100</rTotalInvoicedAmount>"
                + "</Declaration></Envelope></INSRES>";
        // The file goes into the test run's temporary folder, which DatabaseTestBase created.
        File file = new File(folder, "lists-insres.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // as MainFrame.ResultsAction imports the file and writes each result
        List<ResultDTO> results = (List<ResultDTO>) mediator.getImportResultsAction().execute(file).getData();
        // The file holds one Declaration element, so exactly one result is expected.
        assertEquals(1, results.size());
        assertTrue(mediator.getWriteResultsAction().execute(results.get(0)).isSuccess());

        List<DeclarationExportDTO> rows = ((ViewReadyDeclarationPanel.ResultTableModel)
                Fixtures.refresh(frame, frame.viewInsresMenuItem::doClick, ViewReadyDeclarationPanel.class, op, 6, 7)).getResults();
        assertEquals(1, rows.size());
        assertEquals(withResult, rows.get(0).getId());
    }

    @Test(timeout = 120000)
    public void ledgersListTheMonthDeclarationsOfThePeriod() throws Exception {
        // Arrival and dispatch ledgers are saved for September (month 8), plus one October arrival
        // (month 9) that lies outside the refreshed period.
        DeclarationDTO arrival = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 8, "ARRIVAL", Fixtures.item(100, "1")));
        DeclarationDTO dispatch = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 8, "DISPATCH", Fixtures.item(200, "2")));
        Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 9, "ARRIVAL", Fixtures.item(300, "3")));

        List<String> rows = new ArrayList<String>();
        for (DeclarationExportDTO row : ((ViewLedgersPanel.ResultTableModel)
                Fixtures.refresh(frame, frame.viewLedgersMenuItem::doClick, ViewLedgersPanel.class, op, 8, 8)).getResults()) {
            // Each row is reduced to id, function, flow and the whole-number invoice total, e.g.
            // "<id> MONTH ARRIVAL 100".
            rows.add(row.getId() + " " + row.getFunc() + " " + row.getFlow() + " " + row.getTotalInvAmount().intValue());
        }
        // The order of the list's rows is not checked, so both lists are sorted by their natural
        // string order before they are compared.
        rows.sort(null);
        List<String> expected = Arrays.asList(arrival.getId() + " MONTH ARRIVAL 100",
                dispatch.getId() + " MONTH DISPATCH 200");
        // Arrays.asList gives a fixed-size list, but sorting only swaps elements, so it can be
        // sorted in place.
        expected.sort(null);
        assertEquals(expected, rows);
    }

    @Test(timeout = 120000)
    public void ledgerExportAsksBeforeOverwritingTheFileNamedWithoutExtension() throws Exception {
        // the dialog opens on the current month of the current year
        Calendar now = Calendar.getInstance();
        // Because the dialog starts on the current month, the dispatch ledger is saved for the
        // current month so that the search finds it.
        Fixtures.saveMonth(mediator, Fixtures.month(op, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                "DISPATCH", Fixtures.item(100, "1")));
        File existing = new File(folder, "ledger-export.xml");
        // The existing file holds "old"; if it is unchanged at the end, the export did not
        // overwrite it.
        Files.write(existing.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // The dialog is displayed without waiting for it to return, so the test can find it and
        // drive it from this thread.
        StartTest.later(() -> new SelectExportLedger(frame).display("DISPATCH"));
        SelectExportLedger dialog = StartTest.find(SelectExportLedger.class);
        try {
            StartTest.onEdt(() -> {
                for (Component c : StartTest.components(dialog)) {
                    if (c instanceof JTable && ((JTable) c).getModel() instanceof OperatorTableModel) {
                        OperatorTableModel model = (OperatorTableModel) ((JTable) c).getModel();
                        for (int i = 0; i < model.getRowCount(); i++) {
                            // Each operator row is ticked only when it belongs to this class's
                            // operator, so every other operator's ledgers stay out of the search.
                            model.setValueAt(op.equals(model.getOperators().get(i).getId()), i, 0);
                        }
                    }
                }
                Fixtures.button(dialog, "SEARCH_ACTION").doClick();
                for (Component c : StartTest.components(dialog)) {
                    // The results table is the JTable whose model is not the operator model; its
                    // single row is the ledger saved above, and it is ticked and selected for
                    // export.
                    if (c instanceof JTable && !(((JTable) c).getModel() instanceof OperatorTableModel)) {
                        assertEquals(1, ((JTable) c).getRowCount());
                        ((JTable) c).setValueAt(Boolean.TRUE, 0, 0);
                        ((JTable) c).setRowSelectionInterval(0, 0);
                    }
                }
                return null;
            });
            // OK is pressed without waiting, because it goes on to open a file chooser and then an
            // overwrite question.
            FutureTask<Object> exporting = StartTest.later(Fixtures.call(Fixtures.button(dialog, "OK_ACTION")));
            // The name is chosen without ".xml", yet it is the file "ledger-export.xml" that
            // already exists whose overwrite is asked about.
            Fixtures.choose(new File(folder, "ledger-export"));
            // Answering NO to the question must leave the existing file as it is.
            assertEquals(text("viewdeclare.invalid.filename"), StartTest.answer(JOptionPane.NO_OPTION).getMessage());
            // The test waits up to 30 seconds for the export to end before it checks the file.
            exporting.get(30, TimeUnit.SECONDS);
            assertEquals("old", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));
        } finally {
            Fixtures.dispose(dialog);
        }
    }

    /** A ledger of the 2026 month with one item and its REGULAR generated; returns the regular's id. */
    private static Integer regular(int month, String flow) {
        // A 2026 ledger of the given flow and month with one item of 100 is saved, and its regular
        // is generated.
        DeclarationDTO ledger = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, month, flow, Fixtures.item(100, "2")));
        assertTrue(mediator.getGenerateRegularAction().execute(ledger.getId()).isSuccess());
        // The id of the generated regular is read from the ledger's export row, through the DAO
        // rather than through an action.
        return new DeclarationDAO().selectExportById(ledger.getId()).getRegularId();
    }
}
