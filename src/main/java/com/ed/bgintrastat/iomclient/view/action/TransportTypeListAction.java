/*
 * Reads the transport types for the given year through TransportTypeDAO and returns the list as
 * event data, or a SEVERE event carrying the SQLException message when the query fails.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.TransportTypeDAO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransportTypeListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        
        String error = null;
        
        // The first argument is unboxed to int, so it must be a non-null Integer; anything else
        // throws before the query runs.
        int year = (int)input[0];
        
        List<TransportTypeDTO> result = null;
        
        try{
            TransportTypeDAO transportDAO = new TransportTypeDAO();
            result = transportDAO.readAllTransportTypes(year);
        } catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        
        if(error == null){
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        
        return event;
    }
    
}
