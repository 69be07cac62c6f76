/*
 * Routes keystrokes from a table's combo-box cell either to the table's navigation listener or to
 * the combo box's own key selection. Enter and the left and right arrows go to
 * TransactionTableKeyListener after it is told which column is active; any other key selects the
 * first matching item and, if one matched, a deferred task opens the cell editor, shows the popup
 * and moves focus into the combo box. columnNumber is a model index and is converted to a view
 * index when the task runs.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ComboBoxTableCellKeyListener implements KeyListener{
    private JTable table;
    private JComboBox comboBox;
    private TransactionTableKeyListener ttkListener;
    private Runnable comboBoxOpener;
    private int columnNumber;

    public ComboBoxTableCellKeyListener(JTable table, DefaultCellEditor comboBoxEditor, TransactionTableKeyListener ttkListener,
            int columnNumber) {
        // The editor's component must be a JComboBox, or this cast throws ClassCastException.
        this.comboBox = (JComboBox)comboBoxEditor.getComponent();
        this.ttkListener = ttkListener;
        this.columnNumber = columnNumber;
        this.table = table;
        initComboBoxOpener();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER ||
                e.getKeyCode() == KeyEvent.VK_RIGHT ||
                e.getKeyCode() == KeyEvent.VK_LEFT) {
            // Set before forwarding so the navigation listener treats the key as coming from this
            // column.
            ttkListener.setActiveColumn(columnNumber);
            ttkListener.keyPressed(e);
        } else {
            char key = e.getKeyChar();
            // selectWithKeyChar returns true only when an item matched the typed character; on no
            // match the popup is not opened.
            if (this.comboBox.selectWithKeyChar(key)) {
                //run after the key event has been handled so the popup shows properly
                SwingUtilities.invokeLater(comboBoxOpener);
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    private void initComboBoxOpener() {
        comboBoxOpener = new Runnable() {
            @Override
            public void run() {
                // Converted at run time so moved columns still hit the right cell; with model
                // column 3 dragged to view position 1, editCellAt gets column 1.
                int cNumber = table.convertColumnIndexToView(columnNumber);
                // With no selected row there is no cell to edit, so nothing is done.
                if (table.getSelectedRow() != -1) {
                    table.editCellAt(table.getSelectedRow(), cNumber);
                    comboBox.firePopupMenuWillBecomeVisible();
                    comboBox.showPopup();
                    grantFocusToComboBox(cNumber);
                }
            }
        };
    }
    
    private boolean grantFocusToComboBox(int column) {
        try {
            // A non-default editor or a non-combo component lands in the catch and yields false;
            // the caller ignores the result.
            DefaultCellEditor edit = (DefaultCellEditor)table.getCellEditor(table.getSelectedRow(), column);
            return  ((JComboBox)edit.getComponent()).requestFocusInWindow();
        } catch (ClassCastException e) {//cell editor is not a combo box editor
            return false;
        }
    }
}
