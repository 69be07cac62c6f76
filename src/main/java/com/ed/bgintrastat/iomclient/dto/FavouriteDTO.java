/*
 * A favourite commodity code of an operator (table FAVOUR_COMM_CODES): its id, the operator id,
 * the commodity code id and the year it is kept for.
 */
package com.ed.bgintrastat.iomclient.dto;

public class FavouriteDTO {

    private Integer id;
    private Integer operatorID;
    private Integer commodityId;
    private Integer year;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(Integer operatorID) {
        this.operatorID = operatorID;
    }

    public Integer getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(Integer commodityId) {
        this.commodityId = commodityId;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

}
