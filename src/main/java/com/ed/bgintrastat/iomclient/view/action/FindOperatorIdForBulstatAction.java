/*
 * Finds the operator id for a bulstat via OperatorDAO.selectIdByBulstat and returns it as Integer
 * event data, possibly null. A SQLException is logged and returned as a SEVERE event with the
 * message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindOperatorIdForBulstatAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        Integer result = null;
        try {
            OperatorDAO opDAO = new OperatorDAO();
            // Only input[0] is read, and it supplies both arguments of selectIdByBulstat.
            result = opDAO.selectIdByBulstat((String) input[0], (String) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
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
