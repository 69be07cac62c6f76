/*
 * Loads the transaction view rows of one declaration, whose Integer id is the first input, and
 * returns them as event data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.TransactionDAO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.util.List;

public class FindTransactionsForDeclarationAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        List<TransactionViewDTO> result = null;
        TransactionDAO transDAO = new TransactionDAO();
        result = transDAO.selectAllByDeclarationId((Integer) input[0]);
        // A null list from the DAO is the only failure signal here. An empty list still counts as
        // success and is passed on as data.
        if (result != null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
