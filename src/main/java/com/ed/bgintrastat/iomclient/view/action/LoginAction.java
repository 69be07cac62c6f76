/*
 * Checks a user name and password through UserDAO and reports the result as a ModelEvent. On
 * success the user name is the event data. A wrong password gives an ERROR with a localized
 * message, and any exception gives SEVERE with the exception text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.UserDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginAction implements ModelAction {

    /**
     * Supplies the text for a rejected login; only the login.incorrect key is read.
     */
    private ResourceBundle bundle;

    public LoginAction(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        try {
            // Expects input[0] to be the user name and input[1] the password; a missing or
            // non-String argument throws inside the try and becomes a SEVERE event.
            String user = (String) input[0];
            String pass = (String) input[1];
            UserDAO userDAO = new UserDAO();
            boolean result = userDAO.authenticate(user, pass);
            if (result) {
                event.setData(user);
            } else {
                event.setStatus(ModelEvent.Status.ERROR);
                event.getMessages().add(bundle.getString("login.incorrect"));
            }
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } catch (Exception ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }

        return event;
    }
}
