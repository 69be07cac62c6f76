/*
 * Carries one declaration's header values, its running totals and its ordered list of transaction
 * lines. setTransactions stores the list and numbers each line by its position. sameTransactions
 * compares the lines of two declarations pair by pair through TransactionViewDTO.dataEquals. The
 * amount totals and the line count start at zero, while totalNumDetailLines and the dates stay
 * null until they are set. Most setters carry @Mandatory, but getId/setId, the transaction list
 * and the corrective line count do not.
 */
package com.ed.bgintrastat.iomclient.dto;

import com.sun.aus.constraints.annotation.Mandatory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeclarationDTO {

    private Integer id;
    private Integer isdCreatedForISOId;
    private Date creationDate;
    private Date refPeriod;
    private String func;
    private String flow;
    private String currencyCode;
    /**
     * Zero defaults let a new instance report sums of 0 rather than null before any totals are
     * set.
     */
    private BigDecimal totalNetMass = new BigDecimal(0);
    private BigDecimal totalInvAmount = new BigDecimal(0);
    private BigDecimal totalStatValue = new BigDecimal(0);
    private Integer totalNumLines = new Integer(0);
    private Integer totalNumDetailLines;
    /**
     * Starts empty, so getTransactions and toString work on a fresh instance;
     * setTransactions(null) would fail with NullPointerException when its loop reads the size.
     */
    private List<TransactionViewDTO> transactions = new ArrayList();
    private Integer totalCorrectiveLines = 0;
    
    /**
     * Order matters: two lists holding the same lines in a different order compare as different.
     * Lists of sizes 3 and 2 give false at once, with no per-line check. The loop does not stop at
     * the first mismatch, but result stays false once it has been cleared. A null argument throws
     * NullPointerException.
     */
    public boolean sameTransactions(DeclarationDTO second) {
        
        boolean result = true;
        List<TransactionViewDTO> trans1 = this.getTransactions();
        List<TransactionViewDTO> trans2 = second.getTransactions();
        
        // Checking the sizes first keeps trans2.get(i) within range in the loop below.
        if(trans1.size() != trans2.size()) {
            result = false;
        }else {
            
            for(int i = 0; i < trans1.size(); i++) {
                if(!trans1.get(i).dataEquals(trans2.get(i))) {
                    result = false;
                }
            }
            
        }
        
        return result;
    }
    
    /**
     * Defaults to 0, not null; the setter accepts null unchecked.
     */
    public void setTotalCorrectiveLines(Integer lines) {
        this.totalCorrectiveLines = lines;
    }
    
    public Integer getTotalCorrectiveLines() {
        return this.totalCorrectiveLines;
    }
    
    public List<TransactionViewDTO> getTransactions() {
        return transactions;
    }

    /**
     * The caller's list is kept by reference, not copied, and its elements are numbered from 1: a
     * list of three gets 1, 2, 3. Lines added later through getTransactions are not renumbered.
     */
    public void setTransactions(List<TransactionViewDTO> transactions) {
        this.transactions = transactions;
        for (int i = 0; i < this.transactions.size(); i++) {
            this.transactions.get(i).setNumberInDeclaration(i + 1);
        }
    }

    public Date getCreationDate() {
        return creationDate;
    }

    @Mandatory
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Mandatory
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getFlow() {
        return flow;
    }

    @Mandatory
    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getFunc() {
        return func;
    }

    @Mandatory
    public void setFunc(String func) {
        this.func = func;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIsdCreatedForISOId() {
        return isdCreatedForISOId;
    }

    @Mandatory
    public void setIsdCreatedForISOId(Integer isdCreatedForISOId) {
        this.isdCreatedForISOId = isdCreatedForISOId;
    }

    public Date getRefPeriod() {
        return refPeriod;
    }

    @Mandatory
    public void setRefPeriod(Date refPeriod) {
        this.refPeriod = refPeriod;
    }

    public BigDecimal getTotalInvAmount() {
        return totalInvAmount;
    }

    @Mandatory
    public void setTotalInvAmount(BigDecimal totalInvAmount) {
        this.totalInvAmount = totalInvAmount;
    }

    public BigDecimal getTotalNetMass() {
        return totalNetMass;
    }

    @Mandatory
    public void setTotalNetMass(BigDecimal totalNetMass) {
        this.totalNetMass = totalNetMass;
    }

    public Integer getTotalNumDetailLines() {
        return totalNumDetailLines;
    }

    @Mandatory
    public void setTotalNumDetailLines(Integer totalNumDetailLines) {
        this.totalNumDetailLines = totalNumDetailLines;
    }

    public Integer getTotalNumLines() {
        return totalNumLines;
    }

    @Mandatory
    public void setTotalNumLines(Integer totalNumLines) {
        this.totalNumLines = totalNumLines;
    }

    public BigDecimal getTotalStatValue() {
        return totalStatValue;
    }

    @Mandatory
    public void setTotalStatValue(BigDecimal totalStatValue) {
        this.totalStatValue = totalStatValue;
    }

    @Override
    public String toString() {

        // The line count comes from the list size, not from totalNumLines, so the two can differ.
        return "declaration id:" + id
                + " total value:" + totalInvAmount
                + " lines:" + transactions.size()
                ;
    }//toString
}//DeclarationDTO
