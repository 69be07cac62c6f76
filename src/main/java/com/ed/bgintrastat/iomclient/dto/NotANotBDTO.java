/*
 * Holds a pair of entries, A and B, each with an id, a code and a description. The static
 * getBCodeFromFormat builds a B code from two parts, and toString folds a stored pair back into
 * one string. equals and hashCode use the codes and descriptions only, so objects that differ only
 * in their ids count as equal.
 */
package com.ed.bgintrastat.iomclient.dto;

public class NotANotBDTO {

    private Integer notAId;
    private Integer notBId;
    private String notACode;
    private String notBCode;
    private String notADescription;
    private String notBDescription;
    
    public NotANotBDTO() {}

    /**
     * Only the ids are set; the codes stay null, so toString returns an empty string until both
     * codes are filled.
     */
    public NotANotBDTO(Integer aid, Integer bid) {
        this.notAId = aid;
        this.notBId = bid;
    }

    public Integer getNotAId() {
        return notAId;
    }

    public void setNotAId(Integer notAId) {
        this.notAId = notAId;
    }

    public Integer getNotBId() {
        return notBId;
    }

    public void setNotBId(Integer notBId) {
        this.notBId = notBId;
    }

    public String getNotACode() {
        return notACode;
    }

    public void setNotACode(String notACode) {
        this.notACode = notACode;
    }

    public String getNotADescription() {
        return notADescription;
    }

    public void setNotADescription(String notADescription) {
        this.notADescription = notADescription;
    }

    public String getNotBCode() {
        return notBCode;
    }

    public void setNotBCode(String notBCode) {
        this.notBCode = notBCode;
    }

    public String getNotBDescription() {
        return notBDescription;
    }

    public void setNotBDescription(String notBDescription) {
        this.notBDescription = notBDescription;
    }

    
    /**
     * "0" for b leaves a unchanged: a="12", b="0" gives "12", while b="3" gives "12.3". A null b
     * throws NullPointerException.
     */
    public static String getBCodeFromFormat(String a, String b) {
        String result = null;

        if (b.equals("0")) {
            result = a;
        } else {
            result = a + "." + b;
        }

        return result;
    }

    @Override
    public String toString() {

        String result = null;

        // If either code is null the result is an empty string.
        if (this.notACode != null && this.notBCode != null) {
            // The text after the first dot in notBCode is appended to notACode with no separator,
            // or "0" if there is no dot: notACode "12" with notBCode "12.3" gives "123", and with
            // notBCode "12" gives "120".
            result = notACode + (this.notBCode.indexOf(".") > -1 ? notBCode.substring(this.notBCode.indexOf(".") + 1, this.notBCode.length()) : "0");
        } else {
            result = "";
        }

        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NotANotBDTO other = (NotANotBDTO) obj;
        // Each field is compared null-safely: two nulls match, and null against a value does not.
        if ((this.notACode == null) ? (other.notACode != null) : !this.notACode.equals(other.notACode)) {
            return false;
        }
        if ((this.notBCode == null) ? (other.notBCode != null) : !this.notBCode.equals(other.notBCode)) {
            return false;
        }
        if ((this.notADescription == null) ? (other.notADescription != null) : !this.notADescription.equals(other.notADescription)) {
            return false;
        }
        if ((this.notBDescription == null) ? (other.notBDescription != null) : !this.notBDescription.equals(other.notBDescription)) {
            return false;
        }
        return true;
    }

        
    /**
     * Uses the same four fields as equals and leaves out the ids, so equal objects always hash
     * alike. With all four fields null the result is 7·89⁴ = 439195687, which still fits in an
     * int.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + (this.notACode != null ? this.notACode.hashCode() : 0);
        hash = 89 * hash + (this.notBCode != null ? this.notBCode.hashCode() : 0);
        hash = 89 * hash + (this.notADescription != null ? this.notADescription.hashCode() : 0);
        hash = 89 * hash + (this.notBDescription != null ? this.notBDescription.hashCode() : 0);
        return hash;
    }

}//NotANotBDTO
