/*
 * Builds one DeclarationSummaryDTO per selected operator, each holding the operator's bulstat, its
 * text form, the flow and the declaration ids DeclarationDAO finds for that operator, flow, func
 * and date range. Inputs are positional: operator list, flow, func, min Date, max Date. The list
 * is returned as data only if every query succeeds.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationSummaryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindDeclarationSummariesAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();      
        DeclarationDAO declarationDAO = new DeclarationDAO();
        List<DeclarationSummaryDTO> results = new ArrayList<DeclarationSummaryDTO>();
        // Unchecked cast: element types are not verified here, so a wrong element type fails later
        // at get(i).
        List<OperatorResultDTO> operators = (List<OperatorResultDTO>) input[0];
        String flow = (String) input[1];
        String func = (String) input[2];
        Date min = (Date) input[3];
        Date max = (Date) input[4];

        try {
            // The try wraps the whole loop, so the first SQLException stops the remaining
            // operators from being processed.
            for (int i = 0; i < operators.size(); i++) {
                DeclarationSummaryDTO dto = new DeclarationSummaryDTO(operators.get(i).getBulstat());
                dto.setOperator(operators.get(i).toString());
                dto.setFlow(flow);
                dto.setDeclarationIds(declarationDAO.selectDeclarationIds(
                        operators.get(i).getId(), flow, func, min, max));
                results.add(dto);
            }
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());            
        }
        // Summaries built before a failure are dropped; data is set only when isSuccess() holds
        // after the catch has set SEVERE.
        if (event.isSuccess()) {
            event.setData(results);
        }
        return event;
    }
}
