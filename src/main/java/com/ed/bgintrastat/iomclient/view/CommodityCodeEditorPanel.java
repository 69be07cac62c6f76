/*
 * Edits a table cell holding a commodity code, using a text field and search and favourites
 * buttons in a tool bar. The inner CellEditor holds the current CommodityCodeDTO and shows its
 * code in the field when editing starts. It changes the DTO and the field from direct lookups or
 * from the search and favourites dialogs, and each of these ends by firing editing stopped. Enter,
 * the arrow keys and both buttons all lead to activateNextCell, which stops editing and passes a
 * key event to the TransactionTableKeyListener so the table moves to another cell. Text of two or
 * more characters is looked up directly, while shorter or empty text opens the full search dialog.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * The panel is both the editor component and the listener for its own buttons and text-field keys;
 * the table-facing editor logic is in the inner CellEditor returned by getCellEditor.
 */
public class CommodityCodeEditorPanel extends JPanel implements CustomTableCellEditor, ActionListener, KeyListener {
	
	private CommodityCodeSearchDialog dialog;
	private CommodityCodeFavourDialog favouritesDialog;
	private ResourceBundle bundle;
	private static final String SEARCH_ACTION = "SEARCH_ACTION";
	private static final String FAV_ACTION = "FAV_ACTION";
	private CellEditor client;
	private TransactionListener transactionListener;
	private TransactionTableKeyListener ttkListener;
	/**
	 * sbg and sfg are passed to CustomTableCellRenderer.manageColors when editing starts; nothing
	 * in this class assigns them.
	 */
	private Color sbg;
	private Color sfg;
	/**
	 * Table column this editor serves; it is reported to the key listener as the active column
	 * before focus or navigation, so the listener can work out the next cell.
	 */
	private final int columnNumber;
	
	/**
	 * Creates new form CommodityCodeEditorPanel 
	 */
	public CommodityCodeEditorPanel(final MainFrame parent, final TransactionListener transactionListener, final TransactionTableKeyListener ttkListener, final int columnNumber) {
		// CellEditor is an inner class, so it reads and writes this panel's text field and dialog
		// fields directly.
		client = new CellEditor(parent);
		this.transactionListener = transactionListener;
		this.ttkListener = ttkListener;
		this.columnNumber = columnNumber;
		bundle = parent.getMediator().getBundle();
		// Components must exist before initActions registers listeners on them and before the
		// tooltips below are set.
		initComponents();
		initActions();
		searchButton.setToolTipText(bundle.getString("commodity.searchtitle"));
		favouriteButton.setToolTipText(bundle.getString("favourcode.header"));
		
	}
	
	private void initActions() {
		searchButton.setActionCommand(SEARCH_ACTION);
        searchButton.addActionListener(this);
        favouriteButton.setActionCommand(FAV_ACTION);
        favouriteButton.addActionListener(this);
        this.directInputJTextField.addKeyListener(this);
	}

	/**
	 * Hides the caret first so it does not stay visible after editing ends; the inner editor then
	 * fires the stop.
	 */
	public void stopCellEditing() {
		directInputJTextField.getCaret().setVisible(false);
		client.stopCellEditing();
	}

	public void actionPerformed(ActionEvent e) {
		final String guiAction = e.getActionCommand();
		if (guiAction.equals(SEARCH_ACTION)) {
			// Two or more characters, e.g. "01", call doSearchForCode with display true, which
			// always shows the search dialog with the matches; shorter text opens the plain search
			// dialog.
			if (directInputJTextField.getText() != null && !directInputJTextField.getText().equals("") && (directInputJTextField.getText().length()) >= 2) {
				client.doSearchForCode(true);
			} else {
				client.doSearch();
			}
		} else if (guiAction.equals(FAV_ACTION)) {
			client.doFavourites();
		}
		// Runs for every command, including unrecognised ones; with null it makes up a right-arrow
		// press so the table moves to the next cell.
		activateNextCell(null);
	}

	
	/**
	* An adapter to the AbstractTableCellEditor.
	*/
	public class CellEditor extends AbstractCellEditor implements TableCellEditor {
		
	    private MainFrame parent;
	    /**
	     * The value being edited; it is returned as the editor value and replaced when a dialog or
	     * a direct lookup yields a code.
	     */
	    private CommodityCodeDTO code;
	    
	    public CellEditor(final MainFrame parent) {
	    	this.parent = parent;
	    }
	
	    public Object getCellEditorValue() {
	        return code;
	    }
	
	    /**
	     * Applies the selection colours, then shows the cell's code, or an empty field when the
	     * cell holds null; any non-null value that is not a CommodityCodeDTO fails the cast.
	     */
	    public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected, int row, int column) {
	        CustomTableCellRenderer.manageColors(CommodityCodeEditorPanel.this, table, isSelected, sbg, sfg);
	        code = (CommodityCodeDTO) value;
	    	if (code != null) {
	    		directInputJTextField.setText(code.getCode());
	    	} else {
	    		directInputJTextField.setText("");
	    	}
			return CommodityCodeEditorPanel.this;
	    }
	    
	    /**
	     * Opens the full search dialog for the operator and reference year; the code changes only
	     * when the dialog succeeds with data, but editing stops either way.
	     */
	    public void doSearch() {
	        OperatorResultDTO dto = transactionListener.getOperatorResult();
	        dialog = new CommodityCodeSearchDialog(parent, dto, transactionListener.getRefYear());
	        final ModelEvent result = dialog.display();
	        if (result.isSuccess() && result.getData() != null) {
	            this.code = (CommodityCodeDTO) result.getData();
	            directInputJTextField.setText(code.getCode());
	        }
	        this.fireEditingStopped();
	    }
	    
	    /**
	     * Same flow as doSearch, except that the reference year goes to display instead of the
	     * dialog constructor.
	     */
	    public void doFavourites() {
	        OperatorResultDTO dto = transactionListener.getOperatorResult();
	        favouritesDialog = new CommodityCodeFavourDialog(parent, dto);
	        final ModelEvent result = favouritesDialog.display(transactionListener.getRefYear());
	        if (result.isSuccess() && result.getData() != null) {
	            this.code = (CommodityCodeDTO) result.getData();
	            directInputJTextField.setText(code.getCode());
	        }
	        this.fireEditingStopped();
	    }
	    
	    /**
	     * Searches for the trimmed text. With display false and exactly one match, that match is
	     * taken with no dialog and true is returned. In every other case the dialog is shown, and
	     * true is returned only if a code is picked. For example, "0101" with one match is set
	     * silently, while two matches open the dialog.
	     */
	    public boolean doSearchForCode(boolean display) {
	    	boolean bool = false;
	        OperatorResultDTO dto = transactionListener.getOperatorResult();
	        dialog = new CommodityCodeSearchDialog(parent, dto, transactionListener.getRefYear());
	        List<CommodityCodeDTO> result = null;
			result = dialog.searchForCode(directInputJTextField.getText().trim());
			if (!display && !result.isEmpty() && result.size() == 1) {
				code = result.get(0);
	        	directInputJTextField.setText(code.getCode());
	        	bool = true; 
	        } else {
			    final ModelEvent event = dialog.display();
			    if (event.isSuccess() && event.getData() != null) {
			    	code = (CommodityCodeDTO) event.getData();
			    	directInputJTextField.setText(code.getCode());
			    	bool = true;
			    }
	        }
	        // Fires even when nothing was chosen, so the table always leaves edit mode after a
	        // lookup.
	        this.fireEditingStopped();
	    	return bool;
	    }

	    /**
	     * Trimmed text shorter than eight characters, e.g. "0101", blanks the code string inside
	     * the current DTO, so the cell keeps a DTO with an empty code. super.stopCellEditing then
	     * fires editingStopped and returns true.
	     */
	    public boolean stopCellEditing () {
	    	String newValue = directInputJTextField.getText().trim();
			if (newValue == null || newValue.equals("") || (newValue.length()) < 8) {
					newValue = "";
				if (code != null) {
					code.setCode("");
				}
			} else if (code == null || !newValue.equals(code.getCode())) {
				List<CommodityCodeDTO> result = new CommodityCodeSearchDialog(parent, transactionListener.getOperatorResult(), transactionListener.getRefYear()).searchForCode(newValue);
				if (result.size() == 1) {
					code = result.get(0);
				} else if (code != null) {
					code.setCode("");
				}
			}
			directInputJTextField.getCaret().setVisible(false);
			return super.stopCellEditing();
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		// With fewer than two characters in the field, every key first blanks the code in the
		// current DTO, so a cleared or partial entry does not keep the old code.
		if (directInputJTextField.getText().equals("") ||  directInputJTextField.getText().length() < 2) {
			CommodityCodeDTO code = (CommodityCodeDTO) client.getCellEditorValue();
			if (code != null) {
				code.setCode("");
			}
		}
		// Enter with two or more characters tries a silent single-match lookup and falls back to
		// the dialog; with fewer it opens the full search dialog.
		if (key == KeyEvent.VK_ENTER) {
			if (directInputJTextField.getText() != null && !directInputJTextField.getText().equals("") && (directInputJTextField.getText().length()) >= 2) {
				client.doSearchForCode(false);
			} else {
				client.doSearch();
			}
			directInputJTextField.getCaret().setVisible(false);
			// Passing the real event lets the table key listener move as that key would.
			activateNextCell(e);
		}
		// && binds tighter than ||, so up and down always leave the cell, right only when the
		// caret is at the end of the text and left only when it is at position 0; other arrow
		// presses only move the caret.
		if (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_RIGHT && directInputJTextField.getCaretPosition() == directInputJTextField.getText().length() ||  key == KeyEvent.VK_LEFT  && directInputJTextField.getCaretPosition() == 0) {
           // Non-empty text is resolved by a silent lookup first, so leaving the cell by arrow
           // keeps a unique match.
           if (!"".equals(directInputJTextField.getText())) {
	           	client.doSearchForCode(false);
	           }
			directInputJTextField.getCaret().setVisible(false);
			activateNextCell(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}
    
    public CellEditor getCellEditor () {
    	return this.client;
    }
    
    public JTextField getInputTextField() {
    	return directInputJTextField;
    }
    
    /**
     * Puts the caret at the start and marks this column active, then returns the result of
     * requestFocusInWindow.
     */
    public boolean grantFocusToInputField() {
    	directInputJTextField.setCaretPosition(0);
    	ttkListener.setActiveColumn(columnNumber);
    	return directInputJTextField.requestFocusInWindow();
    }
    
	/**
	 * Editing stops before any move so the value is committed. The method then either makes up a
	 * right-arrow press from this panel, or lets the listener change the selected row and forwards
	 * the real event.
	 */
	private void activateNextCell(KeyEvent e) {
    	client.stopCellEditing();
    	ttkListener.setActiveColumn(columnNumber);
    	if (e == null) {
    		ttkListener.keyPressed(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
    	} else {
    		ttkListener.changeSelectedRow(e);
	    	ttkListener.keyPressed(e);
    	}
    }
	
    /**
     * Lays out the field and two icon buttons in one non-floating tool bar; the buttons are not
     * focusable, so clicking them does not take focus from the field.
     */
    private void initComponents() {
        toolBar = new javax.swing.JToolBar();
        directInputJTextField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        favouriteButton = new javax.swing.JButton();
        setLayout(new GridBagLayout());
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setMinimumSize(new Dimension(150, 27));
        toolBar.setPreferredSize(new Dimension(114, 27));
        toolBar.add(directInputJTextField);
        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/search.gif")));
                                                                  
        searchButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        searchButton.setFocusable(false);
        searchButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        searchButton.setMargin(new Insets(2, 2, 2, 2));
        searchButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(searchButton);
        favouriteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/favorites.gif")));
        favouriteButton.setFocusable(false);
        favouriteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        favouriteButton.setMargin(new Insets(2, 2, 2, 2));
        favouriteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(favouriteButton);
        add(toolBar, new GridBagConstraints());
    }

   	private javax.swing.JTextField directInputJTextField;
    private javax.swing.JButton favouriteButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JToolBar toolBar;
}
