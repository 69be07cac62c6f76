/*
 * Loads the nature list for the Integer year in input[0] through NotANotBDAO and returns it as
 * event data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.NotANotBDAO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.util.List;

public class NatureListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        List<NotANotBDTO> result = null;
        Integer year = (Integer) input[0];

        NotANotBDAO notDAO = new NotANotBDAO();
        result = notDAO.selectAllNotAB(year);
        // A null result is the only failure checked here; selectAllNotAB is called outside any
        // try, so an exception from it propagates to the caller.
        if (result != null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
