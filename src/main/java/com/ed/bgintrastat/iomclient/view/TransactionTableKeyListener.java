/*
 * Handles arrow and Enter keys on the transactions table so that, on a row whose DTO is in a new
 * or new-edit state, the cell being edited moves left, right or stays in place, skipping the
 * supplementary unit column when its editor reports it disabled. The key handler updates the
 * shared rowSelected and activeColumn fields, and activateNextCell picks one of three Runnables by
 * column and editor type. Each Runnable is queued with SwingUtilities.invokeLater, so it reads
 * those fields when it runs, after the key event has been dispatched. It then starts editing and
 * moves focus into the editor's input component.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;

import java.awt.IllegalComponentStateException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TransactionTableKeyListener implements KeyListener {
	
	/**
	 * Row that the activators edit; it is set from the table selection on each key press or
	 * through setSelectedRow.
	 */
	private int rowSelected;
    /**
     * View column index of the cell to edit, shared by all activators.
     */
    private int activeColumn;	
	private Runnable comboBoxCellsActivator;
	private Runnable customCellsActivator;
	private Runnable commodityCodeCellsActivator;		
	private JTable table;
	private TransactionPanel.TransactionsTableModel model;

	public TransactionTableKeyListener(JTable table,
			TransactionPanel.TransactionsTableModel model) {
		super();
		this.table = table;
		this.model = model;
		// All three activators are built here, before any key event can pass them to invokeLater.
		initCustomCellsActivator();	
		initComboBoxCellsActivator();
		initCommodityCodeCellsActivator();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}
	

	@Override
	public void keyPressed(KeyEvent e) {			
		/*
		 * Changes the editable(active) cell of the selected row using the arrow keys.
		 * Column numbers are those of the transactions table model (12 = supplementary unit).
		 */
		int key = e.getKeyCode();
		if (table.getSelectedRow() != -1) {

			TransactionViewDTO dto = ((TransactionPanel.TransactionsTableModel) table.getModel())
					.getTransactions().get(table.getSelectedRow());
			rowSelected = table.getSelectedRow();

			if ((key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP)
					&& (dto.isNewState() || dto.isNewEditState())) {
					activateNextCell();
			}

			if ((key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_ENTER)
					&& (dto.isNewState() || dto.isNewEditState())) {

				// Right or Enter on the last view column wraps around to the commodity code
				// column.
				if (activeColumn == table.getColumnCount() - 1) {
					setActiveColumn(model.getNumber(1));					
				} else {
					activeColumn++;
				}
				
				// Only the column reached after the step is skipped, so a disabled supplementary
				// unit cell is passed over in a single further step.
				if(!((SuppleUnitEditorPanel.CellEditor)table.getCellEditor(rowSelected, getColumnViewIndex(12))).isSuppleUnitEnabled() && 
						activeColumn == getColumnViewIndex(12)){
					activeColumn++;
				}				
				
				activateNextCell();			}
			
			

			if (key == KeyEvent.VK_LEFT
					&& (dto.isNewState() || dto.isNewEditState())) {

				// Left from view column 1 or lower wraps to the last view column.
				if (activeColumn <= 1) {
					activeColumn = table.getColumnCount() - 1;
				} else {
					activeColumn--;
				}
				
				if(!((SuppleUnitEditorPanel.CellEditor)table.getCellEditor(rowSelected, getColumnViewIndex(12))).isSuppleUnitEnabled() && 
						activeColumn == getColumnViewIndex(12)){
					activeColumn--;
				}				
				
				activateNextCell();				
			}
		}
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	
	/**
	 * The argument is a model column index, so activeColumn always holds a view index even after
	 * the user reorders columns.
	 */
	void setActiveColumn(int column){
		activeColumn = table.convertColumnIndexToView(column);
	}
	void setSelectedRow(int row){
		this.rowSelected=row;
	}
	
	/**
	 * Function responsible for changing the selected row using up/down keys
	 * */
	void changeSelectedRow(KeyEvent e){
		// Moves the selection by one row and clamps at both ends: with 5 rows and row 4 selected,
		// Down changes nothing.
		if (e.getKeyCode() == KeyEvent.VK_DOWN
				&& table.getSelectedRow() < table.getRowCount() - 1) {
			rowSelected = table.getSelectedRow() + 1;
			table.setRowSelectionInterval(rowSelected, rowSelected);
		} else if (e.getKeyCode() == KeyEvent.VK_UP
				&& table.getSelectedRow() > 0) {
			rowSelected = table.getSelectedRow() - 1;
			table.setRowSelectionInterval(rowSelected, rowSelected);
		}
	}
	/*
	 * Method responsible for activation/editing 
	 * of the selected cell. Decides whether to activate the
	 * cell itself, as a comboBox or as a custom cell. Depending on the
	 * column which is going to be activated.
	 */
	private void activateNextCell(){
		// The commodity code column gets its own activator. Other columns are tried as a combo box
		// editor first, and a ClassCastException routes them to the custom panel activator.
		if(activeColumn==getColumnViewIndex(1)){
			SwingUtilities.invokeLater(commodityCodeCellsActivator);
		}else{
			try{
				JComboBox comboBox=(JComboBox)((DefaultCellEditor)table.getCellEditor(rowSelected, activeColumn)).getComponent();
				// An already open popup is left alone, so pressing a key again does not reopen it.
				if(!comboBox.isPopupVisible()){
					SwingUtilities.invokeLater(comboBoxCellsActivator);
				}
			}catch(ClassCastException ex){				
				SwingUtilities.invokeLater(customCellsActivator);
			}
		}
		// Scrolls only when the cell, including its spacing, is not fully inside the visible area.
		if(!table.getVisibleRect().contains(table.getCellRect(rowSelected,activeColumn, true))){
			table.scrollRectToVisible(table.getCellRect(rowSelected,activeColumn, true));
		}
	}

	/*
	 *  Method responsible for activation/editing 
	 * of the commodity code cell of given row
	 */
	public void activateCommodityColumn(int row) {		
		// Selection, row and column are all set before the activator is queued, because it reads
		// them when it runs.
		table.setRowSelectionInterval(row, row);
		setSelectedRow(row);
		setActiveColumn(model.getNumber(1));
		SwingUtilities.invokeLater(commodityCodeCellsActivator);		
	}

	private void initCustomCellsActivator() {
		  customCellsActivator = new Runnable() {			 
			@Override
			public void run() {				
				try {								    							
					  // The editor is fetched before editCellAt and its component is read after
					  // it, so the panel that gets focus is the one now installed as the editor.
					  if (activeColumn == getColumnViewIndex(12)){
						  SuppleUnitEditorPanel.CellEditor editorPanel = (SuppleUnitEditorPanel.CellEditor) table.getCellEditor(rowSelected, activeColumn);						  
						  table.editCellAt(rowSelected,activeColumn);						  
						  SuppleUnitEditorPanel suPanel = (SuppleUnitEditorPanel)editorPanel.getComponent();						 
						  suPanel.grantFocusToInputField();
					  }
					  if (activeColumn == getColumnViewIndex(11) || activeColumn == getColumnViewIndex(13) || activeColumn == getColumnViewIndex(14)) {
                          NumberCellEditorPanel.CellEditor editorPanel = (NumberCellEditorPanel.CellEditor) table.getCellEditor(rowSelected, activeColumn);
						  table.editCellAt(rowSelected,activeColumn);
						  NumberCellEditorPanel numberPanel = (NumberCellEditorPanel)editorPanel.getComponent();
						  numberPanel.grantFocusToInputField();						
					  }
					  if (activeColumn == getColumnViewIndex(5)) {
                          NatureEditorPanel.CellEditor editorPanel = (NatureEditorPanel.CellEditor) table.getCellEditor(rowSelected, activeColumn);
						  table.editCellAt(rowSelected,activeColumn);
						  NatureEditorPanel naturePanel = (NatureEditorPanel)editorPanel.getComponent();
						  naturePanel.grantFocusToInputField();
					  } 
				} catch (ClassCastException ex) {}				
			}
		};		
	}
	private void initComboBoxCellsActivator(){
		  comboBoxCellsActivator = new Runnable() {
			@Override
			public void run() {
				// Editing starts first so the combo box is in the table before its popup is shown.
				table.editCellAt(rowSelected, activeColumn);
				try{
					JComboBox comboBox = (JComboBox)((DefaultCellEditor)table.getCellEditor(rowSelected, activeColumn)).getComponent();
					comboBox.firePopupMenuWillBecomeVisible();
					comboBox.showPopup();
				}catch(IllegalComponentStateException e){
					// If showing the popup throws IllegalComponentStateException, the selection is
					// set again to the same row and focus is still requested.
					table.setRowSelectionInterval(rowSelected, rowSelected);
				}
				grantFocusToComboBox(activeColumn);	
			}
		};
		
	}
	  
	private int getColumnViewIndex(int column){
		// The value from model.getNumber is treated as a model column index and converted to the
		// current view position.
		return table.convertColumnIndexToView(model.getNumber(column));
	}	
	
	private void initCommodityCodeCellsActivator(){
		  commodityCodeCellsActivator = new Runnable() {		
			@Override
			public void run() {
				table.editCellAt(rowSelected, activeColumn);
				CommodityCodeEditorPanel.CellEditor ccCellEditor = (CommodityCodeEditorPanel.CellEditor) table.getCellEditor(rowSelected, activeColumn);
				CommodityCodeEditorPanel commodityCodeEditorPanel = 
					(CommodityCodeEditorPanel) ccCellEditor.getTableCellEditorComponent(table,ccCellEditor.getCellEditorValue(), true,rowSelected, activeColumn);
				commodityCodeEditorPanel.grantFocusToInputField();
			}
		};
	}	
	private boolean grantFocusToComboBox(int column){			
		try{
			// The editor is looked up through the table's current selection, not rowSelected. The
			// method returns false for editors that are not a DefaultCellEditor.
			final DefaultCellEditor edit = (DefaultCellEditor)table.getCellEditor(table.getSelectedRow(), column);									
			JComboBox comboBox = (JComboBox)edit.getComponent();
			return comboBox.requestFocusInWindow();										
		}catch(ClassCastException e){
			return false;
		}
	}
	
	
}
