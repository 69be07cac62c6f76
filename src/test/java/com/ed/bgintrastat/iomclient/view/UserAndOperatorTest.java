/*
 * The password, the operator list with clearing and deleting an operator's data, and the
 * duplicate identifier, through the actions RequestMediator hands to ChangeUserPassPanel,
 * OperatorDialog and OperatorPanel. Through MainFrame's Profile menu: the operator form of OperatorDialog (Add shows
 * only the company fields and stores what was typed; Details shows the stored code type), and the
 * user profile of UserPanel saved as ISO and TDP with a new EIK, where keeping the old
 * declarations moves them to a TDP-only copy of the old record. Operator 1 is put back to ISO only.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.dto.UserDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tests run against operator 1. Each test that changes it ends in a finally block that calls
 * Fixtures.ownCompany or writes back the record it returned.
 */
public class UserAndOperatorTest extends DatabaseTestBase {

    @Test(timeout = 120000)
    public void operatorFormSavesTheShownCompanyFieldsAndDetailsShowTheStoredType() throws Exception {
        // Profile -> operators is enabled at sign-in when operator 1 is stored as TDP, as UserPanel
        // stores it for "ISO and TDP"
        OperatorDTO own = Fixtures.ownCompany(mediator);
        own.setTdp(Boolean.TRUE);
        assertTrue(mediator.getUserAction().execute("WRITE_MODE", own).isSuccess());
        // Both start as null, so the finally block disposes only a frame that opened and deletes
        // only an operator that was added.
        MainFrame frame = null;
        Integer id = null;
        try {
            frame = Fixtures.frame(mediator);
            Fixtures.click(frame.operatorProfileMenuItem);
            OperatorPanel panel = Fixtures.in(frame, OperatorPanel.class);
            assertTrue(panel.isShowing());

            // These are the values in the order of the shown fields. The loop below sets them by
            // index, so the order must match the dialog's layout.
            List<String> typed = Arrays.asList("710000034", "Фирма оператор", "ул. Морска 7", "Варна",
                    "9000", "052123456", "052654321");
            // The Add click is queued on the event thread. add.get returns only after the dialog's
            // OK has run.
            FutureTask<Object> add = press(panel, "ADD_ACTION");
            OperatorDialog dialog = StartTest.find(OperatorDialog.class);
            StartTest.onEdt(() -> {
                List<JTextField> fields = shown(dialog);
                // bulstat, company, address, city, post code, phone, fax: no contact fields
                assertEquals(typed.size(), fields.size());
                for (int i = 0; i < fields.size(); i++) {
                    fields.get(i).setText(typed.get(i));
                }
                // The code type is chosen by its bundle text. The stored getCodeType is compared
                // with that same text below.
                Fixtures.in(dialog, JComboBox.class).setSelectedItem(text("user.type3"));
                Fixtures.button(dialog, "OK_ACTION").doClick();
                return null;
            });
            add.get(30, TimeUnit.SECONDS);
            JTable table = Fixtures.in(panel, JTable.class);
            List<OperatorViewDTO> rows = ((OperatorPanel.OperatorsTableModel) table.getModel()).getOperators();
            // The test takes the last row of the table model to be the operator just added.
            int row = rows.size() - 1;
            id = rows.get(row).getId();
            // The record is read back through ModifyOperatorAction in READ_MODE. This checks what
            // was stored, not just what the form showed.
            OperatorDTO stored = (OperatorDTO) mediator.getModifyOperatorAction().execute("READ_MODE", id).getData();
            assertEquals(typed, Arrays.asList(stored.getBulstat(), stored.getCompany(), stored.getAddress(),
                    stored.getCity(), stored.getPostCode(), stored.getPhone(), stored.getFax()));
            assertEquals(text("user.type3"), stored.getCodeType());

            StartTest.onEdt(() -> {
                // The new row must be selected before Details is pressed, so that DETAIL_ACTION
                // opens it.
                table.setRowSelectionInterval(row, row);
                return null;
            });
            FutureTask<Object> details = press(panel, "DETAIL_ACTION");
            OperatorDialog detail = StartTest.find(OperatorDialog.class);
            OperatorEditPanel form = Fixtures.in(detail, OperatorEditPanel.class);
            List<String> expected = new ArrayList<String>(typed);
            expected.add(text("user.type3")); // the read-only type field, added last
            List<String> texts = null;
            // This polls up to 100 times at 100 ms, about 10 s in all, until the first shown field
            // holds the typed identifier. texts is null on the first pass. If the record never
            // appears, the assertEquals below reports the difference.
            for (int i = 0; i < 100 && (texts == null || !typed.get(0).equals(texts.get(0))); i++) {
                Thread.sleep(100); // the record is read on a SwingWorker
                texts = StartTest.onEdt(() -> {
                    List<String> t = new ArrayList<String>();
                    for (JTextField f : shown(form)) {
                        t.add(f.getText());
                    }
                    return t;
                });
            }
            assertEquals(expected, texts);
            Fixtures.click(Fixtures.button(detail, "CANCEL_ACTION"));
            details.get(30, TimeUnit.SECONDS);
        } finally {
            if (frame != null) {
                Fixtures.dispose(frame);
            }
            if (id != null) {
                // The operator is found again through the view list, because DeleteOperatorAction
                // takes an OperatorViewDTO.
                assertTrue(mediator.getDeleteOperatorAction().execute(find(id)).isSuccess());
            }
            Fixtures.ownCompany(mediator);
        }
    }

    @Test(timeout = 120000)
    public void profileSavedAsIsoAndTdpWithANewEikKeepsTheOldDeclarationsOnACopy() throws Exception {
        OperatorDTO own = Fixtures.ownCompany(mediator);
        // An empty February 2026 arrival month is saved for operator 1 before the profile changes.
        // It gives the profile change an old declaration to keep.
        DeclarationDTO nil = Fixtures.saveMonth(mediator,
                Fixtures.month(Constants.DEFAULT_OPERATOR_ID, 2026, Calendar.FEBRUARY, "ARRIVAL"));
        String eik = "720000047";
        MainFrame frame = Fixtures.frame(mediator);
        Integer copy = null;
        try {
            Fixtures.click(frame.userProfileMenuItem);
            UserPanel panel = Fixtures.in(frame, UserPanel.class);
            List<String> contact = Arrays.asList("Иван", "Петров", "ул. Тестова 5", "Пловдив", "4000",
                    "ivan@example.bg", "032123456", "0888123456");
            // Field 0 is the EIK and fields 7 onward are the contact fields, following the order
            // given by shown(). Both buttons are found by their bundle text, and "ISO and TDP" is
            // chosen before saving.
            FutureTask<Object> save = StartTest.later(() -> {
                List<JTextField> fields = shown(panel); // 7 company fields, then the contact ones
                fields.get(0).setText(eik);
                for (int i = 0; i < contact.size(); i++) {
                    fields.get(7 + i).setText(contact.get(i));
                }
                Fixtures.button(panel, text("user.tdp.iso")).doClick();
                Fixtures.button(panel, text("common.save")).doClick();
                return null;
            });
            // Yes keeps the old declarations, which starts the copy. The success message comes
            // after that answer.
            assertEquals(text("user.savedeclarations.isotdp"), StartTest.answer(JOptionPane.YES_OPTION).getMessage());
            assertEquals(text("common.successsave"), StartTest.answer(JOptionPane.OK_OPTION).getMessage());
            save.get(30, TimeUnit.SECONDS);
            OperatorDTO user = (OperatorDTO) mediator.getUserAction().execute("READ_MODE").getData();
            assertEquals(eik, user.getBulstat());
            assertTrue(user.getIso() && user.getTdp());

            // the copy of the old record is written on a SwingWorker, then the declarations move
            Integer isoId = null;
            // This polls up to 200 times at 100 ms, about 20 s in all. copy is the id of a listed
            // operator with the old identifier, and isoId is the operator id recorded on the empty
            // declaration. The loop stops once the two are equal.
            for (int i = 0; i < 200 && (copy == null || !copy.equals(isoId)); i++) {
                Thread.sleep(100);
                // copy is reset on every pass so that an id from an earlier listing is never kept.
                // When several operators match, the last one wins.
                copy = null;
                for (OperatorViewDTO o : (List<OperatorViewDTO>) mediator.getOperatorViewListAction().execute().getData()) {
                    if (Fixtures.OWN_BULSTAT.equals(o.getBulstat())) {
                        copy = o.getId();
                    }
                }
                isoId = ((DeclarationDTO) mediator.getFindDeclarationAction().execute(nil.getId()).getData())
                        .getIsdCreatedForISOId();
            }
            assertNotNull(copy);
            assertEquals(copy, isoId);
            // The copy is not marked ISO, which makes it a TDP-only record.
            assertFalse(((OperatorDTO) mediator.getModifyOperatorAction().execute("READ_MODE", copy).getData()).getIso());
        } finally {
            Fixtures.dispose(frame);
            // copy is set only if the polling found a record, so deleteOperator runs only for a
            // copy that exists.
            if (copy != null) {
                Fixtures.deleteOperator(mediator, copy, Fixtures.OWN_BULSTAT);
            }
            assertTrue(mediator.getUserAction().execute("WRITE_MODE", own).isSuccess()); // ISO only, as before
        }
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        // READ_MODE returns the current user, whose name must be admin.
        UserDTO user = (UserDTO) mediator.getChangeUserPassAction().execute("READ_MODE").getData();
        assertEquals("admin", user.getUsername());
        try {
            // The new password has Cyrillic letters and a space.
            user.setPassword("нова парола");
            assertTrue(mediator.getChangeUserPassAction().execute("UPDATE_MODE", user).isSuccess());
            assertTrue(mediator.getLoginAction().execute("admin", "нова парола").isSuccess());
            // After the change, the old password must be refused.
            assertTrue(mediator.getLoginAction().execute("admin", "admin").isError());
        } finally {
            // The password is set back to admin in the finally block, because other tests sign in
            // with admin/admin. The result is not asserted, so it cannot hide a failure in the try
            // block.
            user.setPassword("admin");
            mediator.getChangeUserPassAction().execute("UPDATE_MODE", user);
        }
    }

    @Test
    public void operatorIsAddedListedClearedAndDeleted() {
        // Fixtures.addOperator returns the new id. As asserted below, the company is listed as
        // "Тест " followed by the identifier.
        Integer id = Fixtures.addOperator(mediator, "200000017");
        OperatorViewDTO view = find(id);
        assertNotNull(view);
        assertEquals("Тест 200000017", view.getCompany());
        assertTrue(view.getActive());

        // Month 0 is January, since Calendar months start at 0.
        DeclarationDTO month = Fixtures.saveMonth(mediator,
                Fixtures.month(id, 2026, 0, "ARRIVAL", Fixtures.item(100, "1.5")));
        // Clearing the operator's data removes its declarations but leaves the operator listed.
        assertTrue(mediator.getDeleteDataForOperatorAction().execute(id).isSuccess());
        assertNull(mediator.getExistsDeclarationAction().execute(id, month.getRefPeriod(), "ARRIVAL").getData());
        assertNotNull(find(id));

        // A new month is saved before the delete. This shows that deleting the operator removes
        // its declarations and their items as well.
        month = Fixtures.saveMonth(mediator,
                Fixtures.month(id, 2026, 0, "ARRIVAL", Fixtures.item(100, "1.5")));
        assertTrue(mediator.getDeleteOperatorAction().execute(view).isSuccess());
        assertNull(find(id));
        assertNull(mediator.getExistsDeclarationAction().execute(id, month.getRefPeriod(), "ARRIVAL").getData());
        // The declaration's id no longer has any transactions.
        assertTrue(((List<?>) mediator.getFindTransactionsForDeclarationAction().execute(month.getId()).getData()).isEmpty());
    }

    @Test
    public void foreignPersonWithoutIdentifierIsDeleted() {
        // OperatorDialog stores no identifier for the type user.type5
        OperatorDTO foreign = Fixtures.operator(null);
        foreign.setCodeType(text("user.type5"));
        ModelEvent event = mediator.getModifyOperatorAction().execute("WRITE_NEW_MODE", foreign);
        assertTrue(event.getMessages().toString(), event.isSuccess());
        Integer id = (Integer) event.getData();

        assertTrue(mediator.getDeleteOperatorAction().execute(find(id)).isSuccess());
        assertNull(find(id));
    }

    @Test
    public void duplicateIdentifierIsRefusedWithBundleKey() {
        // Fixtures.ownCompany is called before the duplicate is tried. The new operator then uses
        // OWN_BULSTAT, so the action must refuse it.
        Fixtures.ownCompany(mediator);
        ModelEvent event = mediator.getModifyOperatorAction().execute("WRITE_NEW_MODE", Fixtures.operator(Fixtures.OWN_BULSTAT));
        assertTrue(event.isError());
        // The refusal carries the bundle key as its first message.
        assertEquals("operatoredit.error.duplicateisoeik", event.getMessages().get(0));
        assertNotNull(mediator.getBundle().getString(event.getMessages().get(0)));
    }

    private static FutureTask<Object> press(Component root, String command) {
        return StartTest.later(Fixtures.call(Fixtures.button(root, command)));
    }

    /**
     * Only fields that are showing are kept, so hidden fields are left out. The components tree
     * gives them in the order the index-based loops above rely on.
     */
    private static List<JTextField> shown(Component root) {
        List<JTextField> fields = new ArrayList<JTextField>();
        for (Component c : StartTest.components(root)) {
            if (c instanceof JTextField && c.isShowing()) {
                fields.add((JTextField) c);
            }
        }
        return fields;
    }

    /**
     * Scans the whole operator view list for the id and returns null when it is absent. The
     * deletion checks rely on that null.
     */
    private OperatorViewDTO find(Integer id) {
        ModelEvent event = mediator.getOperatorViewListAction().execute();
        assertTrue(event.isSuccess());
        for (OperatorViewDTO o : (List<OperatorViewDTO>) event.getData()) {
            if (o.getId().equals(id)) {
                return o;
            }
        }
        return null;
    }
}
