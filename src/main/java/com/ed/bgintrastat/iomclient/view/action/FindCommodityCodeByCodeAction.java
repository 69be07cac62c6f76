/*
 * Looks up a commodity code record by the code String in input[0] and returns it as ModelEvent
 * data, or an ERROR status when the DAO returns null.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindCommodityCodeByCodeAction implements ModelAction {

    public FindCommodityCodeByCodeAction() {
    }

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        CommodityCodeDAO dao = new CommodityCodeDAO();
        CommodityCodeDTO commodityCode = dao.selectByCode((String) input[0]);
        if (commodityCode != null) {
            event.setData(commodityCode);
        } else {
            // Nothing is caught here, so a miss shows only as ERROR status with no message added.
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }
    
}
