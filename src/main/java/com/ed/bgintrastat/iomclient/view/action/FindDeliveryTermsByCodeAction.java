/*
 * Looks up delivery terms by the code String in input[0] through DeliveryTermDAO and returns the
 * DTO as event data, or sets ERROR status when the DAO finds nothing; no exception is caught, so
 * no message is added.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeliveryTermDAO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindDeliveryTermsByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        DeliveryTermDAO dao = new DeliveryTermDAO();
        DeliveryTermDTO deliveryTerm = dao.selectByCode((String) input[0]);
        if (deliveryTerm != null) {
            event.setData(deliveryTerm);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }

}
