/*
 * An INSRES result received for a declaration: its id, the date it was created, the declaration
 * it reports on with its errors, the operator label and the party it was sent for.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.util.Date;

public class ResultDTO {

    private Integer id;
    private Date date;
    private DeclarationErrorDTO declaration;
    private String operator;
    private OperatorIdentifierDTO party;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DeclarationErrorDTO getDeclaration() {
        return declaration;
    }

    public void setDeclaration(DeclarationErrorDTO declaration) {
        this.declaration = declaration;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setParty(OperatorIdentifierDTO party) {
        this.party = party;
    }

}
