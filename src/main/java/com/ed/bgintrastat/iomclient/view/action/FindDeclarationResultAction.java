/*
 * Fetches the result record for the declaration whose Integer id is input[0] using
 * DeclarationDAO.selectDeclarationResult. The DTO becomes event data even when null, so callers
 * tell "not found" by checking the data, not the status; a SQLException instead gives SEVERE
 * status, the message and a log entry.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindDeclarationResultAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();      
        DeclarationDAO declarationDAO = new DeclarationDAO();
        
        try {
            // Only input[0] is read; any further inputs are ignored.
            DeclarationResultDTO result = declarationDAO.selectDeclarationResult((Integer) input[0]);
            // The returned event may actually have no data; it means no such declaration has been found.
            event.setData(result);
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return event;
    }
}
