/*
 * Provides a table cell editor whose component is this padded panel. The panel holds one formatted
 * text field that accepts either numbers with three decimals or integers. Each time editing
 * starts, the inner CellEditor fills the field from the cell value, and it hands back the field's
 * raw text as the edited value. Keys that would leave the field stop editing and are then passed
 * to the table's key listener, together with this panel's column index, so navigation continues
 * across cells. The formatter is built once during construction and is shared with callers through
 * getFormatter.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.NumberFormatter;

public class NumberCellEditorPanel extends JPanel implements CustomTableCellEditor, KeyListener {

    /**
     * Set once in the constructor and read by makeRestrictions, which picks the decimal or integer
     * formatter from it.
     */
    private NumberRestrictions numbRestrict;
    /**
     * Assigned inside makeRestrictions during construction. The field's formatter uses it, and
     * getTableCellEditorComponent uses it to turn the cell value into text.
     */
    private NumberFormat formatter;
    private Color sbg, sfg;
    /**
     * Column index passed to the key listener so it knows which column a navigation key came from.
     */
    final private int COLUMN_NUMBER;
    private JFormattedTextField inputField;
    private MainFrame parent;
    private TransactionTableKeyListener ttkListener;
    private CellEditor editor;

    public static enum NumberRestrictions {

        DECIMAL, INTEGER
    }

    public CellEditor getCeEditor() {
        return editor;
    }

    public NumberCellEditorPanel(MainFrame parent,
            TransactionTableKeyListener ttkListener,
            int colWidth,
            int columnNumber,
            NumberRestrictions nr) {

        this.parent = parent;
        this.ttkListener = ttkListener;
        this.COLUMN_NUMBER = columnNumber;
        this.editor = new CellEditor(parent);
        this.numbRestrict = nr;
        // Must run after numbRestrict is assigned, because makeRestrictions reads it to choose the
        // formatter.
        customizePanel(colWidth);
    }

    private void customizePanel(int colWidth) {
        inputField = new JFormattedTextField(makeRestrictions());
        inputField.setMinimumSize(new Dimension(60, 24));
        // The field takes 90% of the column width, e.g. a 200-pixel column gives 180. The 60-pixel
        // minimum keeps narrow columns usable.
        inputField.setPreferredSize(new Dimension(colWidth * 90 / 100, 24));
        inputField.addKeyListener(this);
        add(inputField);
        setOpaque(true);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
    }

    @Override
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
        // With the caret at the start, a Left press right after focus leaves the cell at once.
        inputField.setCaretPosition(0);
    }

    public void stopCellEditing() {
        // Hides the caret before ending the edit. The editor's stopCellEditing then tells its
        // listeners that editing ended.
        inputField.getCaret().setVisible(false);
        editor.stopCellEditing();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        // A key leaves the cell only when it can't move inside the text. Left leaves only with the
        // caret at 0, and Right only at the end. For text "12" with the caret at 2, Right leaves,
        // while Left just moves the caret to 1. Enter, Up and Down always leave.
        if (key == KeyEvent.VK_ENTER
                || (key == KeyEvent.VK_LEFT && inputField.getCaretPosition() == 0)
                || (key == KeyEvent.VK_RIGHT && inputField.getCaretPosition() == inputField.getText().length())
                || key == KeyEvent.VK_UP
                || key == KeyEvent.VK_DOWN) {

            // Editing is stopped first so the edit is ended before the listener moves the
            // selection.
            stopCellEditing();
            ttkListener.setActiveColumn(COLUMN_NUMBER);
            ttkListener.changeSelectedRow(e);
            ttkListener.keyPressed(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    public NumberFormat getFormatter() {
        return formatter;
    }

    public class CellEditor extends AbstractCellEditor implements TableCellEditor {

        private MainFrame parent;
        private int value;

        public CellEditor(MainFrame parent) {
            this.parent = parent;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {

            CustomTableCellRenderer.
                    manageColors(NumberCellEditorPanel.this,
                    table, isSelected, sbg, sfg);
            if (value != null) {
                // Formats the model value with the shared formatter, e.g. in decimal mode 1234.5
                // becomes "1 234.500". A null cell shows an empty field.
                NumberCellEditorPanel.this.setInputField(formatter.format(value));
            } else {
                NumberCellEditorPanel.this.setInputField("");
            }
            double cellWidth = table.getColumnModel().getColumn(column).getWidth();

            // Resizes to 90% of the column's current width, because the user may have resized the
            // column; a 150-pixel column gives 135.
            inputField.setPreferredSize(new Dimension((int) cellWidth * 90 / 100,
                    inputField.getPreferredSize().height));
            inputField.revalidate();
            repaint();


            return NumberCellEditorPanel.this;
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the displayed text, not a parsed number, so the table receives a String such
            // as "1 234.500".
            return getInputField().getText();
        }

        public Component getComponent() {
            return NumberCellEditorPanel.this;
        }
    }

    private NumberFormatter makeRestrictions() {
        if (numbRestrict == NumberRestrictions.DECIMAL) {
            // The symbols fix '.' as the decimal separator and a space as the grouping separator
            // whatever the default locale. The pattern always shows three decimals.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(' ');
            formatter = new DecimalFormat("#,##0.000", otherSymbols);
            formatter.setGroupingUsed(true);

            NumberFormatter numberFormatter = new NumberFormatter(formatter) {

                // Maps a null or empty-string value to empty text, so the base formatter never
                // sees them.
                @Override
                public String valueToString(Object value) throws ParseException {
                    if (value == null || (value != null && value.equals(""))) {
                        return "";
                    } else {
                        return super.valueToString(value);
                    }
                }

                @Override
                public Object stringToValue(String text) throws ParseException {
                    // Blank or whitespace-only text becomes null so the field can be cleared. Any
                    // other text must parse with the decimal format.
                    if ((text == null) || (text != null && text.trim().equals(""))) {
                        return null;
                    } else {
                        return super.stringToValue(text);
                    }
                }
            };

            // With invalid edits disallowed, a keystroke is rejected unless the resulting text
            // still parses. Parsed values come back as BigDecimal.
            numberFormatter.setAllowsInvalid(false);
            numberFormatter.setValueClass(BigDecimal.class);

            // This early return means the code below only ever builds the integer formatter.
            return numberFormatter;

        } else {
            // The integer instance uses the default locale's symbols and yields whole numbers
            // only.
            formatter = NumberFormat.getIntegerInstance();
        }

        NumberFormatter numberFormatter = new NumberFormatter(formatter) {

            // Same null and blank handling as the decimal formatter, so an empty cell stays
            // editable.
            @Override
            public Object stringToValue(String text) throws ParseException {
                if ((text == null) || (text != null && text.trim().equals(""))) {
                    return null;
                } else {
                    return super.stringToValue(text);
                }
            }

            @Override
            public String valueToString(Object value) throws ParseException {
                if (value == null || (value != null && value.equals(""))) {
                    return "";
                } else {
                    return super.valueToString(value);
                }
            }
        };


        numberFormatter.setFormat(formatter);
        // Rejects keystrokes that would make the text unparsable as an integer.
        numberFormatter.setAllowsInvalid(false);

        return numberFormatter;

    }
}
