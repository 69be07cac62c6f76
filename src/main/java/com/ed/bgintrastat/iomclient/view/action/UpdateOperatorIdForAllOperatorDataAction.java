/*
 * Writes an operator's id into the ISD_CREATED_FOR_ISO_ID column through DeclarationDAO and into
 * the ISO_ID column through InsresDAO. Any SQLException is logged and reported as a SEVERE event
 * message, and the event carries no data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateOperatorIdForAllOperatorDataAction implements ModelAction{

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        
        DeclarationDAO declDAO = new DeclarationDAO();
        
        OperatorDTO odto = (OperatorDTO) input[0];
        // The first argument must be an OperatorDTO with a non-null id, which is stored in its
        // string form.
        String newOperatorId = odto.getId().toString();
        
        try{
            // Declarations are updated first, so if that call throws, the InsresDAO update never
            // runs.
            declDAO.updateColumn("ISD_CREATED_FOR_ISO_ID", newOperatorId, null);
            InsresDAO insresDAO = new InsresDAO();
            insresDAO.updateColumn("ISO_ID", newOperatorId, null);
        } catch (SQLException ex){
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        
        return event;
    }

}
