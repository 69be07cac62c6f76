/*
 * A Bulgarian region of the REGIONS table: id, code, description and numeric code. Equality is by
 * id and the code is what toString shows.
 */
package com.ed.bgintrastat.iomclient.dto;

public class RegionDTO {

    private Integer id;
    private String code;
    private String description;
    private String numCode;

    public RegionDTO() {
    }

    public RegionDTO(Integer id) {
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

    public void setNumCode(String numCode) {
        this.numCode = numCode;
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
        final RegionDTO other = (RegionDTO) obj;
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
        return code == null ? "" : code;
    }

}
