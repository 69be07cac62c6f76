/*
 * Looks up a procedure by the code String in input[0] and the Integer in input[1] through
 * ProcedureDAO, returning the ProcedureDTO as data or an ERROR status with no message when the DAO
 * returns null.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.ProcedureDAO;
import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindProcedureByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        ProcedureDAO dao = new ProcedureDAO();
        ProcedureDTO procedure = dao.selectByCode((String) input[0], (Integer) input[1]);
        if (procedure != null) {
            event.setData(procedure);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }

}
