/*
 * Read-only table model that shows commodity codes as two string columns: code and extended
 * description. Rows come from a list of CommodityCodeDTO held by this class. setCodes swaps that
 * list and clearData empties it; each fires a data-changed event so an attached table redraws.
 * Column headers come from the resource bundle.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 *
 * Table model for commodity codes.
 */
public class CommodityCodeTableModel extends DefaultTableModel
{

    // --- bean fields

    // --- column position indicators
    final int CODE_COLUMN = 0;
    /**
     * These indexes must stay in step with the order of columnNames. Any other column index yields
     * null in getValueAt.
     */
    final int DESCRIPTION_COLUMN = 1;

    private String[] columnNames;

    /**
     * Starts as an empty list, so a new model shows zero rows.
     */
    private List<CommodityCodeDTO> codes = new ArrayList<CommodityCodeDTO>();

    private ResourceBundle bundle;

    /**
     * Creates a table model.
     * @param bundle Resource bundle.
     */
    public CommodityCodeTableModel(ResourceBundle bundle)
    {
        this.bundle = bundle;

        columnNames = new String[] {
            bundle.getString("commodity.code"),
            bundle.getString("commodity.description")};
    } // -- end of constructor

    /**
     * Gets commodity code for row.
     * @param index Row index.
     * @return Commodity code for row.
     */
    public CommodityCodeDTO getCodeAt(int index)
    {
        // The index is a model row; values out of range throw from the list.
        return codes.get(index);
    } // -- end of getCodeAt

    /**
     * Notifies the table that data has changed.
     */
    public void dataChanged()
    {
        fireTableDataChanged();
    } // -- end of dataChanged

    /**
     * Clears data in model.
     */
    public void clearData()
    {
        // Empties the list object itself, so the list last given to setCodes, or returned by
        // getCodes, is emptied too.
        codes.clear();
        fireTableDataChanged();
    } // -- end of clearData

    // --- acccessors and mutators

    public List<CommodityCodeDTO> getCodes()
    {
        return codes;
    }

    public void setCodes(List<CommodityCodeDTO> codes)
    {
        // Keeps the caller's list reference, not a copy.
        this.codes = codes;
        fireTableDataChanged();
    }

    public Class getColumnClass(int col)
    {
        // Every column reports String, so the table uses the String renderer installed by the
        // search dialog.
        return String.class;
    } // -- end of getColumnClass

    public String getColumnName(int col)
    {
        return columnNames[col];
    } // -- end of getColumnName

    // --- table model implementation

    public int getRowCount()
    {
        int result = 0;

        // A null list, which setCodes accepts, counts as zero rows.
        if (codes != null)
            result = codes.size();

        return result;
    } // -- end of getRowCount

    public int getColumnCount()
    {
        return columnNames.length;
    } // -- end of getColumnCount

    public Object getValueAt(int row, int col)
    {
        String result = null;
        // -- depending on the column index return the adequate value
        if (col == CODE_COLUMN)
            result = codes.get(row).getCode();
        else if (col == DESCRIPTION_COLUMN)
            result = codes.get(row).getExtendedDescription();

        return result;
    } // -- end of getValueAt

    public boolean isCellEditable(int row, int col)
    {
        // Cells are never editable; the table is used only to pick a row.
        return false;
    } // -- end of isCellEditable
}
