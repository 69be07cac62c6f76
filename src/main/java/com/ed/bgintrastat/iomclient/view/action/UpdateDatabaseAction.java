/*
 * Runs OperatorDAO's database update only when the static isDatabaseUpdated check reports it has
 * not been done yet, and reports the outcome in the event.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateDatabaseAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        OperatorDAO operator = new OperatorDAO();
        // When the update is already done, the event is returned as constructed with no status set
        // here; otherwise SUCCESS, or SEVERE with the logged message, follows.
        if (!OperatorDAO.isDatabaseUpdated()) {
            try {
                operator.updateDatabase();
                event.setStatus(ModelEvent.Status.SUCCESS);
            } catch (SQLException ex) {
                event.setStatus(ModelEvent.Status.SEVERE);
                event.getMessages().add(ex.getMessage());
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
        return event;
    }
    
}
