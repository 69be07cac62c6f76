/*
 * An active operator as offered for selection: id, identifier (bulstat) and its type, company,
 * and whether it is ticked in an operator table. toString gives the operator label
 * "bulstat-company" shown in lists and stored with results.
 */
package com.ed.bgintrastat.iomclient.dto;

public class OperatorResultDTO {

    private Integer id;
    private String bulstat;
    private String company;
    private String codeType;
    /**
     * Starts unticked rather than null, since the operator tables read it as a boolean.
     */
    private Boolean selected = Boolean.FALSE;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBulstat() {
        return bulstat;
    }

    public void setBulstat(String bulstat) {
        this.bulstat = bulstat;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return bulstat + "-" + company;
    }

}
