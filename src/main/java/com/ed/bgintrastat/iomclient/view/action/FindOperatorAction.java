/*
 * Loads an operator by the Integer id in input[0] through OperatorDAO and returns it as event
 * data. A SQLException is logged and turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindOperatorAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        OperatorDTO result = null;
        try {
            OperatorDAO opDAO = new OperatorDAO();
            result = opDAO.selectById((Integer) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        if (error == null) {
            // A null operator from the DAO is still returned as data with no failure status, so
            // callers must check the data to detect a missing id.
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
