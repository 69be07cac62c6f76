/*
 * Looks up one transport type by its code and year, given as inputs 0 and 1, and returns it as
 * event data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.TransportTypeDAO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindTransportTypeByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        TransportTypeDAO dao = new TransportTypeDAO();
        TransportTypeDTO d =
                dao.selectByCodeAndYear((String) input[0], (Integer) input[1]);
        if (d != null) {
            event.setData(d);
        } else {
            // When nothing is found, the event gets ERROR status with no message and no data,
            // which is distinct from the SEVERE status other actions use for database failures.
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }
}
