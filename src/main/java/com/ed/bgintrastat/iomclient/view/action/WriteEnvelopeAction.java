/*
 * Saves one EnvelopesIsdDTO, taken from the first argument, through
 * EnvelopesIsdDAO.writeNewEnvelopeDetails; the event carries no data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.EnvelopesIsdDAO;
import com.ed.bgintrastat.iomclient.dto.EnvelopesIsdDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WriteEnvelopeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        try {
            EnvelopesIsdDAO envDAO = new EnvelopesIsdDAO();
            envDAO.writeNewEnvelopeDetails((EnvelopesIsdDTO) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        // Only a failed write changes the event: the SQLException message, already logged, is
        // added under SEVERE status.
        if(error != null){
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
    
}
