/*
 * Saves the FavouriteDTO in input[0] as a favourite for the year Integer in input[1] through
 * FavouriteDAO.writeNewFavour. The event carries no data; a SQLException is logged and turned into
 * a SEVERE event carrying its message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.FavouriteDAO;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddFavouriteAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            FavouriteDAO dao = new FavouriteDAO();
            dao.writeNewFavour((FavouriteDTO) input[0], (Integer) input[1]);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        return event;
    }
}
