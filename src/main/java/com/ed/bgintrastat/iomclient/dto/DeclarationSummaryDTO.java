/*
 * Gathers the ids of several declarations under one shared bulstat, operator, reference period,
 * flow, ledgerExport flag and integer BGN value. size() reports how many ids are held. The
 * no-argument constructor leaves everything unset except the empty id list.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class DeclarationSummaryDTO {

    /**
     * Starts empty, so size() returns 0 on a new instance. setDeclarationIds keeps the given list
     * by reference, so later changes to it show in size(), and a null list makes size() throw.
     */
    private List<Integer> declarationIds = new ArrayList();
    private String bulstat;
    private String operator;
    private boolean ledgerExport = false;
    /**
     * An int, so only whole values fit; it defaults to 0.
     */
    private int valueBGN;
    private Date refPeriod;
    private String flow;
    
    public boolean isLedgerExport() {
        return ledgerExport;
    }

    public void setLedgerExport(boolean ledgerExport) {
        this.ledgerExport = ledgerExport;
    }
    
    public void setValueBGN(int value) {
        valueBGN = value;
    }
    
    public int getValueBGN() {
        return valueBGN;
    }
    
    public void setRefPeriod(Date period) {
        refPeriod = period;
    }
    
    public Date getRefPeriod() {
        return refPeriod;
    }
    
    public void setFlow(String flow) {
        this.flow = flow;
    }
    
    public String getFlow() {
        return flow;
    }
    
    public DeclarationSummaryDTO() {
    }

    /**
     * Only bulstat is set; the other fields keep their defaults.
     */
    public DeclarationSummaryDTO(String bulstat) {
        this.bulstat = bulstat;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    
    public String getBulstat() {
        return bulstat;
    }

    public void setBulstat(String bulstat) {
        this.bulstat = bulstat;
    }

    public List<Integer> getDeclarationIds() {
        return declarationIds;
    }

    public void setDeclarationIds(List<Integer> declarationIds) {
        this.declarationIds = declarationIds;
    }

    public int size() {
        return this.declarationIds.size();
    }
}
