/*
 * Fetches the procedures for the Integer year in input[0] through ProcedureDAO and wraps them, or
 * the database error text, in a ModelEvent.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.ProcedureDAO;
import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcedureListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        String error = null;
        List<ProcedureDTO> result = null;

        try {
            ProcedureDAO procDAO = new ProcedureDAO();
            // Only SQLException is caught, so a missing or non-Integer input[0] throws out of
            // execute instead of producing a SEVERE event.
            result = procDAO.selectAllByYear((Integer)input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        // Success is judged by the absence of an error message, so a null list from the DAO would
        // still be returned as data.
        if (error == null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);        
        }
        return event;
    }
}
