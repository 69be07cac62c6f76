/*
 * An operator of the INTRASTAT_OPERATORS table with every detail: identifier (bulstat) and its
 * type, company and address, contact person, and the active, TDP and ISO flags.
 */
package com.ed.bgintrastat.iomclient.dto;

import com.ed.bgintrastat.iomclient.util.Constants;

/**
 * Holds one operator's full record as a mutable bean with no checks: each setter stores its
 * argument as given, null included, and each getter returns it. getCopy builds a separate object
 * field by field, so one object can be changed through its setters while the other keeps the
 * earlier values. Since every field is a String, Boolean or Integer, which cannot be changed in
 * place, the copy shares no mutable state with the original. The class also exposes the default
 * operator id as a constant read from Constants.
 */
public class OperatorDTO {

    private Integer id;
    private String bulstat;
    private String company;
    private String address;
    private String city;
    private String postCode;
    private String codeType;
    private String phone;
    private String fax;
    private String contactFirstname;
    private String contactLastname;
    private String contactAddress;
    private String contactCity;
    private String contactPostCode;
    private String contactPhone;
    private String contactMobilePhone;
    private String contactEmail;
    private Boolean active;
    /**
     * Only this flag has a default: a new object gives false from getTdp, while getActive and
     * getIso give null until set, and unboxing those nulls into boolean throws a
     * NullPointerException.
     */
    private Boolean tdp = Boolean.FALSE;
    private Boolean iso;

    /**
     * Public, static and final, so it can be read as OperatorDTO.DEFAULT_OPERATOR_ID without an
     * instance; it is set once, when this class is initialised.
     */
    public static final Integer DEFAULT_OPERATOR_ID = Constants.DEFAULT_OPERATOR_ID;

    /**
     * A new object with the same values in every field.
     */
    public OperatorDTO getCopy() {
        // A field added to the class must also be copied below, or the copy keeps the default
        // instead: null for most fields, false for tdp.
        OperatorDTO copy = new OperatorDTO();
        copy.id = this.id;
        copy.bulstat = this.bulstat;
        copy.company = this.company;
        copy.address = this.address;
        copy.city = this.city;
        copy.postCode = this.postCode;
        copy.codeType = this.codeType;
        copy.phone = this.phone;
        copy.fax = this.fax;
        copy.contactFirstname = this.contactFirstname;
        copy.contactLastname = this.contactLastname;
        copy.contactAddress = this.contactAddress;
        copy.contactCity = this.contactCity;
        copy.contactPostCode = this.contactPostCode;
        copy.contactPhone = this.contactPhone;
        copy.contactMobilePhone = this.contactMobilePhone;
        copy.contactEmail = this.contactEmail;
        copy.active = this.active;
        // Copies this object's value over the FALSE default, so a tdp that was set to null stays
        // null in the copy.
        copy.tdp = this.tdp;
        copy.iso = this.iso;
        return copy;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getContactFirstname() {
        return contactFirstname;
    }

    public void setContactFirstname(String contactFirstname) {
        this.contactFirstname = contactFirstname;
    }

    public String getContactLastname() {
        return contactLastname;
    }

    public void setContactLastname(String contactLastname) {
        this.contactLastname = contactLastname;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactCity() {
        return contactCity;
    }

    public void setContactCity(String contactCity) {
        this.contactCity = contactCity;
    }

    public String getContactPostCode() {
        return contactPostCode;
    }

    public void setContactPostCode(String contactPostCode) {
        this.contactPostCode = contactPostCode;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactMobilePhone() {
        return contactMobilePhone;
    }

    public void setContactMobilePhone(String contactMobilePhone) {
        this.contactMobilePhone = contactMobilePhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getTdp() {
        return tdp;
    }

    /**
     * Accepts null, which replaces the FALSE default; getTdp then returns null.
     */
    public void setTdp(Boolean tdp) {
        this.tdp = tdp;
    }

    public Boolean getIso() {
        return iso;
    }

    public void setIso(Boolean iso) {
        this.iso = iso;
    }

}
