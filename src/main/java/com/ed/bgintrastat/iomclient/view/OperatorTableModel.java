/*
 * Shows a list of operator result DTOs as a two-column table: an editable Boolean select column
 * and a column that returns the DTO itself. Ticking a box writes straight into the DTO's selected
 * flag, selectAll sets every flag, and getSelectedOperators turns the ticked rows into full
 * OperatorDTOs by looking up each id through the parent's mediator. The list is held by reference,
 * and the fire methods refresh the attached table.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * OperatorTableModel is a table model that define number and type of colums for operators,
 * and populate table with selectable operator data.
 */

class OperatorTableModel extends DefaultTableModel {
    // Define number of columns and their position
    final int SELECT_COLUMN = 0;
    final int LINES_COLUMN = 1;
    // Define column names
    private String[] columnNames;
    //Actual list of operators that will be shown inside a table
    private List<OperatorResultDTO> operators = new ArrayList<OperatorResultDTO>();
    //Used for looking up full data of selected operators
    private MainFrame parent;
    
    //Constructor that take in account parent
    OperatorTableModel(String[] columnNames,  MainFrame parent) {
        // The length of columnNames decides getColumnCount.
        this.columnNames = columnNames;
        this.parent = parent;
    }

    /**
     * Method to select all operators inside the table
     */

    public void selectAll() {
        // Marks each DTO in place, then one full refresh redraws every checkbox.
        for(OperatorResultDTO o: operators) {
            o.setSelected(Boolean.TRUE);
        }
        fireTableDataChanged();
    }

    public void dataChanged() {
        fireTableDataChanged();
    }

    /**
     * This method will clear all the data inside operator table model. It will simply
     * call clear method on list and notify model for data change.
     */
    public void clearData () {
        // Clears the current backing list itself, which may be the list a caller passed to
        // setOperators.
        operators.clear();
        fireTableDataChanged();
    }

    public List<OperatorResultDTO> getOperators() {
        return operators;
    }

    public List<OperatorDTO> getSelectedOperators() {
        List<OperatorDTO> selected = new ArrayList<OperatorDTO>();
        // One find call per ticked row; for example, with rows 0 and 2 ticked there are two
        // lookups and at most two results, in table order. Failed lookups are skipped without
        // notice.
        ModelAction action = parent.getMediator().getFindOperatorAction();
        for(int i = 0; i < operators.size(); i++) {
            if (operators.get(i).getSelected()) {
                ModelEvent event = action.execute(operators.get(i).getId());
                if (event.isSuccess()) {
                    selected.add((OperatorDTO) event.getData());
                }
            }
        }
        return selected;
    }

    public void setOperators(List<OperatorResultDTO> codes) {
        // Kept by reference.
        this.operators = codes;
        fireTableDataChanged();
    }

    /**
     * (non-Javadoc)
     * To know what class to expect for any column
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int col) {
        Class result = null;
        if (col == SELECT_COLUMN) {
            result = Boolean.class;
        } else if (col == LINES_COLUMN) {
            result = String.class;
        }
        return result;
    }

    /**
     * (non-Javadoc)
     * getColumnName override for getting column name based on index
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /** (non-Javadoc)
     * Size of values hold by this model
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        // The null guard covers the DefaultTableModel constructor, which runs before operators is
        // initialized.
        int result = 0;
        if (operators != null) {
            result = operators.size();
        }
        return result;
    }

    /**
     * (non-Javadoc)
     * Size of columns by this model
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /** (non-Javadoc)
     * get value based on row and column index
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col) {
        Object result = null;
        if (col == SELECT_COLUMN) {
            result = operators.get(row).getSelected();
        } else if (col == LINES_COLUMN) {
            // Returns the whole DTO rather than a String, although the column class says String;
            // the renderer for this column receives the object.
            result = operators.get(row);
        }
        return result;
    }

    /**
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        boolean result = false;
        if (col == SELECT_COLUMN) {
            // Only the checkbox column can be edited.
            result = true;
        }
        return result;
    }

    /* Method called when value is changed in model this model will only be of interest
     * in case a select/unselect is done*/
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == SELECT_COLUMN) {
            // The Boolean from the checkbox editor goes straight into the DTO, so
            // getSelectedOperators sees it without another copy; only that one cell is repainted.
            operators.get(row).setSelected((Boolean)value);
            fireTableCellUpdated(row,col);
        }
    }
}
