/*
 * Reports through a ModelEvent whether OperatorDAO finds a suitable operator; no input values are
 * read. On SQLException the message is logged and returned as a SEVERE event with no data,
 * otherwise the boolean is set as the event data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExistsSuitableOperatorAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        boolean result = false;
        try {
            OperatorDAO opDAO = new OperatorDAO();
            result = opDAO.suitableOperatorExists();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        if (error == null) {
            // result is autoboxed to Boolean, so listeners get the same data type as the envelope
            // existence check.
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
