/*
 * Resolves a region by the code String in input[0] through RegionDAO, returning the RegionDTO as
 * event data or an ERROR status with no message when none matches.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.RegionDAO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

public class FindRegionByCodeAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        RegionDAO dao = new RegionDAO();
        RegionDTO region = dao.selectByCode((String) input[0]);
        if (region != null) {
            event.setData(region);
        } else {
            event.setStatus(ModelEvent.Status.ERROR);
        }
        return event;
    }

}
