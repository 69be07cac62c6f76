/*
 * Loads every region through RegionDAO and returns the list as event data, or a SEVERE event
 * holding the SQLException message; input is ignored.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.RegionDAO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegionListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        String error = null;
        List<RegionDTO> result = null;

        try {
            RegionDAO regionDAO = new RegionDAO();
            result = regionDAO.selectAll();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        // The error has already been logged before this choice, so a failure shows up both in the
        // log and in the event messages.
        if (error == null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
