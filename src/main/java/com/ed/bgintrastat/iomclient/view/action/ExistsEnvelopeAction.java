/*
 * Answers whether any envelope exists for the declaration id given as an Integer in input[0], by
 * asking EnvelopesIsdDAO and wrapping the boolean in a ModelEvent. A SQLException is logged and
 * turned into a SEVERE event carrying the exception message instead of data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.EnvelopesIsdDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExistsEnvelopeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        boolean exists = false;
        try {
            EnvelopesIsdDAO envDAO = new EnvelopesIsdDAO();
            exists = envDAO.existsForDeclaration((Integer) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            // Keeping the message in error lets the branch below choose between a failure event
            // and the boolean result.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }

        if (error != null) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        } else {
            event.setData(new Boolean(exists));
        }
        return event;
    }
}
