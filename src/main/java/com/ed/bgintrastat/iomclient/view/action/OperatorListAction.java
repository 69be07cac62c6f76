/*
 * Fetches all active operator results through OperatorDAO and returns them as event data, or a
 * SEVERE event carrying the database error text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperatorListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        // Holds the SQLException message, if any; this value, not a null result, selects the
        // failure branch below.
        String error = null;
        List<OperatorResultDTO> result = null;

        try {
            OperatorDAO opDAO = new OperatorDAO();
            result = opDAO.selectAllActiveResults();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        if (error == null) {
            // The list is passed on exactly as the DAO returned it, with no copy or null check.
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
