/*
 * Provides a search bar over a transactions table. Typing text scans every cell of the table's
 * model, except column 0, for a case-insensitive substring and records each matching cell as a
 * "row/column" string. Each edit to the text field reruns the search at once and highlights all
 * matches. The next and previous buttons, or Enter, step through the matches one at a time and
 * scroll the table to the current one, and the show-all button returns to highlighting every
 * match. The flags newSearch and highlightAll, with currentHighlightedCell, decide which mode the
 * table is painted in, and isCellToBeHighlighted answers per cell for that painting.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Search tool panel.
 */
public class SearchManagerPanel extends javax.swing.JPanel implements ActionListener, DocumentListener {

    /**
     * These keys are shared by the key bindings and the button action commands, so Enter in the
     * text field and the next button both reach doNext.
     */
    private final String NEXT_MATCH_ACTION = "NEXT_MATCH_ACTION";
    private final String PREVIOUS_MATCH_ACTION = "PREVIOUS_MATCH_ACTION";
    private final String SHOW_ALL_ACTION = "SHOW_ALL_ACTION";
    private final String GRANT_FOCUS_TO_TABLE = "GRANT_FOCUS_TO_TABLE";
    /**
     * Returned by getHighlightedCell when no match is selected, which makes scrolling target row
     * 0, column 0.
     */
    private final String DEFAULT_CELL = "0/0";

    //localization
    private ResourceBundle bundle;

    // table model
    private TransactionPanel.TransactionsTableModel model;
    // table
    private JTable table;
    // true - new search, or search criterion has been modified
    private boolean newSearch = true;
    //static list, containing the cells that have to be highlighted.
    //        Each entry is a string which represents the cell: "row/column"
    private static ArrayList<String> highlightedCells;
    //contains the index of the current highlighted cell from the arraylist
    private static int currentHighlightedCell = -1;
    //true - show all highlighted cells
    private static boolean highlightAll = true;

    private JLabel lblSearchLabel;
    private JButton nextMatchButton;
    private JButton previousMatchButton;
    private JTextField searchTextField;
    private JButton showAllButton;

    /**
     * Create the panel, that contain the search text
     * 
     * @param parent      main frame
     * @param table       the table to search in
     */
    public SearchManagerPanel(MainFrame parent, JTable table) {
        // highlightedCells is static, so the assignment below gives every instance of the panel
        // one fresh, shared empty list.
        this.table = table;
        // Localized texts come from the main frame's mediator bundle, whereas initComponents loads
        // its tooltip from a bundle named directly.
        bundle = parent.getMediator().getBundle();
        highlightedCells = new ArrayList<>();

        // initComponents must run first because initText, initKeys and initActions all dereference
        // the components it creates.
        initComponents();
        initText();
        initKeys();
        initActions();

        // The listener is added last, so text set while building the form triggers no search; from
        // here on every insert or removal reruns the search.
        searchTextField.getDocument().addDocumentListener(this);
    }

    /**
     * Setters for all localizable properties
     */
    private void initText() {
        lblSearchLabel.setText(bundle.getString("common.search"));
        nextMatchButton.setText(bundle.getString("searchtool.next"));
        nextMatchButton.setToolTipText(bundle.getString("searchtool.next"));
        previousMatchButton.setText(bundle.getString("searchtool.previous"));
        previousMatchButton.setToolTipText(bundle.getString("searchtool.previous"));
        showAllButton.setText(bundle.getString("searchtool.all"));
        showAllButton.setToolTipText(bundle.getString("searchtool.all"));

    }

    /**
     * Initialize key bindings for all searchTextField
     */
    private void initKeys() {
        // Enter in the text field runs the same step as the next button, so repeated Enter walks
        // forward through the matches.
        searchTextField.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                NEXT_MATCH_ACTION);
        searchTextField.getActionMap().put(NEXT_MATCH_ACTION,
                new AbstractAction() {
            @Override
                    public void actionPerformed(ActionEvent e) {
                        doNext();
                    }
                });

        // Down arrow and Ctrl+F both move focus from the text field into the table.
        searchTextField.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                GRANT_FOCUS_TO_TABLE);
        searchTextField.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
                GRANT_FOCUS_TO_TABLE);
        searchTextField.getActionMap().put(GRANT_FOCUS_TO_TABLE,
                new AbstractAction() {
                    @Override
                            public void actionPerformed(ActionEvent e) {
                                table.requestFocusInWindow();
                            }
                        });
            }

    /**
     * Create the action commands for all buttons
     */
    private void initActions() {
        // Each button carries an action command that actionPerformed compares with the constants
        // to pick doNext, doPrevious or doAll.
        nextMatchButton.setActionCommand(NEXT_MATCH_ACTION);
        nextMatchButton.addActionListener(this);

        previousMatchButton.setActionCommand(PREVIOUS_MATCH_ACTION);
        previousMatchButton.addActionListener(this);

        showAllButton.setActionCommand(SHOW_ALL_ACTION);
        showAllButton.addActionListener(this);
    }

    /**
     * Action events from the buttons
     * 
     * @param e action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than the three known ones fall through and are ignored.
        String guiAction = e.getActionCommand();
        if (guiAction.equals(NEXT_MATCH_ACTION)) {
            doNext();
        } else if (guiAction.equals(PREVIOUS_MATCH_ACTION)) {
            doPrevious();
        } else if (guiAction.equals(SHOW_ALL_ACTION)) {
            doAll();
        }

    }

    /**
     * Clears the search and the search text, and enables or disables the
     * search text field and the buttons.
     * 
     * @param enable true - enable, false - disable
     */
    public void enableButtons(boolean enable) {
        // If the field held text, setText("") below fires removeUpdate, and onDocumentUpdate then
        // clears again and repaints; if it was already empty no event fires and no repaint
        // happens.
        clearSearch(false);
        searchTextField.setText("");
        searchTextField.setEnabled(enable);
        nextMatchButton.setEnabled(enable);
        previousMatchButton.setEnabled(enable);
        showAllButton.setEnabled(enable);
    }

    /**
     * Clears the search list of cells and resets all variables
     * 
     * @param repaint    paint the table
     */
    void clearSearch(boolean repaint) {
        // Setting highlightAll and newSearch to true makes the next navigation or show-all call
        // search again before using the list; the background returns from the no-match colour to
        // white.
        highlightedCells.clear();
        currentHighlightedCell = -1;
        highlightAll = true;
        newSearch = true;
        searchTextField.setBackground(Color.WHITE);
        if (repaint) {
            table.repaint();
        }
    }

    /**
     * Action for show all button. If it is a new search, do it, and then show
     * all cells with colors
     */
    private void doAll() {
        // currentHighlightedCell is left as it is, but isCellToBeHighlighted ignores it while
        // highlightAll is set.
        highlightAll = true;
        if (newSearch) {
            doSearch();
        }
        table.repaint();
    }

    /**
     * Action for the previous match button.
     * <p>
     * Select the previous match from the list. Its index is not the same as the
     * row index!
     */
    private void doPrevious() {

        // The guard below returns when the index is -1 or 0, so previous never moves before the
        // first match and, right after a search, selects nothing.
        checkWhetherToSearch();

        if (highlightedCells.isEmpty() || currentHighlightedCell <= 0) {
            return;
        }
        currentHighlightedCell--;
        scrollToHighlightedCell();
        table.repaint();
    }

    /**
     * Action for the next match button.
     * <p>
     * Select the next match from the list. Its index is not the same as the row
     * index!
     */
    private void doNext() {

        checkWhetherToSearch();

        // Stepping stops at the last match instead of wrapping. Example: with matches "2/3" and
        // "5/1", the first call moves -1 to 0 ("2/3"), the second to 1 ("5/1"), and a third leaves
        // the index at 1.
        if (highlightedCells.isEmpty() || currentHighlightedCell == highlightedCells.size() - 1) {
            return;
        }
        currentHighlightedCell++;
        scrollToHighlightedCell();
        table.repaint();
    }

    /**
     * Check if it is a new search criterion, or the filter has been modified.
     * If it is, then search. Then if we want to show only the current match,
     * reset highlightAll and set current to -1
     */
    private void checkWhetherToSearch() {
        // A search that reaches its scan calls clearSearch, which sets highlightAll back to true,
        // so the block below then runs and single-match stepping starts from index -1.
        if (newSearch) {
            doSearch();
        }
        if (highlightAll) {
            currentHighlightedCell = -1;
            highlightAll = false;
        }
    }

    /**
     * Moves the scrolling so that the currently highlighted cell is visible
     */
    private void scrollToHighlightedCell() {
        // The stored "row/column" string is split back into its two indexes; the true argument to
        // getCellRect includes the cell's spacing in the rectangle.
        String s = getHighlightedCell();
        String[] values = s.split("/");
        Rectangle tableRect = new Rectangle();
        Rectangle cellRect = table.getCellRect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), true);
        table.computeVisibleRect(tableRect);
        // Scrolling only when the cell is not wholly visible keeps the view still while stepping
        // between matches already on screen.
        if (!tableRect.contains(cellRect)) {
            table.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Search for the match from the searchTextField in the table cells.
     * <p>
     * Each found match is entered separately in the list
     */
    private void doSearch() {
        // Leading and trailing spaces are dropped, so a query of only spaces counts as empty and
        // no scan runs.
        String searchedText = searchTextField.getText().trim();

        // get the model
        if (model == null) {
            try {
                // The model is looked up once and cached; if it is not a TransactionsTableModel
                // the error is logged and the search is skipped, leaving newSearch true so the
                // next action tries again.
                model = (TransactionPanel.TransactionsTableModel) table.getModel();
            } catch (ClassCastException e) {
                Logger.getLogger(SearchManagerPanel.class.getName()).log(Level.SEVERE, null, e);
                return;
            }
        }

        // don't search if there are no transactions, or if the filter is empty
        if (model.getTransactions().isEmpty() || "".equals(searchedText)) {
            // On this early return the previous list and flags stay as they were.
            return;
        }

        // Old matches are dropped only once a scan will actually run; this also resets
        // highlightAll to true and the index to -1.
        clearSearch(false);

        // cycle for each row/column
        for (int r = 0; r < model.getRowCount(); r++) {
            // Column 0 is never searched; scanning row by row orders the list top to bottom, then
            // left to right, which is the order next and previous follow.
            for (int c = 1; c < model.getColumnCount(); c++) {

                if (model.getValueAt(r, c) != null) {
                    // Both sides are lowercased below, so matching ignores case; for example a
                    // cell "Sofia" matches the query "sof".
                    String value = model.getValueAt(r, c).toString();
                    // found a match, add this row/column to the list
                    if (value.toLowerCase().contains(searchedText.toLowerCase())) {
                        addCellToHighlight(r, c);
                    }
                }
            }
        }

        // if there are no matches, turn the searchTextField background to pale red
        if (highlightedCells.isEmpty()) {
            // Even with no matches, newSearch is set to false below, so next and previous do
            // nothing more until the text changes or clearSearch runs.
            searchTextField.setBackground(new Color(247, 193, 193));
        }
        // it is no longer a new search
        newSearch = false;

    }

    /**
     * @return search text field
     */
    public JTextField getSearchTextField() {
        return searchTextField;
    }

    /**
     * Adds a cell from the table to highlight to the list.
     * @param row        row
     * @param column     column
     */
    private void addCellToHighlight(int row, int column) {
        // A cell is stored as "row/column", e.g. row 4, column 2 becomes "4/2";
        // isCellToBeHighlighted and scrollToHighlightedCell parse this format back with
        // split("/").
        String value = row + "/" + column;
        highlightedCells.add(value);
    }

    /**
     * A method used when painting the table.
     * 
     * @param row row
     * @param column column
     * @return true  - if this row/column is found previously to match; false - otherwise
     */
    boolean isCellToBeHighlighted(int row, int column) {
        // Nothing is highlighted when there are no matches, or in stepping mode before a match is
        // selected (index -1).
        if (!highlightedCells.isEmpty() && (currentHighlightedCell != -1 || highlightAll)) {
            String[] values = new String[2];
            if (!highlightAll) {
                // In stepping mode only the current match is compared, so exactly one cell is lit.
                String s = highlightedCells.get(currentHighlightedCell);
                values = s.split("/");
                if (Integer.parseInt(values[0]) == row && Integer.parseInt(values[1]) == column) {
                    return true;
                }
            } else {

                // In show-all mode the whole list is scanned for each cell asked about, so the
                // cost grows with the number of matches times the cells painted.
                for (int i = 0; i < highlightedCells.size(); i++) {
                    String s = highlightedCells.get(i);
                    values = s.split("/");
                    if (Integer.parseInt(values[0]) == row && Integer.parseInt(values[1]) == column) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * @return the currently highlighted cell
     */
    private String getHighlightedCell() {
        // Index -1 means no match is currently selected.
        if (currentHighlightedCell > -1) {
            return highlightedCells.get(currentHighlightedCell);
        }
        return DEFAULT_CELL;
    }

    /**
     * When a new text is entered in the searchTextField, then do a search
     * 
     * @param e document event
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        onDocumentUpdate();
    }

    /**
     * When text is removed from the searchTextField, then do a search
     * 
     * @param e document event
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        onDocumentUpdate();
    }

    /**
     * Attribute changes are ignored
     * 
     * @param e document event
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Clears the previous search, if new text is entered. Search for occurrence of the text
     */
    private void onDocumentUpdate() {
        // Empty text clears the matches and repaints so the highlighting disappears; otherwise
        // every keystroke reruns the full table scan and repaints, showing all new matches because
        // the scan leaves highlightAll true.
        if (searchTextField.getText().equals("")) {
            clearSearch(true);
        } else {
            clearSearch(false);
            doSearch();
            table.repaint();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Lays out the label, text field and three buttons in one GridBagLayout row, with the text
        // field's weightx giving it the extra width.
        java.awt.GridBagConstraints gridBagConstraints;

        lblSearchLabel = new javax.swing.JLabel();
        searchTextField = new javax.swing.JTextField();
        nextMatchButton = new javax.swing.JButton();
        previousMatchButton = new javax.swing.JButton();
        showAllButton = new javax.swing.JButton();

        setMaximumSize(new java.awt.Dimension(700, 24));
        setLayout(new java.awt.GridBagLayout());

        lblSearchLabel.setLabelFor(searchTextField);
        lblSearchLabel.setName("lblSearchLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        add(lblSearchLabel, gridBagConstraints);
        lblSearchLabel.getAccessibleContext().setAccessibleDescription("the labelFor property can not be set to c");

        searchTextField.setText("null");
        // This local bundle shadows the field and is loaded by name only for the text field's
        // tooltip.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ed/bgintrastat/iomclient/view/message_bg");
        searchTextField.setToolTipText(bundle.getString("common.search.tooltip"));
        searchTextField.setMinimumSize(new java.awt.Dimension(70, 22));
        searchTextField.setName("searchTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 0);
        add(searchTextField, gridBagConstraints);

        nextMatchButton.setMargin(new java.awt.Insets(2, 4, 2, 4));
        nextMatchButton.setMinimumSize(new java.awt.Dimension(26, 24));
        nextMatchButton.setName("nextMatchButton"); // NOI18N
        add(nextMatchButton, new java.awt.GridBagConstraints());

        previousMatchButton.setMargin(new java.awt.Insets(2, 4, 2, 4));
        previousMatchButton.setMinimumSize(new java.awt.Dimension(26, 24));
        previousMatchButton.setName("previousMatchButton"); // NOI18N
        add(previousMatchButton, new java.awt.GridBagConstraints());

        showAllButton.setMargin(new java.awt.Insets(2, 4, 2, 4));
        showAllButton.setMinimumSize(new java.awt.Dimension(26, 24));
        showAllButton.setName("showAllButton"); // NOI18N
        add(showAllButton, new java.awt.GridBagConstraints());
    }// </editor-fold>
}
