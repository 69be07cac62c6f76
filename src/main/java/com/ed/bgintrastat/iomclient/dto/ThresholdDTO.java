/*
 * A statistical threshold of one year: id, name, flow (ARRIVAL or DISPATCH) and value, with a
 * changed mark for editing and an up mark telling whether the total of its flow exceeds it.
 */
package com.ed.bgintrastat.iomclient.dto;

public class ThresholdDTO {

    private Integer id;
    private String name;
    private String flow;
    private Integer value;
    private Integer year;
    private boolean changed;
    private boolean up;

    public ThresholdDTO() {
    }

    public ThresholdDTO(String name, String flow, int value, Integer year) {
        this.name = name;
        this.flow = flow;
        this.value = value;
        this.year = year;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean getUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

}
