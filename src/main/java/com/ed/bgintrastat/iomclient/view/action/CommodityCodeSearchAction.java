/*
 * Searches commodity codes by the CommodityCodeSearchCriteriaDTO in input[0] (free text or
 * category) through CommodityCodeDAO.searchWithText. The list is the event data; a SQLException
 * is logged and turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommodityCodeSearchAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            CommodityCodeDAO dao = new CommodityCodeDAO();
            event.setData(dao.searchWithText((CommodityCodeSearchCriteriaDTO) input[0]));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
