/*
 * Compares a month's declaration with a reference declaration by transaction nr and rebuilds the
 * month's transaction list with each entry tagged NEW, EXISTS, NEW_EDIT, OLD_EDIT or DELETED.
 * Reference entries are numbered by position so that removed ones can be put back near where they
 * stood. Both inputs are changed in place, and the declaration itself is returned as the event
 * data.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackMonthAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        DeclarationDTO reference = (DeclarationDTO) input[0];
        DeclarationDTO declaration = (DeclarationDTO) input[1];
        DeclarationDTO result = trackMonth(reference, declaration);
        if (event.isSuccess()) {
            event.setData(result);
        }
        return event;
    }

    private DeclarationDTO trackMonth(DeclarationDTO reference, DeclarationDTO declaration) {
        // Every reference transaction in one of the four checked states is a deletion candidate.
        // Candidates matched in the month are removed later, and the rest count as deleted. The
        // loop also stores each entry's list index in number.
        List<Long> deleted = new ArrayList<>();
        for (int i = 0; i < reference.getTransactions().size(); i++) {
            reference.getTransactions().get(i).setNumber(i);
            if (reference.getTransactions().get(i).isNewState()
                    || reference.getTransactions().get(i).isNewEditState()
                    || reference.getTransactions().get(i).isExistsState()
                    || reference.getTransactions().get(i).isDeletedState()) {
                deleted.add(reference.getTransactions().get(i).getNr());
            }
        }
        List<TransactionViewDTO> results = new ArrayList<>();
        Map<Long, TransactionViewDTO> refs = new HashMap<>();
        for (TransactionViewDTO refTrans : reference.getTransactions()) {
            refs.put(refTrans.getNr(), refTrans);
        }
        for (int i = 0; i < declaration.getTransactions().size(); i++) {
            TransactionViewDTO monthTrans = declaration.getTransactions().get(i);
            // An nr of zero means a new transaction. A nonzero nr that is missing from the
            // reference is left out of the results.
            if (monthTrans.getNr() == 0) {
                monthTrans.setState(TransactionViewDTO.State.NEW);
                results.add(monthTrans);
            } else {
                TransactionViewDTO nrTrans = refs.get(monthTrans.getNr());
                if (nrTrans != null) {
                    deleted.remove(nrTrans.getNr());
                    boolean match = nrTrans.dataEquals(monthTrans);
                    // When the data differs, a copy of the reference entry tagged OLD_EDIT goes
                    // just before the month entry tagged NEW_EDIT. Because a copy is tagged, the
                    // reference entry keeps its own state.
                    if (!match) {
                        monthTrans.setState(TransactionViewDTO.State.NEW_EDIT);
                        TransactionViewDTO tempNrTrans = nrTrans.copy();
                        tempNrTrans.setState(TransactionViewDTO.State.OLD_EDIT);
                        results.add(tempNrTrans);
                        results.add(monthTrans);
                    } else {
                        monthTrans.setState(TransactionViewDTO.State.EXISTS);
                        results.add(monthTrans);
                    }
                }
            }
        }
        // Each leftover candidate is copied, tagged DELETED, and inserted at its old number. If
        // the slot before holds an OLD_EDIT, the copy goes one further to follow that pair: number
        // 2 with an OLD_EDIT at index 1 lands at index 3. A list too short for the position gets
        // the copy appended.
        for (Long nr : deleted) {
            TransactionViewDTO tempNrTrans = refs.get(nr).copy();
            if (!tempNrTrans.isDeletedState()) {
                tempNrTrans.setState(TransactionViewDTO.State.DELETED);
                if (tempNrTrans.getNumber() - 1 >= 0 && results.size() >= tempNrTrans.getNumber()) {
                    if (results.get(tempNrTrans.getNumber() - 1).isOldEditState()) {
                        results.add(tempNrTrans.getNumber() + 1, tempNrTrans);
                    } else {
                        if (results.size() >= tempNrTrans.getNumber()) {
                            results.add(tempNrTrans.getNumber(), tempNrTrans);
                        } else {
                            results.add(tempNrTrans);
                        }
                    }
                } else {
                    if (results.size() >= tempNrTrans.getNumber()) {
                        results.add(tempNrTrans.getNumber(), tempNrTrans);
                    } else {
                        results.add(tempNrTrans);
                    }
                }
            }
        }
        declaration.setTransactions(results);
        return declaration;
    }

}
