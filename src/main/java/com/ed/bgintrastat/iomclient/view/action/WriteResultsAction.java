/*
 * Stores a ResultDTO through InsresDAO. When the declaration status is "A",
 * DeclarationDAO.updateMonth is first called with the declaration id. If updateMonth returns
 * false, the write is skipped and the event is marked ERROR. A SQLException from either step is
 * logged and reported as SEVERE.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WriteResultsAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        ResultDTO result = (ResultDTO) input[0];
        try {
            DeclarationDAO decDAO = new DeclarationDAO();
            boolean success = true;
            // The declaration status must be non-null, because equals is called on it. Any status
            // other than "A" skips updateMonth and goes straight to writing.
            if (result.getDeclaration().getStatus().equals("A")) {
                success = decDAO.updateMonth(result.getDeclaration().getId());
            }
            if (success) {
                InsresDAO dao = new InsresDAO();
                dao.writeResult(result);
            } else {
                // In this case nothing is written and no message is added; only the status tells
                // the caller.
                event.setStatus(ModelEvent.Status.ERROR);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        if (error != null) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
    
}
