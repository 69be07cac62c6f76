/*
 * Calls OperatorDAO.isTDPUser and returns its answer as Boolean event data, or a SEVERE status
 * with the database error message when the query throws.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindTDPStateAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        boolean result = false;
        try {
            OperatorDAO opDAO = new OperatorDAO();
            result = opDAO.isTDPUser();
        } catch (SQLException ex) {
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, ex.getMessage());
            // The exception message also serves as the failure marker checked below, so data is
            // set only when no SQLException was caught.
            error = ex.getMessage();
        }
        if (error == null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
