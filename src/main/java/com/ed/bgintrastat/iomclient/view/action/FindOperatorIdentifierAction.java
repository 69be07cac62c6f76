/*
 * Fetches the OperatorIdentifierDTO for the operator whose Integer id is input[0] and sets it as
 * event data, even if null. On SQLException the message is logged, added to the event's messages
 * and the status becomes SEVERE, with no data set.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindOperatorIdentifierAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        OperatorIdentifierDTO result = null;
        try {
            OperatorDAO opDAO = new OperatorDAO();
            // Success is judged by error staying null, not by result being non-null.
            result = opDAO.selectIdentifier((Integer) input[0]);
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
