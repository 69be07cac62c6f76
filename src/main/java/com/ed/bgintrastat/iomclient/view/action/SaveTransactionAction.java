/*
 * Applies one transaction change through TransactionDAO, choosing the call from the mode string in
 * input[0]; input[1] is the TransactionViewDTO. Modes share helpers: edit and undo-edit both
 * update, delete and undo-new both delete by id, and new and undo-delete both insert. Each helper
 * leaves the event empty on success and sets SEVERE with the exception text on failure, so callers
 * learn the outcome only from the returned event.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.TransactionDAO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveTransactionAction implements ModelAction {

    /**
     * The undo modes have no DAO calls of their own; execute maps them onto the insert, update and
     * delete paths.
     */
    public static final String WRITE_NEW_MODE = "WRITE_NEW_MODE";
    public static final String WRITE_UPDATE_MODE = "WRITE_UPDATE_MODE";
    public static final String DELETE_MODE = "DELETE_MODE";
    public static final String UNDO_DELETE_MODE = "UNDO_DELETE_MODE";
    public static final String UNDO_NEW_MODE = "UNDO_NEW_MODE";
    public static final String UNDO_EDIT_MODE = "UNDO_EDIT_MODE";

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        String error = null;
        TransactionDAO transactionDAO = new TransactionDAO();
        List<TransactionViewDTO> result = null;

        if (((String) input[0]).equals(WRITE_NEW_MODE)) {
            doWriteNewMode(event, input, transactionDAO);
        } else if (((String) input[0]).equals(WRITE_UPDATE_MODE) || ((String) input[0]).equals(UNDO_EDIT_MODE)) {
            doWriteUpdateMode(event, input, transactionDAO);
        } else if (((String) input[0]).equals(DELETE_MODE) || ((String) input[0]).equals(UNDO_NEW_MODE)) {
            doDeleteMode(event, input, transactionDAO);
        } else if (((String) input[0]).equals(UNDO_DELETE_MODE)) {
            // Undoing a delete inserts the transaction again through writeNewTransaction, the same
            // call used for a new transaction.
            doWriteNewMode(event, input, transactionDAO);
        }

        return event;
    }

    private void doWriteUpdateMode(ModelEvent event, Object[] input, TransactionDAO transactionDAO) {
        try {
            transactionDAO.writeUpdateTransaction((TransactionViewDTO) input[1]);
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

    private void doWriteNewMode(ModelEvent event, Object[] input, TransactionDAO transactionDAO) {
        try {
            // No data is set after the insert, so the caller's event carries no result from
            // writeNewTransaction.
            transactionDAO.writeNewTransaction((TransactionViewDTO) input[1]);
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

    private void doWriteNewModeWithId(ModelEvent event, Object[] input, TransactionDAO transactionDAO) {
        try {
            transactionDAO.writeNewTransactionWithId((TransactionViewDTO) input[1]);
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

    private void doDeleteMode(ModelEvent event, Object[] input, TransactionDAO transactionDAO) {
        try {
            // Only getId() is used, so a null id is passed to deleteById as is, while a null DTO
            // throws and is reported by the generic catch.
            transactionDAO.deleteById(((TransactionViewDTO) input[1]).getId());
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
}
