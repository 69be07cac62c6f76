/*
 * Builds and stores a corrective declaration for the declaration whose id is the first input. It
 * loads that declaration, asks FindReferenceTrackAction for its reference, passes both to
 * TrackMonthAction, and writes the declaration that comes back as the corrective. The event
 * carries no data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GenerateCorrectiveAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        try {
            DeclarationDAO declarationDAO = new DeclarationDAO();
            DeclarationDTO month =
                    declarationDAO.selectById((Integer) input[0]);
            // The reference must be found from the loaded declaration before tracking, because
            // tracking needs both of them.
            DeclarationDTO reference = findReferenceTrack(month);
            month = trackMonth(reference, month);
            declarationDAO.writeCorrective(month);
        } catch (SQLException ex) {
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, ex.getMessage());
            // Only database errors are caught here; they give SEVERE status without a message.
            event.setStatus(ModelEvent.Status.SEVERE);
        }
        return event;
    }

    /**
     * Returns null when the reference action does not succeed or finds nothing, and that null is
     * still passed on to the tracking step.
     */
    private DeclarationDTO findReferenceTrack(DeclarationDTO dto) {
        DeclarationDTO result = null;
        ModelEvent event = new FindReferenceTrackAction().execute(dto);
        if (event.isSuccess() && event.getData() != null) {
            result = (DeclarationDTO) event.getData();
        }
        return result;
    }

    private DeclarationDTO trackMonth(DeclarationDTO reference,
                                      DeclarationDTO declaration) {
        ModelEvent event =
            new TrackMonthAction().execute(reference, declaration);
        // The declaration is replaced by whatever the tracking action returns as data, so that
        // result is what writeCorrective stores.
        declaration = (DeclarationDTO) event.getData();
        return declaration;
    }
}
