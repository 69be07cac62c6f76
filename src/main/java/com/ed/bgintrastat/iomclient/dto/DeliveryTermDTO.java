/*
 * A delivery term of the TOD_CODES table: id, code, description and year. Equality is by code,
 * because DeliveryTermDAO.selectByCode finds a term by its code in any year while the table holds
 * the terms once per year; the code is what toString shows.
 */
package com.ed.bgintrastat.iomclient.dto;

public class DeliveryTermDTO {

    private Integer id;
    private String code;
    private String description;
    private Integer year;

    public DeliveryTermDTO() {
    }

    public DeliveryTermDTO(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Two objects are equal when their codes are equal, so a term found by code in another year
     * matches the entry of that code in the year's combo box list. Two blank entries are equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DeliveryTermDTO other = (DeliveryTermDTO) obj;
        return (this.code == null) ? (other.code == null) : this.code.equals(other.code);
    }

    @Override
    public int hashCode() {
        return (this.code != null ? this.code.hashCode() : 0);
    }

    /**
     * The code is the text shown in the transaction table and its combo boxes; the blank entry
     * with no code shows an empty string.
     */
    @Override
    public String toString() {
        return code == null ? "" : code;
    }

}
