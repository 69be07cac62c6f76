/*
 * Holds the list of thresholds of one year.
 */
package com.ed.bgintrastat.iomclient.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable holder whose list starts empty rather than null; setThresholds stores the given list
 * itself, not a copy.
 */
public class ComplianceDTO {

    private List<ThresholdDTO> thresholds = new ArrayList<ThresholdDTO>();

    public List<ThresholdDTO> getThresholds() {
        return thresholds;
    }

    public void setThresholds(List<ThresholdDTO> thresholds) {
        this.thresholds = thresholds;
    }

}
