/*
 * Deletes the FavouriteDTO in input[0] through FavouriteDAO. Success returns an event with neither
 * data nor messages, and a database failure returns a SEVERE event with the SQLException text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.FavouriteDAO;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveFavouriteAction implements ModelAction {
    
        @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        String error = null;

        try {   
             FavouriteDAO dao = new FavouriteDAO();
             dao.deleteFavour((FavouriteDTO) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        // Only a database failure changes the event; a wrong argument type throws a
        // ClassCastException out of execute instead.
        if (error != null) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }

        return event;
    }


}
