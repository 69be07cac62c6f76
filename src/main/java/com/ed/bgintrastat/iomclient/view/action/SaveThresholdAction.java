/*
 * Writes the ThresholdDTO in input[0] through ThresholdDAO and returns what write() returns as
 * event data, or a SEVERE event with the database error text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.ThresholdDAO;
import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveThresholdAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        
        ModelEvent event = new ModelEvent();
        String error = null;
        ThresholdDTO result = (ThresholdDTO) input[0];

        try {
            ThresholdDAO dao = new ThresholdDAO();
            // setData runs only if write returns normally, so a failed write leaves the data
            // unset; exception types other than SQLException escape execute.
            event.setData(dao.write(result));
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        if (error != null) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }

}
