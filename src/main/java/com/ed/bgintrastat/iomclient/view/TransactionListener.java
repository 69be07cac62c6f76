/*
 * Callbacks for transaction editing: count and total changes, saving a declaration, and access to
 * the operator result, reference period and year change listeners.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;

import java.math.BigDecimal;

import javax.swing.event.ChangeListener;

public interface TransactionListener {
    void transactionNumberChanged(int number);
    void transactionTotalValueChanged(BigDecimal totalValue);
    void transactionTotalStatValueChanged(BigDecimal totalStatValue);
    boolean saveDeclarationRequest(DeclarationDTO declaration);
    OperatorResultDTO getOperatorResult();
    int getRefYear();
    int getRefMonth();
    boolean isValidRefPeriod();
    void addYearListener(ChangeListener listener);
}
