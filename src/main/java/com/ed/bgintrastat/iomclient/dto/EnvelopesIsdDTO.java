/*
 * Links an envelope id to a declaration id, with its own id and a creation date. Every field is a
 * nullable wrapper or Date that stays null until set, and the accessors do no checks.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.util.Date;

public class EnvelopesIsdDTO {

    private Integer id;
    private Integer envId;
    private Date creationDate;
    private Integer declarationId;

    public Integer getEnvId() {
        return envId;
    }

    public void setEnvId(Integer envId) {
        this.envId = envId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getDeclarationId() {
        return declarationId;
    }

    public void setDeclarationId(Integer declarationId) {
        this.declarationId = declarationId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}
