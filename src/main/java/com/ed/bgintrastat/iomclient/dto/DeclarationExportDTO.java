/*
 * Extends a declaration result row with a selected flag, an exported flag and a func string. The
 * flags default to false and func to null, and none of them is checked against the inherited
 * fields.
 */
package com.ed.bgintrastat.iomclient.dto;


public class DeclarationExportDTO extends DeclarationResultDTO {
    
    private boolean selected;
    private String func;
    
    private boolean exported;

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
}//DeclarationExportDTO
