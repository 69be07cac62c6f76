/*
 * Reads, inserts or updates one operator record through OperatorDAO, chosen by the mode string in
 * input[0]. input[1] carries an Integer id for reads or an OperatorDTO for writes. Each helper
 * fills the shared event with data on success, or SEVERE and the exception text on failure. The
 * write helpers turn the duplicate error code into an ERROR whose message is a bundle key picked
 * by getErrorReason, not resolved text.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ModifyOperatorAction implements ModelAction {

    // Read, add or update operator details.
    public static final String READ_MODE = "READ_MODE";
    public static final String WRITE_NEW_MODE = "WRITE_NEW_MODE";
    public static final String WRITE_UPDATE_MODE = "WRITE_UPDATE_MODE";

    // Database error code treated as a duplicate EIK conflict.
    private static final int DUPLICATE_EIK_ERROR_CODE = -104;

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        OperatorDAO operatorDAO = new OperatorDAO();

        // The mode strings are distinct, so at most one helper runs; an unknown mode returns the
        // event with no data, status change or messages.
        if (((String) input[0]).equals(READ_MODE)) {
            doReadMode(event, input, operatorDAO);
        } else if (((String) input[0]).equals(WRITE_NEW_MODE)) {
            doWriteNewMode(event, input, operatorDAO);
        }

        if (((String) input[0]).equals(WRITE_UPDATE_MODE)) {
            doWriteUpdateMode(event, input, operatorDAO);
        }

        return event;
    }

    private void doReadMode(ModelEvent event, Object[] input, OperatorDAO operatorDAO) {
        try {
            // The selectById result becomes the event data as is; a non-Integer input[1] fails the
            // cast and is reported through the generic catch.
            event.setData(operatorDAO.selectById((Integer) input[1]));
        } catch (SQLException ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } catch (Exception ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
    }

    private void doWriteUpdateMode(ModelEvent event, Object[] input, OperatorDAO operatorDAO) {
        try {
            operatorDAO.writeUpdateOperatorDetails((OperatorDTO) input[1]);
        } catch (SQLException ex) {
            // Only the duplicate code is refined into an ERROR with a chosen key; any other
            // database error keeps its raw message and SEVERE status, and both paths are logged.
            if (ex.getErrorCode() == DUPLICATE_EIK_ERROR_CODE) {
                getErrorReason(event, input, operatorDAO);
            } else {
                event.setStatus(ModelEvent.Status.SEVERE);
                event.getMessages().add(ex.getMessage());
            }
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } catch (Exception ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
    }

    private void doWriteNewMode(ModelEvent event, Object[] input, OperatorDAO operatorDAO) {
        try {
            // The id returned for the inserted row is passed back as event data; the update path
            // sets no data.
            Integer id = operatorDAO.writeNewOperatorDetails((OperatorDTO) input[1]);
            event.setData(id);
        } catch (SQLException ex) {
            if (ex.getErrorCode() == DUPLICATE_EIK_ERROR_CODE) {
                getErrorReason(event, input, operatorDAO);
            } else {
                event.setStatus(ModelEvent.Status.SEVERE);
                event.getMessages().add(ex.getMessage());
            }
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        } catch (Exception ex) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().add(ex.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
    }

    private void getErrorReason(ModelEvent event, Object[] input, OperatorDAO operatorDAO) {
        try {
            // Loads the default operator to decide which record the duplicate EIK clashes with.
            // Example: same bulstat as the edited DTO and getIso() false gives
            // operatoredit.error.duplicatetdpeik; a different bulstat, or the same one with
            // getIso() true, gives operatoredit.error.duplicateisoeik.
            OperatorDTO mainOperator = operatorDAO.selectById(OperatorDTO.DEFAULT_OPERATOR_ID);
            OperatorDTO editedIso = (OperatorDTO) input[1];
            if (mainOperator.getBulstat().equals(editedIso.getBulstat()) && !mainOperator.getIso()) {
                event.setStatus(ModelEvent.Status.ERROR);
                event.getMessages().add("operatoredit.error.duplicatetdpeik");
            } else {
                event.setStatus(ModelEvent.Status.ERROR);
                event.getMessages().add("operatoredit.error.duplicateisoeik");
            }
        } catch (SQLException e) {
            // If this lookup fails, the event is marked SEVERE but gets no message text.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
        }
    }
}
