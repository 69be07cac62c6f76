/*
 * Deletes the declaration with the Integer id in input[0], with its transactions, envelopes and
 * INSRES rows, through DeclarationDAO.deleteAllById, and reports SEVERE when the DAO returns
 * false. No data is set either way.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class DeleteDeclarationAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        DeclarationDAO declarationDAO = new DeclarationDAO();
        if (!declarationDAO.deleteAllById((Integer) input[0])) {
            event.setStatus(ModelEvent.Status.SEVERE);
        }
        return event;
    }
}
