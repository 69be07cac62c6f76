/*
 * Sign-in, the user profile, the password, and the operator list with adding, deleting and
 * clearing an operator's data, through the actions RequestMediator hands to LoginDialog, UserPanel,
 * ChangeUserPassPanel, OperatorDialog and OperatorPanel; and the database version check at start.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.dto.UserDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserAndOperatorTest extends DatabaseTestBase {

    @Test
    public void userProfileIsReadAndSaved() {
        OperatorDTO user = Fixtures.ownCompany(mediator);
        String company = user.getCompany();
        try {
            user.setCompany("Нова фирма ООД");
            user.setContactEmail("new@example.bg");
            assertTrue(mediator.getUserAction().execute("WRITE_MODE", user).isSuccess());
            OperatorDTO saved = (OperatorDTO) mediator.getUserAction().execute("READ_MODE").getData();
            assertEquals("Нова фирма ООД", saved.getCompany());
            assertEquals("new@example.bg", saved.getContactEmail());
        } finally {
            user.setCompany(company);
            mediator.getUserAction().execute("WRITE_MODE", user);
        }
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        UserDTO user = (UserDTO) mediator.getChangeUserPassAction().execute("READ_MODE").getData();
        assertEquals("admin", user.getUsername());
        try {
            user.setPassword("нова парола");
            assertTrue(mediator.getChangeUserPassAction().execute("UPDATE_MODE", user).isSuccess());
            assertTrue(mediator.getLoginAction().execute("admin", "нова парола").isSuccess());
            assertTrue(mediator.getLoginAction().execute("admin", "admin").isError());
        } finally {
            user.setPassword("admin");
            mediator.getChangeUserPassAction().execute("UPDATE_MODE", user);
        }
    }

    @Test
    public void operatorIsAddedListedClearedAndDeleted() {
        Integer id = Fixtures.addOperator(mediator, "200000017");
        OperatorViewDTO view = find(id);
        assertNotNull(view);
        assertEquals("Тест 200000017", view.getCompany());
        assertTrue(view.getActive());

        DeclarationDTO month = Fixtures.saveMonth(mediator,
                Fixtures.month(id, 2026, 0, "ARRIVAL", Fixtures.item(100, "1.5")));
        assertTrue(mediator.getDeleteDataForOperatorAction().execute(id).isSuccess());
        assertNull(mediator.getExistsDeclarationAction().execute(id, month.getRefPeriod(), "ARRIVAL").getData());
        assertNotNull(find(id));

        month = Fixtures.saveMonth(mediator,
                Fixtures.month(id, 2026, 0, "ARRIVAL", Fixtures.item(100, "1.5")));
        assertTrue(mediator.getDeleteOperatorAction().execute(view).isSuccess());
        assertNull(find(id));
        assertNull(mediator.getExistsDeclarationAction().execute(id, month.getRefPeriod(), "ARRIVAL").getData());
        assertTrue(((List<?>) mediator.getFindTransactionsForDeclarationAction().execute(month.getId()).getData()).isEmpty());
    }

    @Test
    public void duplicateIdentifierIsRefusedWithBundleKey() {
        Fixtures.ownCompany(mediator);
        ModelEvent event = mediator.getModifyOperatorAction().execute("WRITE_NEW_MODE", Fixtures.operator(Fixtures.OWN_BULSTAT));
        assertTrue(event.isError());
        assertEquals("operatoredit.error.duplicateisoeik", event.getMessages().get(0));
        assertNotNull(mediator.getBundle().getString(event.getMessages().get(0)));
    }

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
