/*
 * Collects result rows from InsresDAO for each selected operator over a date range, tags each row
 * with the operator's text form and merges them into one list. Inputs are the OperatorResultDTO
 * list, then min and max Dates. Each operator is queried separately with its bulstat, company and
 * id.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindInsresResultListAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        InsresDAO dao = new InsresDAO();
        List<ResultDTO> results = new ArrayList<ResultDTO>();
        List<OperatorResultDTO> selected = (List<OperatorResultDTO>) input[0];
        Date min = (Date) input[1];
        Date max = (Date) input[2];
        List<ResultDTO> d;
        for (OperatorResultDTO current : selected) {
            Integer operatorId = current.getId();
            String bulstat = current.getBulstat();
            String company = current.getCompany();
            // The try sits inside the loop, so a SQLException for one operator records SEVERE and
            // a message but the remaining operators are still queried, possibly adding several
            // messages.
            try {
                d = dao.selectResultList(bulstat, company, operatorId, min, max);
                // Store the operator name for each result retrieved.
                for (ResultDTO dto : d) {
                    dto.setOperator(current.toString());
                }
                results.addAll(d);
            } catch (SQLException ex) {
                event.setStatus(ModelEvent.Status.SEVERE);
                event.getMessages().add(ex.getMessage());
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
        // Any failure drops all gathered rows, even those from operators whose queries succeeded.
        if (event.isSuccess()) {
            event.setData(results);
        }
        return event;
    }
}
