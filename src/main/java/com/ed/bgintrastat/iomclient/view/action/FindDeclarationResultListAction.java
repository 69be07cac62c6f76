/*
 * Lists declaration results for one operator, passing the OperatorResultDTO in input[0], a Date in
 * input[1] and two Strings in input[2] and input[3] to DeclarationDAO.selectDeclarationResultList.
 * Whatever the DAO returns is set as data; a SQLException leaves data unset and records a SEVERE
 * status with the message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindDeclarationResultListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();      
        DeclarationDAO declarationDAO = new DeclarationDAO();

        // This cast runs before the try, so a wrong input type fails before any query runs.
        OperatorResultDTO operator = (OperatorResultDTO)input[0];
        try {
            event.setData(declarationDAO.selectDeclarationResultList(operator, (Date) input[1],
                    (String) input[2], (String) input[3]));
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return event;
    }
}
