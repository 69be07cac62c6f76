/*
 * Builds the error list for one insres record whose Integer id is input[0]. A declaration-level
 * TransactionErrorDTO made from the record's declaration error code, type code and comment is
 * placed first only when it carries information, and the transaction rows from
 * InsresTransactionsDAO for the same id follow. A SQLException anywhere yields SEVERE with the
 * message and no data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dao.InsresTransactionsDAO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FindInsresTransactionForInsresAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        String error = null;
        TransactionErrorDTO decError = new TransactionErrorDTO();
        List<TransactionErrorDTO> result = new ArrayList<TransactionErrorDTO>();
        try {
            InsresDAO insresDao = new InsresDAO();
            ResultDTO insres = insresDao.selectById((Integer) input[0]);
            
            // Requires selectById to return a record with a declaration, since both are
            // dereferenced directly.
            Integer code = insres.getDeclaration().getErrorCode();
            boolean addDecInfo = false;
            // Code 0 is still copied into the DTO but does not on its own make the entry worth
            // adding, and null becomes an empty string; for example code 0 with blank type and
            // comment adds nothing, while code 5 adds the entry.
            if (code != null) {
                if (code != 0) {
                    addDecInfo = true;
                }
                decError.setCode(code.toString());
            } else {
                decError.setCode("");
            }
            
            String type = insres.getDeclaration().getTypeCode();
            // Whitespace-only type or comment counts as empty and is stored as an empty string.
            if (type != null && type.trim().length() > 0) {
                addDecInfo = true;
                decError.setType(type.toString());
            } else {
                decError.setType("");
            }
            
            String comment = insres.getDeclaration().getComment();
            if (comment != null && comment.trim().length() > 0) {
                addDecInfo = true;
                decError.setComment(comment.toString());
            } else {
                decError.setComment("");
            }
            if (addDecInfo) {
                result.add(decError);
            }
            InsresTransactionsDAO dao = new InsresTransactionsDAO();
            // The filter is built from the same id, selecting the transactions tied to this insres
            // record.
            List<TransactionErrorDTO> trans = dao.selectAll("INSRES_ID=" + ((Integer) input[0]).toString());
            result.addAll(trans);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
            error = ex.getMessage();
        }

        if (error == null) {
            event.setData(result);
        } else {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(error);
        }
        return event;
    }
}
