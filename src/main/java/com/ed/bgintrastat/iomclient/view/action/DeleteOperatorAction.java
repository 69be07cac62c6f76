/*
 * Deletes the operator in input[0], an OperatorViewDTO, with its favourites and declarations
 * through OperatorDAO.deleteOperator. The event carries no data; a SQLException is logged and
 * turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteOperatorAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            OperatorDAO opDAO = new OperatorDAO();
            opDAO.deleteOperator((OperatorViewDTO) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
