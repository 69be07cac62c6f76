/*
 * Holds one transaction row of a declaration as a view model: reference objects such as countries,
 * regions and codes, quantities and values, an edit State for the row's life cycle, and flags for
 * row selection and refer. copy builds a duplicate that can be edited on its own, and dataEquals
 * then tells whether its content differs from the original. getExportState and setImportState turn
 * the edit states into strings and back. setCountryOfDispatch and setRegionOfConsumption also
 * overwrite countryOfArrival and regionOfOrigin, so the order of setter calls decides which value
 * is kept.
 */
package com.ed.bgintrastat.iomclient.dto;

import com.sun.aus.constraints.annotation.Mandatory;
import com.sun.aus.constraints.annotation.MinInclusive;

import java.math.BigDecimal;

public  class TransactionViewDTO {

    /**
     * The is*State predicates, getExportState and setImportState read this enum. Adding a constant
     * means deciding whether it gets an export string, since getExportState returns null for any
     * state it does not list.
     */
    public static enum State {

        EXISTS,
        NEW,
        NEW_EDIT,
        OLD_EDIT,
        DELETED,
        UNDO_DELETED,
        UNDO_NEW,
        UNDO_EDIT;

    };

    /**
     * A fresh object starts as EXISTS, which has no export string, until setState or
     * setImportState moves it on.
     */
    private State state = State.EXISTS;
    /**
     * nr is its own counter, apart from number and numberInDeclaration. copy carries it over,
     * while dataEquals ignores it.
     */
    private Long nr = new Long(0);

    public String getStateType() {
        return state.toString();
    }

    public Long getNr() {
        return nr;
    }

    public void setNr(Long nr) {
        this.nr = nr;
    }
   

    private CountryDTO countryOfOrigin;
    private NotANotBDTO nature;
    private ProcedureDTO procedure;
    private DeliveryTermDTO termsOfDelivery;
    
    private TransportTypeDTO modeOfTransport;
    private CountryDTO nationalityTransferVehicle;
    private RegionDTO regionOfConsumption;
    private RegionDTO regionOfOrigin;
    public RegionDTO getRegionOfOrigin() {
        return regionOfOrigin;
    }

    public void setRegionOfOrigin(RegionDTO regionOfOrigin) {
        this.regionOfOrigin = regionOfOrigin;
    }
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    private Integer declarationId;

    public Integer getDeclarationId() {
        return declarationId;
    }

    public void setDeclarationId(Integer declarationId) {
        this.declarationId = declarationId;
    }
    private CountryDTO countryOfArrival;

    public CountryDTO getCountryOfArrival() {
        return countryOfArrival;
    }

    public void setCountryOfArrival(CountryDTO countryOfArrival) {
        this.countryOfArrival = countryOfArrival;
    }

    /**
     * state.EXISTS names the enum constant statically through the instance field, so this test
     * does not dereference state. A null state gives false here, while getStateType would throw on
     * it.
     */
    public boolean isExistsState() {
        boolean result = false;
        if (state == state.EXISTS) {
            result = true;
        }
        return result;
    }

    public boolean isNewState() {
        boolean result = false;
        if (state == state.NEW) {
            result = true;
        }
        return result;
    }

    public boolean isNewEditState() {
        boolean result = false;
        if (state == state.NEW_EDIT) {
            result = true;
        }
        return result;
    }

    public boolean isOldEditState() {
        boolean result = false;
        if (state == state.OLD_EDIT) {
            result = true;
        }
        return result;
    }

    public boolean isDeletedState() {
        boolean result = false;
        if (state == state.DELETED) {
            result = true;
        }
        return result;
    }

    public boolean isUndoDeletedState() {
        boolean result = false;
        if (state == state.UNDO_DELETED) {
            result = true;
        }
        return result;
    }

    public boolean isUndoNewState() {
        boolean result = false;
        if (state == state.UNDO_NEW) {
            result = true;
        }
        return result;
    }

    public boolean isUndoEditState() {
        boolean result = false;
        if (state == state.UNDO_EDIT) {
            result = true;
        }
        return result;
    }

    private Long identifier;
    private CommodityCodeDTO commodityCode;
    private String vinNumber;
    private CountryDTO countryOfDispatch;
    private BigDecimal netMass;
    private BigDecimal suppleUnit;

    private Integer valueBGN;
    private Integer statValueBGN;
    private Integer number;
    private boolean rowSelect;
    private int selectedRow;
    private boolean refer = false;

    /**
     * Two objects built in the same millisecond get equal identifiers. copy overwrites this value
     * with the source's identifier, so a copy and its original share one.
     */
    public TransactionViewDTO() {
        // identifier taken from the creation time
        identifier = new Long(System.currentTimeMillis());
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public CommodityCodeDTO getCommodityCode() {
        return commodityCode;
    }

    @Mandatory
    public void setCommodityCode(CommodityCodeDTO commodityCode) {
        this.commodityCode = commodityCode;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public CountryDTO getCountryOfDispatch() {
        return countryOfDispatch;
    }

    /**
     * Dispatch also overwrites arrival. If setCountryOfArrival(X) is called first and then
     * setCountryOfDispatch(Y), both fields end up as Y, so set arrival afterwards if it must
     * differ.
     */
    public void setCountryOfDispatch(CountryDTO countryOfDispatch) {
        this.countryOfDispatch = countryOfDispatch;
        this.countryOfArrival = countryOfDispatch;
    }

    public CountryDTO getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(CountryDTO countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;

    }

    public TransportTypeDTO getModeOfTransport() {
        return modeOfTransport;
    }

    public void setModeOfTransport(TransportTypeDTO modeOfTransport) {
        this.modeOfTransport = modeOfTransport;
    }

    public CountryDTO getNationalityTransferVehicle() {
        return nationalityTransferVehicle;
    }

    public void setNationalityTransferVehicle(CountryDTO nationalityTransferVehicle) {
        this.nationalityTransferVehicle = nationalityTransferVehicle;
    }

    public NotANotBDTO getNature() {
        return nature;
    }

    public void setNature(NotANotBDTO nature) {
        this.nature = nature;
    }

    public BigDecimal getNetMass() {
        return netMass;
    }

    @MinInclusive(0.0)
    public void setNetMass(BigDecimal netMass) {
        this.netMass = netMass;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public ProcedureDTO getProcedure() {
        return procedure;
    }

    public void setProcedure(ProcedureDTO procedure) {
        this.procedure = procedure;
    }

    public RegionDTO getRegionOfConsumption() {
        return regionOfConsumption;
    }

    /**
     * Consumption also overwrites the region of origin, so call setRegionOfOrigin after this
     * setter if the two must differ.
     */
    public void setRegionOfConsumption(RegionDTO regionOfConsumption) {
        this.regionOfConsumption = regionOfConsumption;
        this.regionOfOrigin = regionOfConsumption;
    }

    public Integer getStatValueBGN() {
        return statValueBGN;
    }

    @MinInclusive(0.0)
    public void setStatValueBGN(Integer statValueBGN) {
        this.statValueBGN = statValueBGN;
    }

    public BigDecimal getSuppleUnit() {
        return suppleUnit;
    }

    @MinInclusive(0.0)
    public void setSuppleUnit(BigDecimal suppleUnit) {
        this.suppleUnit = suppleUnit;
    }

    public DeliveryTermDTO getTermsOfDelivery() {
        return termsOfDelivery;
    }

    public void setTermsOfDelivery(DeliveryTermDTO termsOfDelivery) {
        this.termsOfDelivery = termsOfDelivery;
    }

    public Integer getValueBGN() {
        return valueBGN;
    }

    @MinInclusive(0.0)
    public void setValueBGN(Integer valueBGN) {
        this.valueBGN = valueBGN;
    }

    public boolean isRowSelect() {
        return rowSelect;
    }

    public void setRowSelect(boolean rowSelect) {
        this.rowSelect = rowSelect;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    @Override
    public String toString() {
        // Unset id or declarationId print as "null", for example "transaction id:null state:EXISTS
        // decId:null refer:false".
        return "transaction id:"+this.id+" state:"+this.state+" decId:"+this.getDeclarationId()+" refer:"+this.refer;
    }

    public boolean isRefer() {
        return refer;
    }

    public void setRefer(boolean refer) {
        this.refer = refer;
    }

    //*
    //* copy this object
    //*
    public TransactionViewDTO copy() {
        // copy commodity code
        CommodityCodeDTO newCode = new CommodityCodeDTO();
        if (this.commodityCode != null) {
            newCode.copyCode(this.commodityCode);
        }
        // The copy carries only the fields set below. declarationId, refer, rowSelect and
        // selectedRow keep the defaults of a fresh object.
        TransactionViewDTO result = new TransactionViewDTO();
        result.setId(this.id);
        result.setIdentifier(this.identifier);
        result.setNumber(this.number);
        result.setCommodityCode(newCode);
        result.setVinNumber(this.vinNumber);
        // Going through the setter makes countryOfArrival equal to countryOfDispatch in the copy,
        // so the source's arrival country is set again afterwards.
        result.setCountryOfDispatch(this.countryOfDispatch);
        result.setCountryOfArrival(this.countryOfArrival);
        result.setCountryOfOrigin(this.countryOfOrigin);
        result.setNature(this.nature);
        result.setProcedure(this.procedure);
        result.setTermsOfDelivery(this.termsOfDelivery);
        result.setModeOfTransport(this.modeOfTransport);
        result.setNationalityTransferVehicle(this.nationalityTransferVehicle);
        // Likewise, the setter makes regionOfOrigin equal to regionOfConsumption, so the
        // source's regionOfOrigin is set again afterwards.
        result.setRegionOfConsumption(this.regionOfConsumption);
        result.setRegionOfOrigin(this.regionOfOrigin);
        result.setNetMass(this.netMass);
        result.setSuppleUnit(this.suppleUnit);
        result.setValueBGN(this.valueBGN);
        result.setStatValueBGN(this.statValueBGN);
        result.setState(this.state);
        result.setNr(this.nr);
        result.setNumberInDeclaration(this.numberInDeclaration);
        return result;
    }

    //*
    //* check whether the contents of the two transaction objects are the same
    //* 
    public boolean dataEquals(TransactionViewDTO second) {
        // compare members
        if (second == null) {
            return false;
        }

        // Each check is written in both directions so that equals is always called on a non-null
        // side. Two nulls pass, while a null against a non-null value fails. Equality of these
        // DTOs rests on their own equals methods.
        if (this.commodityCode != null && !this.commodityCode.equals(second.commodityCode) || second.commodityCode != null && !second.commodityCode.equals(this.commodityCode)) {
            return false;
        }

        if (this.vinNumber != null && !this.vinNumber.equals(second.vinNumber) || second.vinNumber != null && !second.vinNumber.equals(this.vinNumber)) {
            return false;
        }

        if (this.countryOfDispatch != null && !this.countryOfDispatch.equals(second.countryOfDispatch) || second.countryOfDispatch != null && !second.countryOfDispatch.equals(this.countryOfDispatch)) {
            return false;
        }

        if (this.countryOfArrival != null && !this.countryOfArrival.equals(second.countryOfArrival) || second.countryOfArrival != null && !second.countryOfArrival.equals(this.countryOfArrival)) {
            return false;
        }

        if (this.countryOfOrigin != null && !this.countryOfOrigin.equals(second.countryOfOrigin) || second.countryOfOrigin != null && !second.countryOfOrigin.equals(this.countryOfOrigin)) {
            return false;
        }

        if (this.nature != null && !this.nature.equals(second.nature) || second.nature != null && !second.nature.equals(this.nature)) {
            return false;
        }

        if (this.procedure != null && !this.procedure.equals(second.procedure) || second.procedure != null && !second.procedure.equals(this.procedure)) {
            return false;
        }

        if (this.termsOfDelivery != null && !this.termsOfDelivery.equals(second.termsOfDelivery) || second.termsOfDelivery != null && !second.termsOfDelivery.equals(this.termsOfDelivery)) {
            return false;
        }

        if (this.modeOfTransport != null && !this.modeOfTransport.equals(second.modeOfTransport) || second.modeOfTransport != null && !second.modeOfTransport.equals(this.modeOfTransport)) {
            return false;
        }

        if (this.nationalityTransferVehicle != null && !this.nationalityTransferVehicle.equals(second.nationalityTransferVehicle) || second.nationalityTransferVehicle != null && !second.nationalityTransferVehicle.equals(this.nationalityTransferVehicle)) {
            return false;
        }

        if (this.regionOfConsumption != null && !this.regionOfConsumption.equals(second.regionOfConsumption) || second.regionOfConsumption != null && !second.regionOfConsumption.equals(this.regionOfConsumption)) {
            return false;
        }

        if (this.regionOfOrigin != null && !this.regionOfOrigin.equals(second.regionOfOrigin) || second.regionOfOrigin != null && !second.regionOfOrigin.equals(this.regionOfOrigin)) {
            return false;
        }

        // A reference-equal pair, including two nulls, passes. Otherwise a null on this side, or
        // unequal values, returns false. BigDecimal.equals also compares scale, so 1.0 and 1.00
        // count as different.
        if ((this.netMass != second.netMass) && (this.netMass == null || !this.netMass.equals(second.netMass))) {
            return false;
        }
        // suppleUnit is BigDecimal too, so the same scale rule applies: a value of 5 and 5.0 make
        // the rows differ.
        if (this.suppleUnit != null && !this.suppleUnit.equals(second.suppleUnit) || second.suppleUnit != null && !second.suppleUnit.equals(this.suppleUnit)) {
            return false;
        }

        // Integer values outside the small cache are distinct objects, so the reference test alone
        // is not enough. equals decides when the references differ, as with 1000 against 1000.
        if ((this.valueBGN != second.valueBGN) && (this.valueBGN == null || !this.valueBGN.equals(second.valueBGN))) {
            return false;
        }

        if ((this.statValueBGN != second.statValueBGN) && (this.statValueBGN == null || !this.statValueBGN.equals(second.statValueBGN))) {
            return false;
        }
        return true;
    }

    public String getExportState() {
        // EXISTS and the UNDO_* states map to no string, so the result is null for them. Callers
        // must handle that null.
        String result = null;

        if (this.isDeletedState()) {
            result = "DELETED";
        } else if (this.isNewEditState()) {
            result = "EDITED-NEW";
        } else if (this.isOldEditState()) {
            result = "EDITED-OLD";
        } else if (this.isNewState()) {
            result = "NEW";
        }

        return result;
    }

    /**
     * This is the inverse of getExportState, so "EDITED-NEW" becomes NEW_EDIT and exports back as
     * "EDITED-NEW". An unknown string leaves the state unchanged, and a null argument throws
     * NullPointerException at s.equals.
     */
    public void setImportState(String s) {
        // set the appropriate state according to the imported string
        if (s.equals("DELETED")) {
            this.setState(state.DELETED);
        } else if (s.equals("EDITED-NEW")) {
            this.setState(state.NEW_EDIT);
        } else if (s.equals("EDITED-OLD")) {
            this.setState(state.OLD_EDIT);
        } else if (s.equals("NEW")) {
            this.setState(state.NEW);
        }
    }
    /**
     * copy carries this position over, while dataEquals does not compare it.
     */
    private Integer numberInDeclaration;

    public Integer getNumberInDeclaration() {
        return numberInDeclaration;
    }

    public void setNumberInDeclaration(Integer numberInDeclaration) {
        this.numberInDeclaration = numberInDeclaration;
    }
    
}
