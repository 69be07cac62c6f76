/*
 * Looks for a declaration of the operator id Integer in input[0], the reference period Date in
 * input[1] and the flow String in input[2] through DeclarationDAO.existsForOperatorAndPeriod. The
 * data is null when there is none, otherwise a non-empty list of DeclarationResultDTO; a
 * SQLException is logged and turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExistsDeclarationAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            DeclarationDAO dao = new DeclarationDAO();
            event.setData(dao.existsForOperatorAndPeriod((Integer) input[0], (Date) input[1], (String) input[2]));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
