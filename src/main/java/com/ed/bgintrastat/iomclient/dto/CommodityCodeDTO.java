/*
 * A commodity code of the COMMODITY_CODES table: id, code, description, year (kept as a Date),
 * supplementary unit and active flag, plus the hierarchy and extended description that a text
 * search builds for display. Equality is by id; toString gives the code, which the transaction
 * table shows.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.util.Date;

public class CommodityCodeDTO {

    private Integer id;
    private String code;
    private String description;
    private Date date;
    private String supplementaryUnit;
    private Boolean active;
    private String hierarchy;
    private String extendedDescription;

    public CommodityCodeDTO() {
    }

    public CommodityCodeDTO(Integer id) {
        this.id = id;
    }

    /**
     * Copies every field of the given code into this object.
     */
    public void copyCode(CommodityCodeDTO other) {
        this.id = other.id;
        this.code = other.code;
        this.description = other.description;
        this.date = other.date;
        this.supplementaryUnit = other.supplementaryUnit;
        this.active = other.active;
        this.hierarchy = other.hierarchy;
        this.extendedDescription = other.extendedDescription;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSupplementaryUnit() {
        return supplementaryUnit;
    }

    public void setSupplementaryUnit(String supplementaryUnit) {
        this.supplementaryUnit = supplementaryUnit;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getExtendedDescription() {
        return extendedDescription;
    }

    public void setExtendedDescription(String extendedDescription) {
        this.extendedDescription = extendedDescription;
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
        final CommodityCodeDTO other = (CommodityCodeDTO) obj;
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
