/*
 * Describes one declaration as a result row: its id, amount totals, line count, bulstat, operator,
 * period, flow and received status. It also flags links to related declarations (withInsres,
 * withRegular with regularId, withCorrective) and a ledgerExport marker. Every accessor is a plain
 * get or set with no validation, so consistency between the fields rests with whoever fills them.
 * DeclarationExportDTO adds selection and export state on top.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.math.BigDecimal;
import java.util.Date;

public class DeclarationResultDTO {
    
    private Integer id;
    /**
     * Both totals and totalNumLines start at zero, so a fresh row reports 0 instead of null.
     */
    private BigDecimal totalInvAmount = new BigDecimal(0);
    private BigDecimal totalStatAmount = new BigDecimal(0);
    private Integer totalNumLines = new Integer(0);
    private String bulstat;
    private String operator;
    private Date refPeriod;
    private String statusReceived;
    /**
     * These initialisers match Java's default of false; withCorrective relies on that default
     * alone.
     */
    private boolean withInsres = false;
    private boolean withRegular = false;
    /**
     * Nothing here keeps regularId in step with withRegular: either one can be set without the
     * other.
     */
    private Integer regularId;
    private String flow;
    private boolean withCorrective;
    private boolean ledgerExport = false;

    public boolean isLedgerExport() {
        return ledgerExport;
    }

    public void setLedgerExport(boolean ledgerExport) {
        this.ledgerExport = ledgerExport;
    }

    public BigDecimal getTotalStatAmount() {
        return totalStatAmount;
    }

    public void setTotalStatAmount(BigDecimal totalStatAmount) {
        this.totalStatAmount = totalStatAmount;
    }
    
    public boolean isWithCorrective() {
        return withCorrective;
    }

    public void setWithCorrective(boolean withCorrective) {
        this.withCorrective = withCorrective;
    }
    
    
    
    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Integer getRegularId() {
        return regularId;
    }

    public void setRegularId(Integer regularId) {
        this.regularId = regularId;
    }

    
    public boolean isWithRegular() {
        return withRegular;
    }

    public void setWithRegular(boolean withRegular) {
        this.withRegular = withRegular;
    }

    
    public boolean isWithInsres() {
        return withInsres;
    }

    public void setWithInsres(boolean withInsres) {
        this.withInsres = withInsres;
    }

    public String getStatusReceived() {
        return statusReceived;
    }

    public void setStatusReceived(String statusReceived) {
        this.statusReceived = statusReceived;
    }

    public String getBulstat() {
        return bulstat;
    }

    public void setBulstat(String bulstat) {
        this.bulstat = bulstat;
    }

    public Date getRefPeriod() {
        return refPeriod;
    }

    public void setRefPeriod(Date refPeriod) {
        this.refPeriod = refPeriod;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getTotalInvAmount() {
        return totalInvAmount;
    }

    public void setTotalInvAmount(BigDecimal totalInvAmount) {
        this.totalInvAmount = totalInvAmount;
    }

    public Integer getTotalNumLines() {
        return totalNumLines;
    }

    public void setTotalNumLines(Integer totalNumLines) {
        this.totalNumLines = totalNumLines;
    }

    @Override
    public String toString() {

        // The line count shown is the stored totalNumLines field; totalStatAmount is left out of
        // the text.
        return "declaration result id:" + id
                + " total value:" + totalInvAmount
                + " lines:" + totalNumLines
                ;
    }
    
}//DeclarationResultDTO
