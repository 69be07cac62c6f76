/*
 * Provides a table cell editor for a supplementary-unit column whose cells hold text such as
 * "number (unit)". getTableCellEditorComponent splits that text into an editable quantity field
 * and a read-only unit field. It disables the quantity field when the cell carries no usable unit.
 * On commit, stopCellEditing formats the quantity with three decimals through df and keeps it in
 * CellEditor.suppleType, which the table reads back as the cell value. Enter, Up, Down and arrow
 * keys at the edge of the text commit the edit and pass the event to the shared
 * TransactionTableKeyListener to move the selection.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class SuppleUnitEditorPanel extends JPanel implements CustomTableCellEditor, ActionListener, KeyListener {

    private Color sbg;
    private Color sfg;
    private final int COLUMN_NUMBER;
    private ResourceBundle bundle;
    private CellEditor client;
    private TransactionTableKeyListener ttkListener;
    
    /**
     * Starts from the default locale's symbols; the constructor then overrides both separators
     * before df is built.
     */
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
    DecimalFormat df;

    public SuppleUnitEditorPanel(MainFrame parent, TransactionTableKeyListener tkListener, int columnNumber) {
        
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');
        // With '.' as the decimal separator and a space for grouping, 1234.5 formats as "1
        // 234.500" and 7 as "7.000", whatever the locale.
        df = new DecimalFormat("#,##0.000", otherSymbols);
        df.setGroupingUsed(true);
        bundle = parent.getMediator().getBundle();
        client = new CellEditor(parent);
        this.ttkListener = tkListener;
        this.COLUMN_NUMBER = columnNumber;
        // initComponents must run before the next lines, which use the text fields it creates.
        initComponents();
        typeSuppleTextField.setEditable(false);
        directInputJTextField.addKeyListener(this);
        directInputJTextField.addActionListener(this);
        // Tags the action events fired by Enter, so actionPerformed can recognise them.
        directInputJTextField.setActionCommand("supple");
    }

    /**
     * Runs when Enter fires an action in the quantity field; setSuppleType stores the raw text and
     * tells the table that editing stopped.
     */
    public void actionPerformed(ActionEvent e) {
        String guiAction = e.getActionCommand();
        if (guiAction.equals("supple"))
        {
            if (directInputJTextField.getText() != null) {
                client.setSuppleType(directInputJTextField.getText());
            } else {
                client.setSuppleType("");
                directInputJTextField.setText("");
            }
        }
    }

    public void setInputText(String value) {
        if (value != null) {
            directInputJTextField.setText(value.toString());
        } else {
            directInputJTextField.setText("");
            client.setSuppleType("");
        }
    }

    /**
     * Expects the field to hold a plain integer; formatted text such as "7.000" throws
     * NumberFormatException.
     */
    public int getInputText() {
        return Integer.parseInt(directInputJTextField.getText());
    }

    public void setTypeSupple(String value) {
        typeSuppleTextField.setText(value);
    }

    public String getTypeSupple() {
        return typeSuppleTextField.getText();
    }

    public CellEditor getCellEditor() {
        return client;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_ENTER
                ||// if Enter
                ((key == KeyEvent.VK_LEFT) && (directInputJTextField.getCaretPosition() == 0))
                ||//	if cursor moved left and CaretPosition = 0
                ((key == KeyEvent.VK_RIGHT) && (directInputJTextField.getCaretPosition() == directInputJTextField.getText().length()))
                ||//	if cursor moved right and CaretPosition = end of line
                (key == KeyEvent.VK_UP)
                ||//	if UP
                (key == KeyEvent.VK_DOWN)) {// if DOWN
            // An empty field clears the stored value; non-empty text is stored raw here and then
            // formatted by stopCellEditing below.
            if (!directInputJTextField.getText().equals("")) {// if not empty
                try {
                    String supple = directInputJTextField.getText();
                    client.suppleType = supple;
                } catch (NumberFormatException ex) {
                    //if the value is not numeric
                    client.setSuppleType("");
                    directInputJTextField.setText("");
                }
            } else {// if empty
                client.setSuppleType("");
            }
            // Commits before the listener moves the selection, so the table receives this row's
            // formatted value.
            client.stopCellEditing();
            //set the value before changing selection
            ttkListener.setActiveColumn(COLUMN_NUMBER);
            ttkListener.changeSelectedRow(e);
            ttkListener.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void grantFocusToInputField() {
        // Skips focusing when the cell has no editable quantity, e.g. for "()" or for a value
        // without a unit.
        if (directInputJTextField.isEditable()) {
            directInputJTextField.requestFocusInWindow();
            directInputJTextField.setCaretPosition(0);
        }
    }

    public class CellEditor extends AbstractCellEditor implements
            TableCellEditor {

        private MainFrame parent;// Access to the main frame environment
        private String suppleType;

        public CellEditor(MainFrame parent) {
            this.parent = parent;
            this.suppleType = "";
        }

        public Object getCellEditorValue() {
            return suppleType;
        }

        /**
         * Turns null into an empty string; each call overwrites the field with the value and
         * notifies the editing-stopped listeners.
         */
        public void setSuppleType(String value) {
            if (value == null) {
                value = "";
                directInputJTextField.setText("");
            }
            this.suppleType = value;
            directInputJTextField.setText(value);
            this.fireEditingStopped();
        }

        /**
         * Formats the field text through df, so "12.5" becomes "12.500". Text that Double.valueOf
         * cannot parse clears both the field and the stored value.
         */
        public boolean stopCellEditing() {
            String newValue = directInputJTextField.getText();
            if (newValue == null) {
                newValue = "";
            }
            if (newValue.length() > 0) {
                try {
                    newValue = df.format(Double.valueOf(newValue));
                } catch (NumberFormatException e) {
                    directInputJTextField.setText("");
                    newValue = "";
                }
            }
            this.suppleType = newValue;
            // Hides the caret so it does not stay visible after the table takes the value back.
            directInputJTextField.getCaret().setVisible(false);
            return super.stopCellEditing();
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // Set the color of background and foreground
            CustomTableCellRenderer.manageColors(SuppleUnitEditorPanel.this, table, isSelected, sbg, sfg);
            try {
                // Retrieve the supplementary unit value in format "number (unit)"
                String supplValFull = String.valueOf(value);
                // Editable by default; the branches below disable the field in the cases that have
                // no usable unit.
                directInputJTextField.setEditable(true);
                if (supplValFull != null) {
                    // Retrieve number
                    int startInd = supplValFull.indexOf("(");
                    // only the unit, e.g. "(12)"
                    if (startInd == 0) {
                        // Unit-only form: for "(12)" the quantity is blank, the unit field shows
                        // "12" and the quantity field stays editable.
                        suppleType = "";
                        directInputJTextField.setText("");
                        typeSuppleTextField.setText(supplValFull.substring(1, supplValFull.length() - 1));
                        // For "()" the closing parenthesis is at index 1, so there is no unit and
                        // the quantity field is disabled.
                        if (supplValFull.indexOf(')') == 1) {
                            directInputJTextField.setEditable(false);
                            typeSuppleTextField.setText(supplValFull.substring(1, supplValFull.length() - 1));
                        }
                        // For "(-)" the unit is a dash; the unit field is shown blank and the
                        // quantity field is disabled.
                        if (supplValFull.indexOf(')') == 2 && supplValFull.charAt(1) == '-') {
                            directInputJTextField.setEditable(false);
                            typeSuppleTextField.setText("");
                        }
                    }
                    else if (startInd != -1) {
                        // Takes the text up to the character before "(", which is expected to be a
                        // space. For "5 (12)", "(" is at index 2, giving "5", which df turns into
                        // "5.000", while the unit field gets "12".
                        suppleType = supplValFull.substring(0, startInd - 1).trim();
                        if (suppleType != null && suppleType.length() > 0) {
                            suppleType = df.format(Double.parseDouble(suppleType));
                        }
                        directInputJTextField.setText(suppleType);
                        typeSuppleTextField.setText(supplValFull.substring(startInd + 1, supplValFull.length() - 1));
                    } // no unit
                    else {
                        directInputJTextField.setText("");
                        typeSuppleTextField.setText("");
                        directInputJTextField.setEditable(false);
                    }
                } else {
                    directInputJTextField.setText("");
                    typeSuppleTextField.setText("");
                }
            } catch (ClassCastException e) {
                // Falls back to the last stored quantity.
                if (suppleType != null) {
                    directInputJTextField.setText(suppleType.toString());
                } else {
                    directInputJTextField.setText("");
                }
            }
            return SuppleUnitEditorPanel.this;
        }

        public Component getComponent() {
            return SuppleUnitEditorPanel.this;
        }

        /**
         * Reports whether the last loaded cell allowed a quantity, judged by the field's editable
         * state.
         */
        public boolean isSuppleUnitEnabled() {
            return directInputJTextField.isEditable();
        }
    }   // inner class CellEditor

    public JTextField getInputTextField() {
        return directInputJTextField;
    }

    private void initComponents(){
        toolBar = new javax.swing.JToolBar();
        directInputJTextField = new javax.swing.JTextField();
        typeSuppleTextField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        // A non-floating toolbar holds both fields side by side.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setMargin(new java.awt.Insets(0, 0, 0, 0));
        toolBar.setMinimumSize(new java.awt.Dimension(150, 27));
        toolBar.setPreferredSize(new java.awt.Dimension(135, 27));

        // A preferred width of 50 keeps the quantity field narrow, leaving the rest of the toolbar
        // to the unit field.
        directInputJTextField.setPreferredSize(new java.awt.Dimension(50, 1));
        toolBar.add(directInputJTextField);
        toolBar.add(typeSuppleTextField);

        add(toolBar, new java.awt.GridBagConstraints());        
    }
    
    private javax.swing.JToolBar toolBar;
    protected javax.swing.JTextField directInputJTextField;
    private javax.swing.JTextField typeSuppleTextField;
}
