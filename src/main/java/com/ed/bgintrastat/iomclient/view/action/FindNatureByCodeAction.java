/*
 * Resolves a nature entry through NotANotBDAO.selectByCode using Strings from input[0] and
 * input[1] and an Integer from input[2], returning the NotANotBDTO as data or an ERROR status with
 * no message when the DAO returns null.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.NotANotBDAO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindNatureByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        NotANotBDAO dao = new NotANotBDAO();
        NotANotBDTO nature = dao.selectByCode((String) input[0], (String) input[1], (Integer) input[2]);
        if (nature != null) {
            event.setData(nature);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }

}
