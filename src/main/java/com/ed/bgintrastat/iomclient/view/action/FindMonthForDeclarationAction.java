/*
 * Asks DeclarationDAO.selectMonthForDeclaration for a DeclarationDTO for the Integer id in
 * input[0] and returns it as event data, null included when nothing is found. On SQLException the
 * event gets SEVERE status and the message, which is also logged, and carries no data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindMonthForDeclarationAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();      
        DeclarationDAO declarationDAO = new DeclarationDAO();
        
        try {
            // Only SQLException is caught, so a ClassCastException from a non-Integer input[0]
            // propagates to the caller.
            DeclarationDTO declaration = declarationDAO.selectMonthForDeclaration((Integer) input[0]);
            // The returned event may actually have no data; it means no such declaration has been found.
            event.setData(declaration);
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return event;
    }
}
