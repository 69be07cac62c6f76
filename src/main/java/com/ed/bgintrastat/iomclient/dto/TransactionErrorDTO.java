/*
 * One error an INSRES result reports for a declaration item: its id, the item number, the error
 * code, the error type and a comment.
 */
package com.ed.bgintrastat.iomclient.dto;

public class TransactionErrorDTO {

    private Integer id;
    private Integer number;
    private String code;
    private String type;
    private String comment;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
