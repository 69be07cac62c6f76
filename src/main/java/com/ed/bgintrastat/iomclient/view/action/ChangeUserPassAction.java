/*
 * Reads or updates the login user (Constants.DEFAULT_USER_ID) through UserDAO, chosen by the mode
 * in input[0]. READ_MODE puts the UserDTO in the event data; UPDATE_MODE writes the UserDTO in
 * input[1]. A SQLException is logged and turned into a SEVERE event with its message as the only
 * message, which ChangeUserPassPanel shows as text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.UserDAO;
import com.ed.bgintrastat.iomclient.dto.UserDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeUserPassAction implements ModelAction {

    public static final String READ_MODE = "READ_MODE";
    public static final String UPDATE_MODE = "UPDATE_MODE";

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        UserDAO userDAO = new UserDAO();
        try {
            if (READ_MODE.equals(input[0])) {
                event.setData(userDAO.selectById(Constants.DEFAULT_USER_ID));
            } else if (UPDATE_MODE.equals(input[0])) {
                userDAO.writeUpdateUserDetails((UserDTO) input[1]);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
