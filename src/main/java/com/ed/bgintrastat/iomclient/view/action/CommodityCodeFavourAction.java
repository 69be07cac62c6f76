/*
 * Lists the favourite commodity codes of the operator id Integer in input[0] for the year Integer
 * in input[1] through CommodityCodeDAO.searchFavouriteCodes. The list is the event data; a
 * SQLException is logged and turned into a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommodityCodeFavourAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            CommodityCodeDAO dao = new CommodityCodeDAO();
            event.setData(dao.searchFavouriteCodes((Integer) input[0], (Integer) input[1]));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
