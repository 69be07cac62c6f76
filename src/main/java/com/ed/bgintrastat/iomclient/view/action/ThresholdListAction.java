/*
 * Loads the threshold records for one year through ThresholdDAO and returns them wrapped in a
 * ComplianceDTO as the event data. The year comes from the first argument or, when no argument is
 * given, from the system clock. A SQLException is logged, and its message goes into a SEVERE event
 * instead of data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.ThresholdDAO;
import com.ed.bgintrastat.iomclient.dto.ComplianceDTO;
import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThresholdListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        List<ThresholdDTO> result = null;
        try {
            ThresholdDAO dao = new ThresholdDAO();
            // With no arguments the current year is used. January 1 of the clock's year is built,
            // and its YEAR is read back, which gives the same year that was read from the clock.
            if (input == null || input.length == 0) {
                GregorianCalendar now = new GregorianCalendar();
                now.setTime(new Date());
                int year = now.get(GregorianCalendar.YEAR);
                GregorianCalendar cal = new GregorianCalendar(year, 0, 1);
                result = dao.selectAllByYear(cal.get(GregorianCalendar.YEAR));
            } else {
                // Otherwise the first argument must be an Integer year; any other type fails the
                // cast before the query runs.
                result = dao.selectAllByYear((Integer) input[0]);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }
        if (error == null) {
            ComplianceDTO dto = new ComplianceDTO();
            dto.setThresholds(result);
            event.setData(dto);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
    
}
