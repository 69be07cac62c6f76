/*
 * Resolves a country by its code String in input[0] for the year Integer in input[1] via
 * CountryDAO.selectByCodeAndYear, putting the country in the event data or setting ERROR when the
 * DAO returns null.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CountryDAO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindCountryByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        CountryDAO dao = new CountryDAO();
        CountryDTO country = dao.selectByCodeAndYear((String) input[0], (Integer) input[1]);
        if (country != null) {
            event.setData(country);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }

}
