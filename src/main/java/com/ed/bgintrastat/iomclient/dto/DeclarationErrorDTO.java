/*
 * The declaration part of an INSRES result: the declaration's id, period, flow and totals as the
 * provider saw them, the result status, protocol number, error code, lateness, comment and the
 * provider's identifier, and the list of errors found on its items.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Carries one declaration result as a plain mutable bean with no logic of its own: each setter
 * stores its argument as given and each getter returns it. Every field starts null except late,
 * which starts false, and transactionErrors, which starts as an empty list. The totals are
 * BigDecimal, so amounts keep their exact decimal digits. A few fields, such as netMass, bulstat
 * and company, can be written here but have no getter.
 */
public class DeclarationErrorDTO {

    private Integer id;
    private String protocolNumber;
    private String flow;
    /**
     * A java.util.Date is mutable, and the getter and setter pass the same instance, so changing a
     * date obtained from this object changes the stored period too.
     */
    private Date refPeriod;
    private BigDecimal value;
    private BigDecimal statValue;
    private BigDecimal netMass;
    private String status;
    private Integer lines;
    /**
     * Boxed, so a result without an error code holds null; unboxing it into an int in that case
     * throws a NullPointerException.
     */
    private Integer errorCode;
    /**
     * A primitive, so a result whose lateness was never set reads as not late rather than null.
     */
    private boolean late;
    private String psiid;
    private String psiidType;
    private String comment;
    private String actionCode;
    private String bulstat;
    private String company;
    private String typeCode;
    /**
     * There is no setter for this list, so item errors are added through getTransactionErrors;
     * starting it empty means a result without errors gives an empty list, not null.
     */
    private List<TransactionErrorDTO> transactionErrors = new ArrayList<TransactionErrorDTO>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public Date getRefPeriod() {
        return refPeriod;
    }

    public void setRefPeriod(Date refPeriod) {
        this.refPeriod = refPeriod;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getStatValue() {
        return statValue;
    }

    public void setStatValue(BigDecimal statValue) {
        this.statValue = statValue;
    }

    public void setNetMass(BigDecimal netMass) {
        this.netMass = netMass;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getLines() {
        return lines;
    }

    public void setLines(Integer lines) {
        this.lines = lines;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isLate() {
        return late;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public String getPsiid() {
        return psiid;
    }

    public void setPsiid(String psiid) {
        this.psiid = psiid;
    }

    public String getPsiidType() {
        return psiidType;
    }

    public void setPsiidType(String psiidType) {
        this.psiidType = psiidType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setBulstat(String bulstat) {
        this.bulstat = bulstat;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Returns this object's own list rather than a copy, so adding to or clearing the returned
     * list changes this declaration directly.
     */
    public List<TransactionErrorDTO> getTransactionErrors() {
        return transactionErrors;
    }

}
