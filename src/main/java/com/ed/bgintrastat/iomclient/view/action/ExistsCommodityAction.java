/*
 * Answers whether active commodity codes already exist for the year Integer in input[0], the
 * codes a new import for that year would deactivate, through CommodityCodeDAO.existsForYear. The
 * data is always a non-null Boolean; the DAO logs a query failure and answers false.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class ExistsCommodityAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        CommodityCodeDAO dao = new CommodityCodeDAO();
        event.setData(Boolean.valueOf(dao.existsForYear((Integer) input[0], true)));
        return event;
    }
}
