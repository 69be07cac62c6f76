/*
 * Recomputes a declaration's invoiced and statistical totals from its stored transactions. When
 * either total differs from the one held in the given result object, it writes the new totals to
 * the database and into that object. It loads the declaration through DeclarationDAO by the
 * result's id and sums values by transaction state. It then applies a corrective or a regular
 * formula, depending on the declaration's function.
 */
package com.ed.bgintrastat.iomclient.util;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class TotalAmountManager {
    /**
     * temp must be non-null and must hold non-null total amounts, since their intValue is read.
     * The same object is returned, updated only when the totals differ. SQLException passes
     * through from the DAO load and update.
     */
    public static DeclarationResultDTO sum(DeclarationResultDTO temp)
        throws SQLException
    {
        DeclarationDAO declDAO = new DeclarationDAO();
        DeclarationDTO decl = declDAO.selectById(temp.getId());
        List<TransactionViewDTO> declTransactions = decl.getTransactions();
        
        Integer sumDeleted = 0;
        Integer sumOldEdit = 0;
        Integer sumAmountBGN = 0;
        Integer sumNewOrNewEdit = 0;
        Integer sumStatAmount = 0;
        Integer sumStatDeleted = 0;
        Integer sumStatOldEdit = 0;
        Integer sumStatNewOrNewEdit = 0;
        Integer totalNumLines = 0;
        Integer numDetailLines = 0;
        Integer numCorrectiveLines = 0;
        // Null values count as 0 in the overall sums. The state-specific sums unbox getValueBGN
        // directly, so OLD_EDIT, DELETED, NEW and NEW_EDIT rows need a non-null invoiced value.
        // Every row also needs a non-null state.
        for(int j = 0; j < declTransactions.size(); j++) {
            sumAmountBGN = sumAmountBGN + 
                (declTransactions.get(j).getValueBGN() != null ? 
                declTransactions.get(j).getValueBGN() : 0);
            sumStatAmount = sumStatAmount + 
                (declTransactions.get(j).getStatValueBGN() != null ? 
                declTransactions.get(j).getStatValueBGN() : 0);
            // OLD_EDIT rows are counted neither as detail lines nor as corrective lines.
            if(declTransactions.get(j).getState().equals(TransactionViewDTO.State.OLD_EDIT)) {
                sumOldEdit = sumOldEdit + declTransactions.get(j).getValueBGN();
                sumStatOldEdit = sumStatOldEdit + 
                (declTransactions.get(j).getStatValueBGN() != null ? 
                    declTransactions.get(j).getStatValueBGN() : 0);
            } else {
                if(declTransactions.get(j).getState().equals(TransactionViewDTO.State.DELETED)) {
                    sumDeleted = sumDeleted + declTransactions.get(j).getValueBGN();
                    sumStatDeleted = sumStatDeleted + 
                        (declTransactions.get(j).getStatValueBGN() != null ? 
                        declTransactions.get(j).getStatValueBGN() : 0);
                    numCorrectiveLines++;
                }
                if(declTransactions.get(j).getState().equals(TransactionViewDTO.State.NEW) ||
                        declTransactions.get(j).getState().equals(TransactionViewDTO.State.NEW_EDIT)) {
                    sumNewOrNewEdit = sumNewOrNewEdit + declTransactions.get(j).getValueBGN();
                    sumStatNewOrNewEdit = sumStatNewOrNewEdit + 
                        (declTransactions.get(j).getStatValueBGN() != null ? 
                        declTransactions.get(j).getStatValueBGN() : 0);
                    numCorrectiveLines++;
                }
                // Every row that is not OLD_EDIT counts as a detail line, whatever its other
                // state.
                numDetailLines++;
            }
        }
        
        // Corrective example: NEW 100, NEW_EDIT 50, DELETED 30 and OLD_EDIT 20 give 150 - 30 - 20
        // = 100. The line total is the 3 DELETED, NEW and NEW_EDIT rows.
        if(decl.getFunc().equals(Constants.CORRECTIVE_FUNC)) {
            sumAmountBGN = sumNewOrNewEdit - sumDeleted - sumOldEdit;
            sumStatAmount = sumStatNewOrNewEdit - sumStatDeleted - sumStatOldEdit;
            totalNumLines = numCorrectiveLines;
        } else {
            // Regular example with the same rows: the running sum is 200, and subtracting 30 and
            // 20 leaves 150. Rows in any other state stay in the total, and every row counts as a
            // line.
            sumAmountBGN = sumAmountBGN - sumDeleted - sumOldEdit;
            sumStatAmount = sumStatAmount - sumStatDeleted - sumStatOldEdit;
            totalNumLines = declTransactions.size();
        }
        
        // Only the integer parts are compared, so any fraction in the stored totals is ignored. A
        // change in line counts alone never triggers a write.
        if(sumAmountBGN.intValue() != temp.getTotalInvAmount().intValue() ||
            sumStatAmount.intValue() != temp.getTotalStatAmount().intValue()) {
            
            decl.setTotalInvAmount(new BigDecimal(sumAmountBGN));
            decl.setTotalStatValue(new BigDecimal(sumStatAmount));
            decl.setTotalNumLines(totalNumLines);
            decl.setTotalNumDetailLines(numDetailLines);
            
            // The database is written before temp is changed, so if the update throws, temp keeps
            // its old totals.
            declDAO.writeUpdateDeclaration(decl);
            
            temp.setTotalInvAmount(new BigDecimal(sumAmountBGN));
            temp.setTotalStatAmount(new BigDecimal(sumStatAmount));
            // Only the line total is copied back to temp; the detail line count is stored only on
            // the declaration.
            temp.setTotalNumLines(totalNumLines);    
        }
        return temp;
    }
}
