/*
 * Saves a declaration, then applies each of its transactions' edit states through
 * SaveTransactionAction. input[0] picks new or update mode and input[1] is the DeclarationDTO. The
 * declaration is written first, and its id is copied into transactions before their calls, so the
 * transaction writes depend on that write. Any exception stops the loop, skips the remaining
 * transactions, marks the event SEVERE and is logged.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveDeclarationAction implements ModelAction {

    /**
     * These hold the same strings as SaveTransactionAction's constants of the same name, which is
     * why the loops can pass them straight to that action.
     */
    public static final String WRITE_NEW_MODE = "WRITE_NEW_MODE";
    public static final String WRITE_UPDATE_MODE = "WRITE_UPDATE_MODE";

    @Override
    public ModelEvent execute(Object... input) {

        ModelEvent event = new ModelEvent();
        String error = null;
        DeclarationDAO declarationDAO = new DeclarationDAO();
        List<DeclarationDTO> result = null;

        // Any other mode string leaves the event empty.
        if (((String) input[0]).equals(WRITE_NEW_MODE)) {
            doWriteNewMode(event, input, declarationDAO);
        } else if (((String) input[0]).equals(WRITE_UPDATE_MODE)) {
            doWriteUpdateMode(event, input, declarationDAO);
        }

        return event;
    }

    private void doWriteUpdateMode(ModelEvent event, Object[] input, DeclarationDAO declarationDAO) {
        
        DeclarationDTO declaration = (DeclarationDTO) input[1];
        // One SaveTransactionAction serves every transaction. Each execute call reports its own
        // failures in the event it returns, so only exceptions raised in this method reach the
        // catch blocks below.
        SaveTransactionAction saveTransactionAction = new SaveTransactionAction();
        
        try {
            // The declaration update runs before the loop; if it throws, no transaction is
            // touched.
            declarationDAO.writeUpdateDeclaration(declaration);
            for (int i = 0; i < declaration.getTransactions().size(); i++) {
                TransactionViewDTO transaction = declaration.getTransactions().get(i);
                // Branches are tried in order and the first match wins. Example: a new, non-refer
                // transaction is inserted. A new refer transaction with id 5 fails the first test
                // and is updated by the second. A new refer transaction with a null id matches
                // nothing and is skipped.
                if (transaction.isNewState() && !transaction.isRefer()) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(WRITE_NEW_MODE, transaction));
                } else if (transaction.isNewEditState() || (transaction.isNewState() && transaction.getId() != null)) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(WRITE_UPDATE_MODE, transaction));
                } else if (transaction.isDeletedState() && !transaction.isRefer()) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(SaveTransactionAction.DELETE_MODE, transaction));
                } else if (transaction.isUndoDeletedState()) {
                    // Restore the deleted transaction under its number as id.
                    transaction.setDeclarationId(declaration.getId());
                    transaction.setId(transaction.getNumber());
                    // SaveTransactionAction routes UNDO_DELETE_MODE to its insert path, so the
                    // transaction is written again rather than updated.
                    checkTransactionEvent(event, saveTransactionAction.execute(SaveTransactionAction.UNDO_DELETE_MODE, transaction));
                } else if (transaction.isUndoNewState()) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(SaveTransactionAction.UNDO_NEW_MODE, transaction));
                } else if (transaction.isUndoEditState()) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(SaveTransactionAction.UNDO_EDIT_MODE, transaction));
                }
            }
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

    private void checkTransactionEvent(ModelEvent event, ModelEvent transactionEvent) {
        if (transactionEvent != null && transactionEvent.isSevere()) {
            event.setStatus(ModelEvent.Status.SEVERE);
            event.getMessages().addAll(transactionEvent.getMessages());
        }
    }

    private void doWriteNewMode(ModelEvent event, Object[] input, DeclarationDAO declarationDAO) {
        
        DeclarationDTO declaration = (DeclarationDTO) input[1];
        SaveTransactionAction saveTransactionAction = new SaveTransactionAction();
        
        try {
            // getId() is read after this call for each new transaction, so they get whatever id
            // the declaration holds once the insert returns.
            declarationDAO.writeNewDeclaration(declaration);
            for (int i = 0; i < declaration.getTransactions().size(); i++) {
                TransactionViewDTO transaction = declaration.getTransactions().get(i);
                if (transaction.isNewState()) {
                    transaction.setDeclarationId(declaration.getId());
                    checkTransactionEvent(event, saveTransactionAction.execute(WRITE_NEW_MODE, transaction));
                } else if (transaction.isNewEditState()) {
                    checkTransactionEvent(event, saveTransactionAction.execute(WRITE_UPDATE_MODE, transaction));
                } else if (transaction.isDeletedState() && !transaction.isRefer()) {
                    checkTransactionEvent(event, saveTransactionAction.execute(SaveTransactionAction.DELETE_MODE, transaction));
                }
            }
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
