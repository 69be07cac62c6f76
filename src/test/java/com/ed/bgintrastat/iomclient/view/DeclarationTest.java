/*
 * The monthly declaration: saving it with items and reading it back, saving it again after the
 * rows were edited, deleted and added, the duplicate-period check, importing an INSRES results
 * file for it as MainFrame.ResultsAction does and showing its item problems as ResultsPanel does,
 * and the corrective generated after an accepted regular. Through MainFrame's new-ledger menu
 * actions and TransactionPanel's buttons: an item typed into a new arrivals ledger, whose export
 * button stays off until it is saved, saved, exported to an INTRANS file and imported
 * into another new ledger with the ids of that year; the partner-country column offering only the
 * year's partner countries while the origin column offers all; the nil button of a new
 * month. Every test uses its own period of an operator of this class, deleted with all its data
 * at the end; the class shares one main window.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.action.ImportResultsAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultCellEditor;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests pick distinct months or years for the same operator, since the duplicate-period check and
 * lookups find ledgers by operator, period and flow.
 */
public class DeclarationTest extends DatabaseTestBase {

    private static Integer op;
    /**
     * One main window is shared, and each GUI test reopens the screen it needs through that
     * window's menu actions.
     */
    private static MainFrame frame;

    @BeforeClass
    public static void addOperator() throws Exception {
        // The same bulstat is written into an INSRES file later, so that the imported result
        // counts as sent by this operator.
        op = Fixtures.addOperator(mediator, "400000011");
        frame = Fixtures.frame(mediator);
    }

    @AfterClass
    public static void deleteOperator() throws Exception {
        // The frame is null if opening it failed in @BeforeClass; the operator is deleted either
        // way.
        if (frame != null) {
            Fixtures.dispose(frame);
        }
        Fixtures.deleteOperator(mediator, op, "400000011");
    }

    @Test
    public void monthWithItemsIsSavedAndReadBack() {
        // Month 1 is February, counted from zero; the two items of 100 and 250 give a total of 350
        // over two lines.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 1, "ARRIVAL",
                Fixtures.item(100, "2.5"), Fixtures.item(250, "4")));

        DeclarationDTO read = (DeclarationDTO) mediator.getFindDeclarationAction().execute(month.getId()).getData();
        assertEquals("MONTH", read.getFunc());
        assertEquals("ARRIVAL", read.getFlow());
        // The reference period is the first day of the month, 1 February 2026, as a Date.
        assertEquals(new GregorianCalendar(2026, 1, 1).getTime(), read.getRefPeriod());
        // compareTo is used because BigDecimal.equals also compares scale, so 350 and 350.00 would
        // not be equal.
        assertEquals(0, new BigDecimal(350).compareTo(read.getTotalInvAmount()));
        assertEquals(Integer.valueOf(2), read.getTotalNumLines());

        List<TransactionViewDTO> rows = items(month.getId());
        assertEquals(2, rows.size());
        TransactionViewDTO second = rows.get(1);
        // The second item's code, dispatch country and supplementary unit 3 come from
        // Fixtures.item; only its value and net mass were passed in.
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
        // All rows are marked EXISTS, as they would be after loading a saved ledger, before the
        // edits are applied on top.
        rows.forEach(t -> t.setState(TransactionViewDTO.State.EXISTS));
        // An edit keeps the original row as OLD_EDIT and adds a NEW_EDIT copy, here changing 100
        // to 150.
        TransactionViewDTO edited = rows.get(0).copy();
        edited.setState(TransactionViewDTO.State.NEW_EDIT);
        edited.setValueBGN(150);
        rows.get(0).setState(TransactionViewDTO.State.OLD_EDIT);
        // After the copy is inserted at index 1, the order is old 100, new 150, then the item of
        // 200.
        rows.add(1, edited);
        // Because of the insert, index 2 is now the original item of 200, and that is the row
        // marked DELETED.
        rows.get(2).setState(TransactionViewDTO.State.DELETED);
        rows.add(Fixtures.item(300, "3"));

        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_UPDATE_MODE", month).isSuccess());
        List<TransactionViewDTO> read = items(month.getId());
        // Only two rows are stored: the edit replaces 100 with 150, the row of 200 is removed, and
        // 300 is added; the OLD_EDIT row is not kept.
        assertEquals(2, read.size());
        assertEquals(Integer.valueOf(150), read.get(0).getValueBGN());
        assertEquals(Integer.valueOf(300), read.get(1).getValueBGN());
    }

    @Test
    public void saveWithAnItemThatCannotBeWrittenFails() {
        TransactionViewDTO broken = Fixtures.item(200, "2");
        // An item with no commodity code cannot be written, so the whole new ledger save is
        // expected to end as SEVERE.
        broken.setCommodityCode(null);
        DeclarationDTO month = Fixtures.month(op, 2025, 5, "ARRIVAL", Fixtures.item(100, "1"), broken);
        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_NEW_MODE", month).isSevere());
    }

    @Test
    public void secondMonthOfSamePeriodAndFlowIsFound() {
        // Month 4 is May; the lookup uses the saved ledger's own reference period.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 4, "DISPATCH", Fixtures.item(10, "1")));
        ModelEvent event = mediator.getExistsDeclarationAction().execute(op, month.getRefPeriod(), "DISPATCH");
        assertTrue(event.isSuccess());
        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) event.getData();
        assertEquals(month.getId(), found.get(0).getId());
        // editing a ledger never declared asks for the envelope of its missing regular
        assertEquals(Boolean.FALSE, mediator.getExistsEnvelopeAction().execute(found.get(0).getRegularId()).getData());

        // When no ledger matches, the data is null rather than an empty list; this is checked both
        // for another flow and for another month (June).
        assertNull(mediator.getExistsDeclarationAction().execute(op, month.getRefPeriod(), "ARRIVAL").getData());
        assertNull(mediator.getExistsDeclarationAction().execute(op, new GregorianCalendar(2026, 5, 1).getTime(), "DISPATCH").getData());
    }

    @Test
    public void resultsFileIsImportedForSavedDeclarationOnce() throws IOException {
        // Month 6 is July, so the results file uses reference period 2026-07 and flow D for
        // dispatch.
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
        // The result list is queried for this one operator, with the ledger's reference period as
        // both the start and the end of the range.
        event = mediator.getFindInsresResultListAction().execute(Arrays.asList(operator),
                month.getRefPeriod(), month.getRefPeriod());
        ResultDTO stored = ((List<ResultDTO>) event.getData()).get(0);
        assertEquals(month.getId(), stored.getDeclaration().getId());
        assertEquals("A", stored.getDeclaration().getStatus());
        assertEquals("7001", stored.getDeclaration().getProtocolNumber());
        // ResultsPanel.doView: the declaration's comment first, then the item problems
        List<TransactionErrorDTO> problems = (List<TransactionErrorDTO>)
                mediator.getFindInsresTransactionForInsresAction().execute(stored.getId()).getData();
        // Two entries are expected: the declaration's comment first, then the single item error of
        // the file.
        assertEquals(2, problems.size());
        assertEquals("Приета", problems.get(0).getComment());
        TransactionErrorDTO item = problems.get(1);
        // The item entry is built from the file's Item element, joining item number 1, error code
        // 12, type W and the comment.
        assertEquals("1 12 W Проверете масата",
                item.getNumber() + " " + item.getCode() + " " + item.getType() + " " + item.getComment());

        // the same protocol again is skipped: MainFrame then says insres.protocol.exists
        event = mediator.getImportResultsAction().execute(file);
        assertTrue(event.isSuccess());
        // Importing the same protocol number again still succeeds, but the list of new results is
        // empty.
        assertTrue(((List<?>) event.getData()).isEmpty());
    }

    @Test
    public void resultsFileNotMatchingTheDeclarationOrWithBadStatusIsRefused() throws IOException {
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 8, "ARRIVAL", Fixtures.item(50, "1")));
        // The ledger is for September (month 8), so a results file for 2026-10 does not match it
        // and is refused as SEVERE.
        assertTrue(mediator.getImportResultsAction().execute(
                insres("period.xml", month.getId(), "A", "2026-10", "A", "7002")).isSevere());
        // Here the period matches, but status X is refused, and the event data names
        // INVALID_STATUS_ERROR.
        ModelEvent event = mediator.getImportResultsAction().execute(
                insres("status.xml", month.getId(), "A", "2026-09", "X", "7003"));
        assertTrue(event.isSevere());
        assertEquals(ImportResultsAction.INVALID_STATUS_ERROR, event.getData());
    }

    @Test(timeout = 120000)
    public void itemsExportedToIntransAreImportedBackForTheLedgerYear() throws Exception {
        // a new arrivals ledger of the menu: an item typed into its table, then saved
        TransactionPanel first = ledger(frame::executeArrivalAction, 9);
        AbstractButton export = Fixtures.button(first, "EXPORT_TRANS_ACTION");
        StartTest.onEdt(() -> {
            Fixtures.button(first, "ADD_ACTION").doClick();
            JTable table = table(first);
            TransactionPanel.TransactionsTableModel m = (TransactionPanel.TransactionsTableModel) table.getModel();
            // The search dialog is built only to look up the code's DTO for the picked operator
            // and 2026; it is disposed once the row is filled.
            CommodityCodeSearchDialog search = new CommodityCodeSearchDialog(frame,
                    Fixtures.in(frame, NewMonthPanel.class).getHeaderPanel().getOperatorResult(), 2026);
            NatureListDialog natures = new NatureListDialog(frame);
            // Each pair holds a logical column and a value; the combo columns use the editors' own
            // items, found by their shown text, and the numeric columns use typed strings.
            Object[][] cells = {
                {m.COMMODITY_COLUMN, search.searchForCode("84713000").get(0)},
                {m.COUNTRY_DISPATCH_COLUMN, pick(table, m.COUNTRY_DISPATCH_COLUMN, "DE")},
                {m.COUNTRY_ORIGIN_COLUMN, pick(table, m.COUNTRY_ORIGIN_COLUMN, "CN")},
                {m.NATURE_COLUMN, natures.searchForCode(2026, 11, false).getData()},
                {m.TERMS_COLUMN, pick(table, m.TERMS_COLUMN, "EXW")},
                {m.MODE_TRANSPORT_COLUMN, pick(table, m.MODE_TRANSPORT_COLUMN, "3")},
                {m.REGION_CONSUMPTION_COLUMN, pick(table, m.REGION_CONSUMPTION_COLUMN, "BG411")},
                {m.NET_MASS_COLUMN, "2.5"}, {m.SUPPLE_UNIT_COLUMN, "3"},
                {m.VALUE_BGN_COLUMN, "100"}, {m.STAT_VALUE_BGN_COLUMN, "110"}};
            for (Object[] cell : cells) {
                // Logical columns are mapped through getNumber before setValueAt, as the column
                // editors are in items.
                m.setValueAt(cell[1], 0, m.getNumber((Integer) cell[0]));
            }
            // The helper dialogs were never shown, but they are disposed so they leave no windows
            // behind.
            search.dispose();
            natures.dispose();
            return null;
        });
        // a table not yet saved cannot be exported, a saved one can
        assertFalse(export.isEnabled());
        // The save is confirmed by the bundle's "ledger.successsave" message, and only after it
        // does the export button turn on.
        press(first, "SAVE_ACTION", "ledger.successsave");
        assertTrue(export.isEnabled());
        // The stored rows are read from the database, not from the table, so they can later be
        // compared with what the import stored.
        List<TransactionViewDTO> exported = saved(9);
        assertEquals(1, exported.size());

        File file = new File(folder, "declaration-intrans.xml");
        press(first, "EXPORT_TRANS_ACTION", file, "viewdeclare.exportok");
        // The file is imported into a second new arrivals ledger for December (month 11), which is
        // then saved.
        TransactionPanel second = ledger(frame::executeArrivalAction, 11);
        press(second, "IMPORT_ACTION", file, "trans.importok");
        press(second, "SAVE_ACTION", "ledger.successsave");

        List<TransactionViewDTO> imported = saved(11);
        assertEquals(1, imported.size());
        // dataEquals compares the two rows' data; their ids and ledgers differ.
        assertTrue(exported.get(0).dataEquals(imported.get(0)));
        // the codes of the file are read back as the rows of the ledger's year, as typed first
        for (TransactionViewDTO t : Arrays.asList(exported.get(0), imported.get(0))) {
            assertEquals(Arrays.asList(Fixtures.LAPTOP, 1006, 1041), Arrays.asList(t.getCommodityCode().getId(),
                    t.getCountryOfDispatch().getId(), t.getCountryOfOrigin().getId()));
        }
    }

    @Test(timeout = 120000)
    public void commodityCodeTypedInFullIsKeptWhenTheUserClicksAnotherCell() throws Exception {
        // Month 5 is June; the ADD press runs in its own event-thread call before the editor is
        // used.
        TransactionPanel panel = ledger(frame::executeArrivalAction, 5);
        StartTest.onEdt(() -> {
            Fixtures.button(panel, "ADD_ACTION").doClick();
            return null;
        });
        // add has started editing the commodity cell; the code is typed and another cell clicked
        CommodityCodeDTO code = StartTest.onEdt(() -> {
            JTable table = table(panel);
            TransactionPanel.TransactionsTableModel m = (TransactionPanel.TransactionsTableModel) table.getModel();
            ((CommodityCodeEditorPanel) table.getEditorComponent()).getInputTextField().setText("84713000");
            table.getCellEditor().stopCellEditing(); // what JTable.editCellAt does first
            CommodityCodeDTO typed = m.getTransactions().get(0).getCommodityCode();
            m.getTransactions().clear(); // the ledger is left unchanged for the other tests
            m.dataChanged();
            // The ledger's rows are cleared and the panel is no longer marked as changed, so later
            // tests can reopen the screen.
            panel.setDirty(false);
            return typed;
        });
        // The null check lets a missing code fail the assertion with null instead of throwing a
        // NullPointerException.
        assertEquals("84713000", code == null ? null : code.getCode());
    }

    @Test(timeout = 120000)
    public void partnerColumnOffersOnlyTheYearsPartnersAndOriginColumnAllCountries() throws Exception {
        // Month 0 is January; the columns' editors are read without adding any row.
        TransactionPanel panel = ledger(frame::executeArrivalAction, 0);
        List<String> partners = new ArrayList<String>();
        Set<Integer> years = new TreeSet<Integer>();
        List<String> origins = new ArrayList<String>();
        StartTest.onEdt(() -> {
            JTable table = table(panel);
            TransactionPanel.TransactionsTableModel m = (TransactionPanel.TransactionsTableModel) table.getModel();
            for (Object c : items(table, m.COUNTRY_DISPATCH_COLUMN)) {
                partners.add(c.toString());
                Integer id = ((CountryDTO) c).getId();
                // The blank entry carries no id, so only real countries add a year to the set.
                if (id != null) {
                    // For example, an id of 1006 gives 2025 + 1006 / 1000 = 2026, using integer
                    // division.
                    years.add(2025 + id / 1000); // the rows of 2026 are 2025 id + 1000
                }
            }
            for (Object c : items(table, m.COUNTRY_ORIGIN_COLUMN)) {
                origins.add(c.toString());
            }
            return null;
        });
        // the blank entry that clears the cell, then the member states without BG, and XI
        assertEquals("[, AT, BE, CY, CZ, DE, DK, EE, ES, FI, FR, GR, HR, HU, IE, IT, LT, LU, LV, MT, NL,"
                + " PL, PT, RO, SE, SI, SK, XI]", partners.toString());
        // All partner entries belong to 2026, so no country row of 2025 is offered.
        assertEquals("[2026]", years.toString());
        assertTrue(origins.containsAll(Arrays.asList("BG", "DE", "XI", "US", "CN", "AE")));
        // The origin list includes countries outside the partner list, such as US and CN, but not
        // GB.
        assertFalse(origins.contains("GB"));
    }

    @Test(timeout = 120000)
    public void nilButtonOfANewMonthStoresAnEmptyLedger() throws Exception {
        // MainFrame.DispatchAction, then the user picks operator and period and presses nil
        TransactionPanel panel = ledger(frame::executeDispatchAction, 10);
        StartTest.onEdt(() -> {
            panel.getNilButton().doClick();
            return null;
        });

        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) mediator.getExistsDeclarationAction()
                .execute(op, new GregorianCalendar(2026, 10, 1).getTime(), "DISPATCH").getData();
        assertEquals(1, found.size());
        DeclarationDTO nil = (DeclarationDTO) mediator.getFindDeclarationAction().execute(found.get(0).getId()).getData();
        assertEquals("MONTH", nil.getFunc());
        // A nil ledger is a MONTH with no lines, and both its totals are zero.
        assertEquals(Integer.valueOf(0), nil.getTotalNumLines());
        assertEquals(0, BigDecimal.ZERO.compareTo(nil.getTotalInvAmount()));
        assertEquals(0, BigDecimal.ZERO.compareTo(nil.getTotalStatValue()));
        assertTrue(nil.getTransactions().isEmpty());
        // Pressing nil must leave the envelope export panel visible, where such a panel exists in
        // the frame.
        for (Component c : StartTest.components(frame)) {
            if (c instanceof ExportEnvelopePanel) {
                assertTrue(c.isVisible());
            }
        }
    }

    @Test
    public void correctiveAfterAcceptedRegularHoldsTheEditedItemsWithTheirStates() throws IOException {
        // Month 3 is April, so the results file that accepts the regular uses 2026-04.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 3, "DISPATCH",
                Fixtures.item(100, "1"), Fixtures.item(200, "2")));
        assertTrue(mediator.getGenerateRegularAction().execute(month.getId()).isSuccess());
        // The regular's id is read from the ledger's export row; the file's declarationId must be
        // this id, not the ledger's id.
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
        // After the corrective is generated, the same export field points to the corrective, not
        // to the earlier regular.
        Integer correctiveId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();
        DeclarationDTO corrective = (DeclarationDTO) mediator.getFindDeclarationAction().execute(correctiveId).getData();
        assertEquals("CORRECTIVE", corrective.getFunc());
        List<String> items = new ArrayList<String>();
        for (TransactionViewDTO t : corrective.getTransactions()) {
            items.add(t.getExportState() + " " + t.getValueBGN());
        }
        // The corrective keeps all four changes with their export states, including the replaced
        // and deleted rows.
        assertEquals("[EDITED-OLD 100, EDITED-NEW 150, DELETED 200, NEW 300]", items.toString());
        // The asserted 150 matches −100 + 150 − 200 + 300, with the old and deleted values taken
        // away and the new and added ones counted.
        assertEquals(0, new BigDecimal(150).compareTo(corrective.getTotalInvAmount()));
    }

    @Test
    public void everyCorrectiveOfThePeriodIsListedForCorrectiveEditing() {
        // The period is July 2025 (month 6), a period that no other test of this class uses.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2025, 6, "ARRIVAL", Fixtures.item(100, "1")));
        assertTrue(mediator.getGenerateRegularAction().execute(month.getId()).isSuccess());
        assertTrue(mediator.getGenerateCorrectiveAction().execute(month.getId()).isSuccess());
        assertTrue(mediator.getGenerateCorrectiveAction().execute(month.getId()).isSuccess());

        // as EditMonthPanel lists the period's correctives
        OperatorResultDTO operator = new OperatorResultDTO();
        operator.setId(op);
        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) mediator.getFindDeclarationResultListAction()
                .execute(operator, month.getRefPeriod(), "ARRIVAL", "CORRECTIVE").getData();
        // Both correctives generated for the period are listed.
        assertEquals(2, found.size());
    }

    @Test(timeout = 120000)
    public void closingTheCorrectiveQuestionKeepsTheCorrectiveNotYetAnswered() throws Exception {
        // Month 7 is August, so the accepting file uses 2026-08 and flow A.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2026, 7, "ARRIVAL", Fixtures.item(100, "1")));
        assertTrue(mediator.getGenerateRegularAction().execute(month.getId()).isSuccess());
        Integer regularId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();
        File file = insres("accepted-arrival.xml", regularId, "A", "2026-08", "A", "7005");
        // sent by this operator, so that EditMonthPanel finds the month correctable
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("<PSIId>123456789", "<PSIId>400000011").getBytes(StandardCharsets.UTF_8));
        ModelEvent event = mediator.getImportResultsAction().execute(file);
        for (ResultDTO r : (List<ResultDTO>) event.getData()) {
            assertTrue(mediator.getWriteResultsAction().execute(r).isSuccess());
        }
        assertTrue(mediator.getGenerateCorrectiveAction().execute(month.getId()).isSuccess());
        // The corrective's id is read before the screen is opened, so the test can check that it
        // is still the same afterwards.
        Integer correctiveId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();

        // Corrective -> Arrivals, the operator and period picked, show pressed, the question closed
        FutureTask<Object> task = StartTest.later(() -> {
            frame.executeCorrectArrivalsModeAction();
            DeclarationHeaderPanel header = Fixtures.in(frame, EditMonthPanel.class).getHeaderPanel();
            period(header, 7);
            // The show button is found by its name, "common.show".
            Fixtures.button(header, "common.show").doClick();
            return null;
        });
        // The question is closed without choosing either answer.
        assertEquals(text("correctarrival.asktoproceed"), StartTest.answer(JOptionPane.CLOSED_OPTION).getMessage());
        task.get(30, TimeUnit.SECONDS);
        // After the question is closed, the ledger still points to the same corrective: nothing
        // was replaced or removed.
        assertEquals(correctiveId, new DeclarationDAO().selectExportById(month.getId()).getRegularId());
    }

    @Test(timeout = 120000)
    public void deletingAnEditedRowAlsoDropsItsEditedCopy() throws Exception {
        // July 2025 was asked to be saved before, but that save ended as SEVERE; this test uses
        // the ledger it saves here.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2025, 5, "ARRIVAL",
                Fixtures.item(100, "1"), Fixtures.item(200, "2")));
        // The ledger is opened in the edit screen in arrival mode REGULAR, with its buttons on.
        TransactionPanel panel = edited(month.getId());
        // the first row edited, then the same (original) row deleted
        assertEquals("[DELETED 100, EXISTS 200]", StartTest.onEdt(() -> {
            // Row 0 is selected before each press because the edit inserts its copy, so the
            // selection is set again before delete.
            table(panel).setRowSelectionInterval(0, 0);
            Fixtures.button(panel, "EDIT_ACTION").doClick();
            table(panel).setRowSelectionInterval(0, 0);
            Fixtures.button(panel, "DELETE_ACTION").doClick();
            return states(panel).toString();
        }));
    }

    @Test(timeout = 120000)
    public void undoingAnEditOfTheAcceptedRegularRestoresTheRowOfTheLedger() throws Exception {
        // August 2025 (month 7) is accepted through a results file for 2025-08.
        DeclarationDTO month = Fixtures.saveMonth(mediator, Fixtures.month(op, 2025, 7, "ARRIVAL",
                Fixtures.item(100, "1"), Fixtures.item(200, "2")));
        assertTrue(mediator.getGenerateRegularAction().execute(month.getId()).isSuccess());
        Integer regularId = new DeclarationDAO().selectExportById(month.getId()).getRegularId();
        for (ResultDTO r : (List<ResultDTO>) mediator.getImportResultsAction().execute(
                insres("track.xml", regularId, "A", "2025-08", "A", "7006")).getData()) {
            assertTrue(mediator.getWriteResultsAction().execute(r).isSuccess());
        }
        // the first item changed after the regular was accepted
        month = (DeclarationDTO) mediator.getFindDeclarationAction().execute(month.getId()).getData();
        // The first item is saved as NEW_EDIT with 150, the state an edit leaves a row in after
        // the regular was accepted.
        month.getTransactions().get(0).setState(TransactionViewDTO.State.NEW_EDIT);
        month.getTransactions().get(0).setValueBGN(150);
        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_UPDATE_MODE", month).isSuccess());

        TransactionPanel panel = edited(month.getId());
        Integer ledgerId = month.getId();
        assertEquals("[EXISTS 100 " + ledgerId + ", EXISTS 200 " + ledgerId + "]", StartTest.onEdt(() -> {
            // Reopened, the ledger shows the accepted value 100 as OLD_EDIT next to the new 150.
            assertEquals("[OLD_EDIT 100, NEW_EDIT 150, EXISTS 200]", states(panel).toString());
            // Row 1 is the NEW_EDIT copy; undo is pressed with that row selected.
            table(panel).setRowSelectionInterval(1, 1);
            Fixtures.button(panel, "UNDO_ACTION").doClick();
            // the save sends the undo but keeps it out of the table
            panel.doSave();
            List<String> rows = new ArrayList<String>();
            for (TransactionViewDTO t : ((TransactionPanel.TransactionsTableModel) table(panel).getModel()).getTransactions()) {
                // The declaration id shows that each remaining row belongs to the ledger itself.
                rows.add(t.getState() + " " + t.getValueBGN() + " " + t.getDeclarationId());
            }
            return rows.toString();
        }));
        // The stored first item is 100 again, so the undo was written to the database.
        assertEquals(Integer.valueOf(100), items(ledgerId).get(0).getValueBGN());
    }

    /** The ledger loaded into the edit screen as MainFrame.ShowEditableArrivalsAction loads it. */
    private static TransactionPanel edited(Integer id) throws Exception {
        // The edit screen is loaded on the event thread with the declaration read through
        // FindDeclarationAction.
        return StartTest.onEdt(() -> {
            EditMonthPanel edit = Fixtures.in(frame, EditMonthPanel.class);
            edit.initArrivalMode("REGULAR");
            edit.initData((DeclarationDTO) mediator.getFindDeclarationAction().execute(id).getData());
            // The buttons are turned on so EDIT, DELETE and UNDO can be pressed.
            edit.getTransactionPanel().enableButtons(true);
            return edit.getTransactionPanel();
        });
    }

    /**
     * Each row is reduced to its state and value, e.g. "EXISTS 200", in table order.
     */
    private static List<String> states(TransactionPanel panel) {
        List<String> states = new ArrayList<String>();
        for (TransactionViewDTO t : ((TransactionPanel.TransactionsTableModel) table(panel).getModel()).getTransactions()) {
            states.add(t.getState() + " " + t.getValueBGN());
        }
        return states;
    }

    /**
     * A new ledger opened by the MainFrame menu action, with this class's operator and the 2026
     * month picked in NewMonthPanel's header.
     */
    private static TransactionPanel ledger(Runnable menu, int month) throws Exception {
        return StartTest.onEdt(() -> {
            // The menu action runs first so that the frame holds a NewMonthPanel, which
            // Fixtures.in then finds.
            menu.run();
            NewMonthPanel panel = Fixtures.in(frame, NewMonthPanel.class);
            period(panel.getHeaderPanel(), month);
            return panel.getTransactionPanel();
        });
    }

    /** Picks this class's operator and the 2026 month in a ledger header, as the user does. */
    private static void period(DeclarationHeaderPanel header, int month) {
        // Every component of the header is walked; the month chooser gets the zero-based month and
        // the year chooser gets 2026.
        for (Component c : StartTest.components(header)) {
            if (c instanceof JMonthChooser) {
                ((JMonthChooser) c).setMonth(month);
            } else if (c instanceof JYearChooser) {
                ((JYearChooser) c).setYear(2026);
            } else if (c instanceof JComboBox) {
                JComboBox box = (JComboBox) c;
                for (int i = 0; i < box.getItemCount(); i++) {
                    // Only items that are operators are compared, since a combo box of the header
                    // may hold other kinds of items.
                    if (box.getItemAt(i) instanceof OperatorResultDTO
                            && op.equals(((OperatorResultDTO) box.getItemAt(i)).getId())) {
                        box.setSelectedIndex(i);
                    }
                }
            }
        }
    }

    private static JTable table(TransactionPanel panel) {
        for (Component c : StartTest.components(panel)) {
            // The panel's transactions table is the first JTable found with that model.
            if (c instanceof JTable && ((JTable) c).getModel() instanceof TransactionPanel.TransactionsTableModel) {
                return (JTable) c;
            }
        }
        // An AssertionError makes the test fail plainly when the table is missing.
        throw new AssertionError("no transactions table");
    }

    /** The items of the combo box editor of the model's (logical) column. */
    private static List<Object> items(JTable table, int column) {
        // The logical column is turned into the table's column index before the column model is
        // read.
        int shown = ((TransactionPanel.TransactionsTableModel) table.getModel()).getNumber(column);
        // The column's editor is assumed to be a DefaultCellEditor around a JComboBox.
        JComboBox box = (JComboBox) ((DefaultCellEditor) table.getColumnModel().getColumn(shown).getCellEditor()).getComponent();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    /** The item of the column's editor shown as the text, as the user picks it. */
    private static Object pick(JTable table, int column, String text) {
        // The first item whose toString equals the text is used.
        for (Object item : items(table, column)) {
            if (text.equals(item.toString())) {
                return item;
            }
        }
        // The error message is the text that could not be found.
        throw new AssertionError(text);
    }

    /** Presses the panel's button, chooses the file in its file chooser and answers its message. */
    private static void press(TransactionPanel panel, String command, File file, String message) throws Exception {
        // The button is pressed without waiting, because it opens a file chooser or a message that
        // blocks until it is answered.
        FutureTask<Object> task = StartTest.later(Fixtures.call(Fixtures.button(panel, command)));
        // A null file means the button opens no file chooser, only a message.
        if (file != null) {
            Fixtures.choose(file);
        }
        // The message must be the bundle's text for the key; it is answered with OK.
        assertEquals(text(message), StartTest.answer(JOptionPane.OK_OPTION).getMessage());
        // The test waits up to 30 seconds for the button's work to finish.
        task.get(30, TimeUnit.SECONDS);
    }

    private static void press(TransactionPanel panel, String command, String message) throws Exception {
        press(panel, command, null, message);
    }

    /** The stored rows of this class's 2026 arrivals ledger of the month. */
    private List<TransactionViewDTO> saved(int month) {
        // The first ledger found for the period is taken; each month is saved only once in this
        // class.
        List<DeclarationResultDTO> found = (List<DeclarationResultDTO>) mediator.getExistsDeclarationAction()
                .execute(op, new GregorianCalendar(2026, month, 1).getTime(), "ARRIVAL").getData();
        return items(found.get(0).getId());
    }

    private List<TransactionViewDTO> items(Integer declarationId) {
        // The rows come straight from the database through the transactions action, not from any
        // table.
        return (List<TransactionViewDTO>) mediator.getFindTransactionsForDeclarationAction().execute(declarationId).getData();
    }

    /** A results file of resources.md 7.3 with one declaration and one item error. */
    private File insres(String name, Integer id, String flow, String period, String status, String protocol)
            throws IOException {
        // The party and PSIId are fixed at 123456789; only the declaration id, flow, period,
        // status and protocol come from the arguments.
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
        // The file is written into the run's temporary folder; the same name is overwritten if it
        // is used again.
        File file = new File(folder, name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
