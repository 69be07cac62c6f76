/*
 * Writes the regular declaration for the Integer id given as the first input, and reports SEVERE
 * when the DAO returns false. No data is set either way.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class GenerateRegularAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        DeclarationDAO declarationDAO = new DeclarationDAO();
        boolean success = declarationDAO.writeRegular((Integer) input[0]);
        if (!success) {
            event.setStatus(ModelEvent.Status.SEVERE);
        }
        return event;
    }
}
