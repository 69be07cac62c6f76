/*
 * Adds up the declaration values for one year and flow, read through DeclarationDAO, and returns
 * the total BigDecimal as event data. A SQLException is logged and becomes a SEVERE event message
 * instead.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TotalValueForYearAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        // The sum starts at 0.0, so an empty value list yields zero rather than null.
        BigDecimal result = new BigDecimal("0.0");
        DeclarationDAO declarationDAO = new DeclarationDAO();
        try {
            // Expects an Integer year at index 0 and a String flow at index 1.
            Integer year = (Integer)input[0];
            String flow = (String)input[1];
            List<BigDecimal> values = declarationDAO.selectValuesForYear(year, flow);
            for (BigDecimal d : values) {
                result = result.add(d);
            }
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        if(event.isSuccess()){
            event.setData(result);
        }
        return event;
    }
    
}
