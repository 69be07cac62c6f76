/*
 * Deletes every declaration of the operator id Integer in input[0], each with its dependent rows,
 * through DeclarationDAO, the same loop OperatorDAO.deleteOperator runs. The operator row and its
 * favourite codes are kept, since the caller keeps the operator. The loop stops at the first
 * declaration that cannot be deleted and the event becomes SEVERE; a SQLException while listing
 * the declarations gives SEVERE with its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteDataForOperatorAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            DeclarationDAO decDAO = new DeclarationDAO();
            List<Integer> ids = decDAO.selectDeclarationsForOperator((Integer) input[0]);
            if (ids != null) {
                for (Integer id : ids) {
                    if (!decDAO.deleteAllById(id)) {
                        event.setStatus(ModelEvent.Status.SEVERE);
                        break;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
