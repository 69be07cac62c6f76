/*
 * Asks whether the user's database is older than the newest patch version, through
 * OperatorDAO's inherited isDbForUpdate, and returns the answer as a Boolean in the event data.
 * A SQLException is logged and turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckForDatabaseUpdateAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            OperatorDAO operator = new OperatorDAO();
            event.setData(Boolean.valueOf(operator.isDbForUpdate()));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
