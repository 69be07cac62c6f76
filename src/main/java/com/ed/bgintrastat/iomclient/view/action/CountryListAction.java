/*
 * Lists the countries of the year Integer in input[1], ordered by code. input[0] is true for the
 * partner (dispatch) list, which holds the year's partner countries, and false for the origin and
 * vehicle lists, which hold all of them; TransactionPanel removes the codes each list must not
 * offer. The data is always a modifiable list, empty when the query fails, because the panel
 * changes it without checking the status; the failure is still reported as SEVERE with the
 * SQLException message.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CountryDAO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CountryListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        List<CountryDTO> result = new ArrayList<CountryDTO>();
        try {
            CountryDAO dao = new CountryDAO();
            result = (Boolean) input[0] ? dao.selectPartnersForYear((Integer) input[1])
                    : dao.selectAllForYear((Integer) input[1]);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
        }
        event.setData(result);
        return event;
    }
}
