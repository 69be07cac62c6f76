/*
 * Edits the nature cell of the transactions table with a text field for typing a code and a button
 * that opens a NatureListDialog. The inner CellEditor is the table's TableCellEditor, and the
 * outer panel is the component it hands to the table. The table passes the cell value to
 * CellEditor, which shows the DTO's text in the field. Enter, the button or a boundary arrow key
 * then resolves the typed code through a new dialog, stores the chosen DTO in CellEditor, stops
 * editing and forwards a key to the TransactionTableKeyListener so the selection moves on. Both
 * classes share the DTO held by CellEditor, and stopCellEditing discards any text that is not
 * exactly two characters long.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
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

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;

/**
 * Graphics for entering the "nature" field in the transactions table. Offers a
 * dialog for selecting the value from a list and allows tab in and out
 * functionality.
 */
public class NatureEditorPanel extends JPanel implements CustomTableCellEditor, ActionListener, KeyListener {

    /** nature of transactions dialog */
    private NatureListDialog dialog;
    /** select button action */
    private static final String SELECT_ACTION = "SELECT_ACTION";
    /** the client model */
    private CellEditor client;
    /** listens for cell focus events */
    private TransactionListener transactionListener;
    /** handles table cell key events */
    private TransactionTableKeyListener ttkListener;
    /** selected background color */
    private Color sbg;
    /** selected foreground color */
    private Color sfg;
    /** column in which the component resides */
    private final int COLUMN_NUMBER;

    /** Creates new form NatureEditorPanel */
    public NatureEditorPanel(MainFrame parent, TransactionListener transactionListener,
            TransactionTableKeyListener ttkListener, int columnNumber) {
        // Both listeners are kept for later calls: transactionListener supplies the reference year
        // for each dialog, and ttkListener receives the key that moves the table selection.
        this.transactionListener = transactionListener;
        this.ttkListener = ttkListener;
        this.COLUMN_NUMBER = columnNumber;
        // initComponents must run first, because initActions registers listeners on the text field
        // and button it creates.
        initComponents();
        initActions();
        client = new CellEditor(parent);
    }

    /** Initializes component's actions */
    private void initActions() {
        // The button is the only action source registered on this panel, so actionPerformed never
        // needs to check the command.
        searchButton.setActionCommand(SELECT_ACTION);
        searchButton.addActionListener(this);
        natureTextField.addKeyListener(this);
    }

    /**
     * Handles all action fired from this component.
     *
     * @param e action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // A button click always runs the search and then leaves the cell; passing null makes
        // activateNextCell synthesize a Right press, so the selection moves as if the user had
        // pressed Right.
        doSearch();
        activateNextCell(null);
    }

    /**
     * Opens the select nature dialog to search for a nature code from the
     * list.
     */
    private void doSearch() {
        try {
            /*
             fire exception if text field is empty in order to perform a search
             */
            if ("".equals(natureTextField.getText())) {
                // getCellEditor() returns client, so this clears the same dto that the table later
                // reads as the cell value.
                getCellEditor().dto = null;
                // The exception is caught just below, which sends empty input to the same
                // full-list dialog as non-numeric input.
                throw new NullPointerException();
            }
            // Parsing drops leading zeros, e.g. "01" becomes 1; NatureListDialog parses its own
            // codes the same way before comparing, so "01" still matches.
            int code = Integer.parseInt(natureTextField.getText().trim());
            // With display true, the dialog opens with the matching row preselected instead of
            // returning silently.
            client.doSearchForCode(code, true);

        } catch (NullPointerException | NumberFormatException e) {
            client.doSearch();
        }

        // The caret is hidden because focus is about to leave the field.
        natureTextField.getCaret().setVisible(false);
    }

    @Override
    public CellEditor getCellEditor() {
        // Returns the single CellEditor built in the constructor; the panel itself is only the
        // component that this editor hands out.
        return client;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Handles all key pressed events on this component.
     *
     * @param e key event
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        // Blanking the field clears the DTO on every key press, so an emptied cell commits null
        // even if no search is run.
        if ("".equals(natureTextField.getText().trim())) {
            client.dto = null;
        }
        //on enter the code is looked up and focus moves on
        if (key == KeyEvent.VK_ENTER) {
            if (!"".equals(natureTextField.getText())) {
                String code = natureTextField.getText().trim();
                // With display false, a code found in the list is stored without showing the
                // dialog, while an unknown code opens the dialog so the user can pick one.
                try {
                    client.doSearchForCode(Integer.parseInt(code), false);
                } catch (NumberFormatException ex) {
                    doSearch();
                }
            } else {
                doSearch();
            }
            // The Enter event itself is forwarded, so the table key listener handles the move to
            // the next cell.
            activateNextCell(e);
        }
        /*
         focus leaves this editor component 
         if         
         RIGHT_ARROW is pressed and the caret is in the last position OR
         LEFT_ARROW is pressed and the caret is in the first position OR
         UP_ARROW is pressed OR
         DOWN_ARROW is pressed
         */
        if ((key == KeyEvent.VK_RIGHT && natureTextField.getCaretPosition() == natureTextField.getText().length())
                || (key == KeyEvent.VK_LEFT && natureTextField.getCaretPosition() == 0)
                || (key == KeyEvent.VK_UP)
                || (key == KeyEvent.VK_DOWN)) {
            // On an arrow exit a typed code is resolved silently, as with Enter, but an empty
            // field leaves without opening a dialog. Example: with text "11" and the caret at 2,
            // Right leaves the cell; with the caret at 1, Right only moves the caret.
            if (!"".equals(natureTextField.getText())) {
                String code = natureTextField.getText().trim();
                try {
                    client.doSearchForCode(Integer.parseInt(code), false);
                } catch (NumberFormatException ex) {
                    // a non-numeric entry is not looked up; the cell is still left
                }
            }
            natureTextField.getCaret().setVisible(false);
            activateNextCell(e);
        }

    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    public void grantFocusToInputField() {
        this.natureTextField.requestFocusInWindow();
        // With the caret at 0, an immediate Left press meets the leave condition in keyPressed and
        // exits the cell.
        this.natureTextField.setCaretPosition(0);
    }

    /**
     * Client model.
     */
    public class CellEditor extends AbstractCellEditor implements TableCellEditor {

        private MainFrame parent;
        /**
         * The cell's current value, returned by getCellEditorValue, where null means no nature.
         * The outer class also writes this field directly.
         */
        private NotANotBDTO dto;

        public CellEditor(MainFrame parent) {
            this.parent = parent;
        }

        @Override
        public Object getCellEditorValue() {
            return dto;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            CustomTableCellRenderer.manageColors(NatureEditorPanel.this, table, isSelected, sbg, sfg);
            // The cell value must be a NotANotBDTO or null; any other type fails this cast.
            dto = (NotANotBDTO) value;
            if (dto != null) {
                natureTextField.setText(dto.toString());
            } else {
                natureTextField.setText("");
            }
            // The outer panel is the editor component, so the table shows the text field and
            // button inside the cell.
            return NatureEditorPanel.this;
        }

        public void doSearch() {
            // Each search builds a new modal dialog; the dialog field keeps only the latest one.
            dialog = new NatureListDialog(parent);
            ModelEvent result = dialog.display(transactionListener.getRefYear());
            if (result.isSuccess()) {
                if (result.getData() != null) {
                    // dto changes only when the dialog succeeded and returned data; Cancel or
                    // closing the window keeps the previous value.
                    dto = (NotANotBDTO) result.getData();
                    natureTextField.setText(dto.toString() == null ? "" : dto.toString());
                }
            }
            // Editing is stopped in every case, so the table commits whatever dto holds now.
            fireEditingStopped();
        }

        public boolean doSearchForCode(int code, boolean display) {
            boolean valid = false;
            dialog = new NatureListDialog(parent);
            ModelEvent result = dialog.searchForCode(transactionListener.getRefYear(), code, display);
            if (result.isSuccess()) {
                if (result.getData() != null) {
                    // valid becomes true only when the lookup returned a DTO, whether silently or
                    // through the dialog.
                    valid = true;
                    dto = (NotANotBDTO) result.getData();
                    natureTextField.setText(dto.toString() == null ? "" : dto.toString());
                }
            }
            fireEditingStopped();
            return valid;
        }

        public Component getComponent() {
            return NatureEditorPanel.this;
        }

        @Override
        public boolean stopCellEditing() {
            String newValue = natureTextField.getText().trim();
            //clear the value if it is empty or not a two character code
            if (newValue == null || newValue.equals("") || newValue.length() != 2) {
                // Example: "1" or "123" clears both the DTO and the field, while "11" keeps the
                // DTO; an empty field always ends as null.
                dto = null;
                natureTextField.setText(
                        "");
            }
            natureTextField.getCaret().setVisible(false);
            // The superclass notifies the table, which then reads getCellEditorValue.
            return super.stopCellEditing();
        }
    }

    public JTextField getjTextField2() {
        // Gives other classes direct access to the editor's input field.
        return natureTextField;
    }

    /**
     * Editing is stopped first, so the value is committed and the two-character rule applied
     * before the table selection moves.
     */
    private void activateNextCell(KeyEvent e) {
        //stop editing the nature cell
        client.stopCellEditing();
        //focus goes to the next predefined column
        ttkListener.setActiveColumn(COLUMN_NUMBER);
        // ttkListener already knows which column the move starts from; a null event means the
        // button was used, so a synthetic Right press with this panel as its source stands in for
        // a real key.
        if (e == null) {
            //the search button was used; simulate a right arrow key press
            ttkListener.keyPressed(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        } else {
            // For a real key, the row selection is updated from the event before the key itself is
            // forwarded.
            ttkListener.changeSelectedRow(e);
            ttkListener.keyPressed(e);
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTextField1 = new javax.swing.JTextField();
        filler1 = new javax.swing.Box.Filler(null, null, null);
        filler2 = new javax.swing.Box.Filler(null, null, null);
        jToolBar1 = new javax.swing.JToolBar();
        natureTextField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();

        jTextField1.setMinimumSize(new java.awt.Dimension(20, 25));
        jTextField1.setName(""); // NOI18N
        jTextField1.setPreferredSize(new java.awt.Dimension(30, 25));

        setLayout(new java.awt.GridBagLayout());
        add(filler1, new java.awt.GridBagConstraints());
        add(filler2, new java.awt.GridBagConstraints());

        // A fixed, non-floating toolbar holds the text field and the button side by side.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        natureTextField.setMinimumSize(new java.awt.Dimension(20, 24));
        natureTextField.setPreferredSize(new java.awt.Dimension(40, 25));
        jToolBar1.add(natureTextField);

        searchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/application_view_list.png"))); // NOI18N
        // The button takes no focus, so clicking it leaves keyboard focus in the nature text
        // field.
        searchButton.setFocusable(false);
        searchButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        searchButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        searchButton.setVerifyInputWhenFocusTarget(false);
        searchButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(searchButton);

        add(jToolBar1, new java.awt.GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

    private Box.Filler filler1;
    private Box.Filler filler2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JTextField natureTextField;
    private javax.swing.JButton searchButton;
    // End of variables declaration//GEN-END:variables
}
