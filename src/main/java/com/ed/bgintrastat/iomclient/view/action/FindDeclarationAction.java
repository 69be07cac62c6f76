/*
 * Loads one declaration by the Integer id in input[0] and sets it as the event data, which may be
 * null when no declaration matches. A SQLException instead yields a SEVERE event with the message
 * added and logged, and no data set.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindDeclarationAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();      
        DeclarationDAO declarationDAO = new DeclarationDAO();
        
        try {
            // A null in input[0] passes the Integer cast and goes straight to selectById.
            DeclarationDTO declaration = declarationDAO.selectById((Integer) input[0]);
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
