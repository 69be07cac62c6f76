/*
 * The identifier of an operator: id, identifier (bulstat) and the type of that identifier.
 */
package com.ed.bgintrastat.iomclient.dto;

public class OperatorIdentifierDTO {

    private Integer id;
    private String bulstat;
    private String codeType;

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

}
