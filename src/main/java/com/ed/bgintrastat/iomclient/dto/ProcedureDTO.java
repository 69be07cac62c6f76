/*
 * A statistical procedure of the STATISTICAL_PROCEDURES table: id, numeric code, description,
 * type and reference year. Equality is by id and the code is what toString shows.
 */
package com.ed.bgintrastat.iomclient.dto;

public class ProcedureDTO {

    private Integer id;
    private Integer code;
    private String description;
    private Integer type;
    private Integer year;

    public ProcedureDTO() {
    }

    public ProcedureDTO(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Two objects are equal when their ids are equal, so a reference read back by id matches the
     * entry of the same id in a combo box list. Two blank entries (null ids) are equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ProcedureDTO other = (ProcedureDTO) obj;
        return (this.id == null) ? (other.id == null) : this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return (this.id != null ? this.id.hashCode() : 0);
    }

    /**
     * The code is the text shown in the transaction table and its combo boxes; the blank entry
     * with no code shows an empty string.
     */
    @Override
    public String toString() {
        return code == null ? "" : code.toString();
    }

}
