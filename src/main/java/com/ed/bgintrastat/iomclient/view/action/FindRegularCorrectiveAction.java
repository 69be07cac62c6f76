/*
 * Gathers export records for several operators within one date range into a single list and
 * returns that list as the event data. Each record is tagged with its operator's Bulstat and
 * display text before it is added, so the caller can tell which operator each row belongs to.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindRegularCorrectiveAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        List<DeclarationExportDTO> results = new ArrayList<DeclarationExportDTO>();
        DeclarationDAO declarationDAO = new DeclarationDAO();
        // The input order is fixed: the operator list, then the lower and upper date bounds, which
        // are passed unchanged to every DAO query.
        List<OperatorResultDTO> operators = (List<OperatorResultDTO>) input[0];
        Date min = (Date) input[1];
        Date max = (Date) input[2];
        try {
            for (int i = 0; i < operators.size(); i++) {
                List<DeclarationExportDTO> opResults = declarationDAO.selectExportsByOperator(operators.get(i).getId(), min, max);
                for (int j = 0; j < opResults.size(); j++) {
                    DeclarationExportDTO dto = opResults.get(j);
                    // The DTOs from the DAO are changed in place and then added to the combined
                    // list; no copies are made here.
                    dto.setBulstat(operators.get(i).getBulstat());
                    dto.setOperator(operators.get(i).toString());
                    results.add(dto);
                }
            }
            event.setData(results);
        } catch (SQLException ex) {
            // A database failure for any operator ends the loop. The partial list is never set as
            // data, so the caller gets only the SEVERE status and the message.
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
        return event;
    }
}
