/*
 * Provides a table cell editor for plain text columns: a panel holding one text field sized to
 * about 90% of the column width. The inner CellEditor is what the table talks to. It loads the
 * cell's String into the field and reports the field's text back as the edited value. Editing ends
 * on Enter, Up, Down or an arrow key pressed at the edge of the text. The key event then goes to
 * the shared TransactionTableKeyListener, which moves the selection on.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class StringCellEditorPanel extends JPanel implements CustomTableCellEditor, KeyListener {

    private Color sbg;
    private Color sfg;
    /**
     * Column index handed to the table key listener, so it knows which column the edit was left
     * from.
     */
    private final int COLUMN_NUMBER;
    private JTextField inputField;
    private MainFrame parent;
    private TransactionTableKeyListener ttkListener;
    private CellEditor editor;

    public CellEditor getCeEditor() {
        return editor;
    }

    public StringCellEditorPanel(MainFrame parent, TransactionTableKeyListener ttkListener, int colWidth, int columnNumber) {
        this.parent = parent;
        this.ttkListener = ttkListener;
        this.COLUMN_NUMBER = columnNumber;
        editor = new CellEditor(parent);
        customizePanel(colWidth);
    }

    private void customizePanel(int colWidth) {

        inputField = new JTextField();
        inputField.setMinimumSize(new java.awt.Dimension(60, 24));
        // The preferred width is 90% of the column, e.g. a colWidth of 120 gives 108 pixels; the
        // height is fixed at 24.
        inputField.setPreferredSize(new java.awt.Dimension(colWidth * 90 / 100, 24));
        inputField.addKeyListener(this);
        add(inputField);
        setOpaque(true);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
    }   // customizePanel()

    public CellEditor getCellEditor() {
        return editor;
    }

    public void setInputField(String input) {
        inputField.setText(input);
    }

    public JTextField getInputField() {
        return inputField;
    }

    public void grantFocusToInputField() {
        inputField.requestFocusInWindow();
        // A caret at 0 puts the cursor at the start of the text, so the first Left press leaves
        // the cell.
        inputField.setCaretPosition(0);
    }

    public void stopCellEditing() {
        // Hides the caret before stopping, so no cursor is left blinking in the panel once the
        // table shows the rendered value.
        inputField.getCaret().setVisible(false);
        editor.stopCellEditing();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();

        // Left and Right leave the cell only when the caret is already at the start or the end;
        // otherwise they still move within the text.
        if (key == KeyEvent.VK_ENTER
                ||//if Enter
                ((key == KeyEvent.VK_LEFT) && (inputField.getCaretPosition() == 0))
                ||//if cursor moved left and CaretPosition = 0
                ((key == KeyEvent.VK_RIGHT) && (inputField.getCaretPosition() == inputField.getText().length()))
                ||//if cursor moved right and CaretPosition = end of line
                (key == KeyEvent.VK_UP)
                ||//if UP
                (key == KeyEvent.VK_DOWN)) {//if DOWN

            // Editing is stopped first, so the table commits the typed text before the listener
            // changes the selected row.
            stopCellEditing();
            //set the value before changing selection
            ttkListener.setActiveColumn(COLUMN_NUMBER);
            ttkListener.changeSelectedRow(e);
            ttkListener.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public class CellEditor extends AbstractCellEditor implements TableCellEditor {

        private MainFrame parent;//Access to the main frame environment
        private int value;

        public CellEditor(MainFrame parent) {
            this.parent = parent;
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // Set the color of background and foreground
            CustomTableCellRenderer.manageColors(StringCellEditorPanel.this,
                    table, isSelected, sbg, sfg);

            //Set value as a text in JTextField
            if (value != null) {
                // Expects a String or null; any other type throws ClassCastException on this cast.
                setInputField((String) value);
            } else {
                setInputField("");
            }

            // Resizes the field to 90% of the column's current width, as customizePanel does, so
            // the field follows column resizing.
            double cellWidth = table.getColumnModel().getColumn(column).getWidth();
            inputField.setPreferredSize(new java.awt.Dimension((int) cellWidth * 90 / 100,
                    inputField.getPreferredSize().height));
            inputField.revalidate();
            repaint();
            return StringCellEditorPanel.this;
        }

        public Object getCellEditorValue() {
            return getInputField().getText();
        }

        public Component getComponent() {
            return StringCellEditorPanel.this;
        }
    }   // inner class CellEditor
}
