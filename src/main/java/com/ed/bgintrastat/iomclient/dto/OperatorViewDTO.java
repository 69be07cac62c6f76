/*
 * A short view of an operator for the operator list: id, identifier (bulstat) and its type,
 * company and active flag.
 */
package com.ed.bgintrastat.iomclient.dto;

public class OperatorViewDTO {

    private Integer id;
    private String bulstat;
    private String codeType;
    private String company;
    private Boolean active;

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

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

}
