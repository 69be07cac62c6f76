/*
 * Fetches a commodity code record for a given code (input[0], a String) and year (input[1], an
 * Integer), returning it as event data or an ERROR status with no message when none is found.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindCommodityCodeByCodeAndYearAction {

    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        CommodityCodeDAO dao = new CommodityCodeDAO();
        CommodityCodeDTO commodityCode = dao.selectByCodeAndYear((String) input[0], (Integer) input[1]);
        if (commodityCode != null) {
            event.setData(commodityCode);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }
}
