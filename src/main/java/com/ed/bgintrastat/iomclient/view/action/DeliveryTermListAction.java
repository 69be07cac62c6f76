/*
 * Lists the delivery terms (TOD_CODES) of the year Integer in input[0], ordered by code, through
 * DeliveryTermDAO.selectAllForYear. The data is always a modifiable list, empty when the query
 * fails, because TransactionPanel changes it without checking the status; the failure is still
 * reported as SEVERE with the SQLException message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeliveryTermDAO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeliveryTermListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        List<DeliveryTermDTO> result = new ArrayList<DeliveryTermDTO>();
        try {
            DeliveryTermDAO dao = new DeliveryTermDAO();
            result = dao.selectAllForYear((Integer) input[0]);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        event.setData(result);
        return event;
    }
}
