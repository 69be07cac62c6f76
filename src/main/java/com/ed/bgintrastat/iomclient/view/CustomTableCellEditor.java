/*
 * Gives an editor panel's CellEditor to the transaction table renderer.
 */
package com.ed.bgintrastat.iomclient.view;

import javax.swing.CellEditor;

public interface CustomTableCellEditor {
    public CellEditor getCellEditor();
}
