/*
 * Modal dialog that finds commodity codes by free text or by category and hands one chosen code
 * back to the caller. The constructor builds the components and wires this object as the listener
 * for the buttons, radio buttons, field keys and table selection. display() then opens the dialog
 * and blocks until it is disposed. It returns the ModelEvent that doOK fills with the chosen code
 * or that doCancel marks as ERROR. A search builds criteria from the selected search type and runs
 * the mediator's search action. It keeps only eight-character codes and loads them into the
 * CommodityCodeTableModel, which the table, the OK handler and the favourite handler all read.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.action.CommodityCodeSearchAction;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXTitlePanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * Commodity code search dialog.
 */
public class CommodityCodeSearchDialog extends JDialog
    implements
        ActionListener, ListSelectionListener, KeyListener, AncestorListener
{

    // --- bean fields

    private ResourceBundle bundle;
    /**
     * Model event.
     */
    private ModelEvent event;
    /**
     * Operator whose bulstat appears in the favourite confirmation question and whose id is stored
     * with each added favourite.
     */
    private OperatorResultDTO operator;
    /**
     * Owning frame: it supplies the mediator with the bundle and actions, owns the modal dialog,
     * is the centring reference and parents the favourite question.
     */
    private MainFrame parent;

    /**
     * Action command strings are set on the controls in initActions and compared in
     * actionPerformed, so each value must match on both sides.
     */
    private static final String OK_ACTION = "OK_ACTION";
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    private static final String SEARCH_ACTION = "SEARCH_ACTION";
    private static final String FAVOUR_ACTION = "FAVOUR_ACTION";
    private static final String TEXT_ACTION = "TEXT_ACTION";
    private static final String CATEGORY_ACTION = "CATEGORY_ACTION";

    /**
     * Search action from the mediator. doSearch passes it the criteria and reads the success flag
     * and data from the ModelEvent it returns.
     */
    private CommodityCodeSearchAction action;
    /**
     * Row source for resultTable, created in initTable. Selected table rows are used directly as
     * indexes into its code list.
     */
    private CommodityCodeTableModel model;
    /**
     * Heading above the results, created in initComponents. doSearch and display rewrite it with
     * the row count appended.
     */
    private JXTitlePanel resultsTitle;

    /**
     * Year sent with every search criteria object and with every favourite that is added.
     */
    private int year;

    private javax.swing.JPanel actionPanel;
    private javax.swing.JRadioButton allRadioButton;
    private javax.swing.JPanel basePanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel categoryPanel;
    private javax.swing.JRadioButton categoryRadioButton;
    private javax.swing.JTextField categoryTextField;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JSeparator controlSeparator;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JRadioButton exactRadioButton;
    private javax.swing.JButton favourButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JRadioButton oneRadioButton;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JPanel resultPanel;
    private javax.swing.JScrollPane resultScrollPane;
    private javax.swing.JTable resultTable;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    /**
     * Each group keeps its buttons mutually exclusive: one group for the two search types, one for
     * the three word-matching modes.
     */
    private javax.swing.ButtonGroup searchTypeButtonGroup;
    private javax.swing.JTextField textField;
    private javax.swing.JPanel textPanel;
    private javax.swing.JRadioButton textRadioButton;
    private javax.swing.JPanel topPanel;
    private javax.swing.ButtonGroup wordButtonGroup;

    /**
     * Creates an instance.
     *
     * @param parent Parent frame.
     * @param operator Operator.
     * @param year Year.
     */
    public CommodityCodeSearchDialog(MainFrame parent,
                                     OperatorResultDTO operator,
                                     int year)
    {
        // The dialog is modal, so setVisible in display blocks the caller until the dialog is
        // disposed.
        super (parent, true);

        this.parent = parent;
        this.operator = operator;
        this.year = year;
        // -- get resource bundle and action
        bundle = parent.getMediator().getBundle();
        // The bundle must be fetched before initComponents, because initComponents reads the
        // results heading text from it.
        action = parent.getMediator().getCommodityCodeSearchAction();

        // initText, initHeader, initActions and initTable all touch components created here, so
        // this call must come first.
        initComponents ();
        // -- initialize text
        initText ();
        initHeader ();
        initActions ();
        // initTable creates the model that doSearch and the handlers use, so no search may run
        // before this point.
        initTable ();

        // --  pack and center view
        pack ();
        setLocationRelativeTo (parent);
        // -- make the ok button the default one on the dialog
        getRootPane ().setDefaultButton (okButton);

    } // -- end of constructor

    /**
     * Performs search by criteria.
     * @return DTO list with results.
     */
    private List<CommodityCodeDTO> doSearch()
    {
        // Starts as an empty list and stays empty if the search fails, so callers always get a
        // non-null list.
        List<CommodityCodeDTO> resultList = new ArrayList<CommodityCodeDTO>();
        // -- construct action criteria
        CommodityCodeSearchCriteriaDTO criteria =
            new CommodityCodeSearchCriteriaDTO();
        // The dialog's year travels with every search, whichever search type is chosen.
        criteria.setYear(year);

        // Only the selected search type decides which field is read. Surrounding whitespace is
        // trimmed before the value is sent.
        if (textRadioButton.isSelected()) {
            criteria.setValue(textField.getText().trim());
            criteria.setSearchType(
                CommodityCodeSearchCriteriaDTO.SearchType.FREE_TEXT);

            // The word group starts with 'all words' selected and a user cannot clear a group, so
            // one of these branches normally applies.
            if (allRadioButton.isSelected())
                criteria.setFreeTextSearch(
                    CommodityCodeSearchCriteriaDTO.FreeTextSearch.ALL);
            else if (oneRadioButton.isSelected())
                criteria.setFreeTextSearch(
                    CommodityCodeSearchCriteriaDTO.FreeTextSearch.ONE);
            else if (exactRadioButton.isSelected())
                criteria.setFreeTextSearch(
                    CommodityCodeSearchCriteriaDTO.FreeTextSearch.EXACT);

        } else if (categoryRadioButton.isSelected()) {
            // Category searches send the trimmed category field and carry no word-matching mode.
            criteria.setValue(categoryTextField.getText().trim());
            criteria.setSearchType(
                CommodityCodeSearchCriteriaDTO.SearchType.CATEGORY);
        }
        // -- clear any previous results
        model.clearData();
        // -- actually perform search
        ModelEvent me = action.execute(criteria);

        // -- process result
        if (me.isSuccess()) {
            // The event data is cast without a check to a list of CommodityCodeDTO and then
            // filtered. clearData has already run, so a failed search leaves the table empty.
            resultList = processResults((List<CommodityCodeDTO>)me.getData());
            // Hands the filtered list to the model, which fires a change event so the table
            // redraws.
            model.setCodes(resultList);
        } else {
            JOptionPane.showMessageDialog(this,
                                          bundle.getString("common.systemerror"),
                                          bundle.getString("common.error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        // The count is taken after filtering. For example, three kept codes give the results
        // heading followed by " (3)".
        resultsTitle.setTitle(bundle.getString("commodity.results") +
                              " (" +  model.getRowCount() + ")");

        // The same list object now backs the model, so a later clearData on the model empties it
        // as well.
        return resultList;
    } // -- end of doSearch

    /**
     * Finds codes by given category code.
     * @param code Code input.
     * @return List of commodity codes.
     */
    public List<CommodityCodeDTO> searchForCode(String code)
    {
        // Lets other views run a category search in code, for example before display, so the
        // dialog opens with rows already loaded. setSelected does not fire the radio button's
        // action, so the category card is shown by display.
        categoryTextField.setText(code);
        categoryRadioButton.setSelected(true);
        // Skips validateInput, so an empty code goes straight to the search action.
        return doSearch();
    } // -- end of searchForCode

    /**
     * Filters input list and returns the results with 8 digits in code.
     * @param input Input list.
     * @return Filtered list.
     */
    public List<CommodityCodeDTO> processResults(List<CommodityCodeDTO> input)
    {
        // Builds a new list; the input list is left unchanged.
        List<CommodityCodeDTO> out = new ArrayList<CommodityCodeDTO>();

        for (CommodityCodeDTO dto : input) {
            // Keeps only codes exactly eight characters long. For example, 84713000 is kept, while
            // a shorter heading such as 8471 is dropped.
            if (dto.getCode().length() == 8)
                out.add(dto);
        }

        // Order of the input is preserved.
        return out;
    } // -- end of processResults

    /**
     * Validates input in fields.
     * @return Validation result - true if successful; false otherwise.
     */
    private boolean validateInput()
    {
        // Messages are collected so that one error dialog can report them all. Because the
        // branches are exclusive, at most one message is added.
        boolean result = true;
        StringBuffer buffer = new StringBuffer();

        if (textRadioButton.isSelected()) {
            // Trimming means text made only of spaces counts as empty.
            if (textField.getText().trim().length() == 0) {
                result = false;
                buffer.append(bundle.getString("commodity.mandtext"));
                buffer.append("\n");
            }

        } else if (categoryRadioButton.isSelected()) {

            // The same rule applies to the category field when category search is selected.
            if (categoryTextField.getText().trim().length() == 0) {
                result = false;
                buffer.append(bundle.getString("commodity.mandcategory"));
                buffer.append("\n");
            }
        }

        // The error box is modal to this dialog. The search is then skipped because the caller
        // sees false.
        if (!result)
            JOptionPane.showMessageDialog(this,
                                          buffer.toString(),
                                          bundle.getString("common.error"),
                                          JOptionPane.ERROR_MESSAGE);

        return result;
    } // -- end of validateInput

    /**
    * Handles GUI action events.
    */
    public void actionPerformed (ActionEvent e)
    {
        // -- get GUI action
        String guiAction = e.getActionCommand ();

        // Switching the search type copies the current value into the other field, so typed text
        // carries over to the newly shown card.
        if (guiAction.equals(TEXT_ACTION)) {
            textField.setText(categoryTextField.getText());
            ((CardLayout)inputPanel.getLayout()).show(inputPanel, "TEXT");

        } else if (guiAction.equals(CATEGORY_ACTION)) {
            // Mirror of the branch above, for moving from free text to category.
            categoryTextField.setText(textField.getText());
            ((CardLayout)inputPanel.getLayout()).show(inputPanel, "CATEGORY");

        } else if (guiAction.equals(OK_ACTION)) {
            // Triggered by the OK button and also by Enter through the default button set in the
            // constructor.
            doOK();
        } else if (guiAction.equals(CANCEL_ACTION)) {
            // Cancel disposes the dialog after marking the event, which ends the modal wait in
            // display.
            doCancel();
        } else if (guiAction.equals(SEARCH_ACTION)) {
            // -- validate input first and search if valid
            if (validateInput())
                doSearch();
        } else if (guiAction.equals(FAVOUR_ACTION)) {
            // Reachable only with a selected row, since valueChanged disables the favourite button
            // otherwise.
            doAddFavourite();
        }

    } // -- end of actionPerformed

    /**
     * OK handler.
     */
    private void doOK()
    {
        // With no selection the request is ignored and the dialog stays open. The view row is used
        // as the list index, which holds because no sorter is installed on the table.
        if (resultTable.getSelectedRow() != -1) {
            // event is created only in display(), so this handler needs the dialog to have been
            // opened through display.
            event.setData(model.getCodes().get(resultTable.getSelectedRow()));
            // Disposing releases the modal wait, so display returns the event with the chosen code
            // as its data.
            dispose();
        }
    } // -- end of doOK

    /**
     * Cancel handler.
     */
    private void doCancel()
    {
        // Lets the caller of display tell a cancel apart from a chosen code.
        event.setStatus(ModelEvent.Status.ERROR);
        dispose();
    } // -- end of doCancel

    /**
     * Add to favourites handler.
     */
    private void doAddFavourite()
    {
        // -- construct a question for addition
        String q = MessageFormat.format(bundle.getString("commodity.confirmfavour"),
                                        operator.getBulstat());
        // The question is shown over the main frame and names the operator's bulstat. Anything
        // other than YES, including closing the box, adds nothing.
        int answer = JOptionPane.showConfirmDialog(parent,
                                                   q,
                                                   bundle.getString("common.question"),
                                                   JOptionPane.YES_NO_OPTION);
        // -- execute action
        if (answer == JOptionPane.YES_OPTION) {
            // Links the operator's id to the id of the commodity in the selected row.
            FavouriteDTO input = new FavouriteDTO();
            input.setOperatorID(operator.getId());
            input.setCommodityId(model.getCodes().
                                 get(resultTable.getSelectedRow()).getId());
            // Passes the dialog's year along with the favourite to the mediator's add-favourite
            // action.
            parent.getMediator().getAddFavouriteAction().execute(input, year);
        }
    } // -- end of doAddFavourite

    /**
     * Displays the dialog.
     * @return Model event.
     */
    public ModelEvent display()
    {
        // -- make sure we're using category search
        categoryRadioButton.setSelected(true);
        ((CardLayout)inputPanel.getLayout()).show(inputPanel, "CATEGORY");

        // Non-empty category text means rows were loaded earlier, for example through
        // searchForCode, so the heading is refreshed with their count.
        if (!"".equals(categoryTextField.getText())) {
            resultsTitle.setTitle(bundle.getString("commodity.results") +
                                  " (" + model.getRowCount() + ")");
        }

        // -- display and return event
        event = new ModelEvent();
        // Blocks here because the dialog is modal. When it returns, doOK or doCancel may have
        // updated event; closing through the window frame disposes the dialog without touching it.
        setVisible(true);
        // A fresh event is made on each display, so an earlier outcome never leaks into a later
        // one.
        return event;
    }


    /**
     * Called whenever table selected row changes.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // -- use the actual selection so the buttons are disabled when nothing is selected
        int selectedIndex = resultTable.getSelectedRow();

        // OK and favourite stay enabled only while a row is selected, and the OK and favourite
        // handlers rely on this to have a valid row index.
        if (selectedIndex > -1) {
            okButton.setEnabled(true);
            favourButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
            favourButton.setEnabled(false);
        }
    } // -- end of valueChanged

    /**
     * Initialize table.
     */
    private void initTable()
    {
        // -- get model
        model = new CommodityCodeTableModel(bundle);
        // The table reads rows from the shared model, so later setCodes and clearData calls
        // repaint it through the model's change events.
        resultTable.setModel(model);

        // -- set renderers
        resultTable.setDefaultRenderer(String.class,
                                       new CommodityCodeRenderer());

        // -- set selection mode
        resultTable.setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        // -- set model selection listener
        resultTable.getSelectionModel().
            addListSelectionListener(this);

        // -- set column header widths
        TableColumnModel columnModel = resultTable.getColumnModel();
        // CODE_COLUMN is an instance field of the model, read here through the model object.
        TableColumn col = columnModel.
            getColumn(model.CODE_COLUMN);
        col.setPreferredWidth(80);
        // Capping the code column at 80 pixels leaves the remaining width to the description
        // column.
        col.setMaxWidth(80);
    } // -- end of initTable

    /**
    * Initializes button actions.
    */
    private void initActions ()
    {
        // -- set text radio button listener
        textRadioButton.setActionCommand(TEXT_ACTION);
        // This dialog is the single ActionListener for every control. actionPerformed dispatches
        // on the command string set just before each registration.
        textRadioButton.addActionListener(this);

        // -- set category radio button listener
        categoryRadioButton.setActionCommand(CATEGORY_ACTION);
        categoryRadioButton.addActionListener(this);

        // -- set ok button listener
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);

        // -- set cancel button listener
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        // -- set search button listener
        searchButton.setActionCommand(SEARCH_ACTION);
        searchButton.addActionListener(this);

        // -- set favour button listener
        favourButton.setActionCommand(FAVOUR_ACTION);
        favourButton.addActionListener(this);

        // -- inialize help on the help button
        parent.setHelpOnButton(helpButton, "chapter2searchcc");

        // -- disable ok and favour for now
        okButton.setEnabled(false);
        // Both start disabled because no row is selected yet; valueChanged turns them on when a
        // row is chosen.
        favourButton.setEnabled(false);

        // -- set field key event listeners
        textField.addKeyListener(this);
        // keyPressed searches on Enter and jumps to the table on the down arrow, from either
        // field.
        categoryTextField.addKeyListener(this);

        // -- add double click listener
        resultTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click calls doOK, which acts only when a row is selected.
                if (e.getClickCount() == 2) {
                    doOK();
                }
            } // -- end of mouseClicked
        });

        // -- add return key listener
        resultTable.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                // Enter inside the table chooses the selected row, like the OK button.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER &&
                    resultTable.getSelectedRow() != -1)
                {
                    doOK();
                }
            } // -- end of keyPressed
        });

        // -- set ancestor listener on category field (for enabling request focus)
        categoryTextField.addAncestorListener(this);
        // ancestorAdded requests focus when a field becomes part of a shown hierarchy, for example
        // when the dialog opens or its card is shown, so the visible field is ready for typing.
        textField.addAncestorListener(this);
    } // -- end of initActions

    /**
    * Initializes header panel.
    */
    private void initHeader()
    {
        // -- create header panel
        JXHeaderPanel headerPanel =
            new JXHeaderPanel(bundle.getString("commodity.searchheader"),
                              bundle.getString("commodity.searchtip"));
        // -- add panel to the view
        add (headerPanel, BorderLayout.NORTH);
    } // -- end of initHeader

    /**
     * Initializes text.
     */
    private void initText ()
    {
        // -- misc
        textRadioButton.setText("<html><strong>" +
                                bundle.getString("commodity.freetext") +
                                "</strong></html>");
        // HTML markup renders the two search-type labels in bold.
        categoryRadioButton.setText("<html><strong>" +
                                    bundle.getString("commodity.category") +
                                    "</strong></html>");
        allRadioButton.setText(bundle.getString("commodity.allwords"));
        oneRadioButton.setText(bundle.getString("commodity.oneword"));
        exactRadioButton.setText(bundle.getString("commodity.exactphrase"));
        searchButton.setText(bundle.getString("common.search"));
        okButton.setText(bundle.getString("commodity.useselected"));
        favourButton.setText(bundle.getString("commodity.addfavour"));
        cancelButton.setText(bundle.getString("common.cancel"));
        // The help button only gets its label here; its help topic is attached in initActions.
        helpButton.setText(bundle.getString("frame.help"));
        // -- set dialog title
        setTitle(bundle.getString("commodity.searchtitle"));
    } // -- end of initText

    // --- interface implementation

    public void keyTyped(KeyEvent e)
    {
    } // -- end of keyTyped

    /**
     * Searches on enter in a non-empty input field and moves focus to the
     * results table on the down arrow key.
     * @param e Event.
     */
    public void keyPressed(KeyEvent e)
    {
        // -- detect enter by key code and if input isn't empty
        int key = e.getKeyCode();

        // -- free text or category type search
        if ((key == KeyEvent.VK_ENTER) &&
            !textField.getText().equals("") &&
            textRadioButton.isSelected())
                doSearch();
        else if ((key == KeyEvent.VK_ENTER) &&
                 !categoryTextField.getText().equals("") &&
                 categoryRadioButton.isSelected())
            doSearch();
        // -- move the selection down on DOWN arrow key

        if (key == KeyEvent.VK_DOWN) {
            // -- select first record just in case
            if (resultTable.getSelectedRow() == -1 &&
                resultTable.getRowCount() > 0) {
                // Selecting row 0 when nothing is selected gives the arrow keys a starting point
                // once focus lands in the table. An empty table receives focus with no selection.
                resultTable.setRowSelectionInterval(0, 0);
            }
            // -- put focus on table
            resultTable.requestFocusInWindow();
        }
    } // --end of keyPressed

    /**
     * Only keyPressed carries behaviour for the input fields.
     */
    public void keyReleased(KeyEvent e)
    {
    } // -- end of keyReleased

    /**
     * Called when ancestor added.
     * @param event Event.
     */
    public void  ancestorAdded(javax.swing.event.AncestorEvent event)
    {
        // -- put focus on component
        event.getComponent().requestFocusInWindow();
    } // -- end of ancestorAdded

    /**
     * Only the add event matters for focus handling, so removal and move events are ignored.
     */
    public void ancestorRemoved(javax.swing.event.AncestorEvent event)
    {
    }

    public void ancestorMoved(javax.swing.event.AncestorEvent event)
    {
    }

    /**
     * Creates and lays out every component. It must run before any other init step, and the bundle
     * must already be set for the results heading.
     */
    private void initComponents ()
    {
        searchTypeButtonGroup = new javax.swing.ButtonGroup ();
        wordButtonGroup = new javax.swing.ButtonGroup ();
        basePanel = new javax.swing.JPanel ();
        controlPanel = new javax.swing.JPanel ();
        okButton = new javax.swing.JButton ();
        favourButton = new javax.swing.JButton ();
        helpButton = new javax.swing.JButton ();
        cancelButton = new javax.swing.JButton ();
        topPanel = new javax.swing.JPanel ();
        textRadioButton = new javax.swing.JRadioButton ();
        categoryRadioButton = new javax.swing.JRadioButton ();
        dataPanel = new javax.swing.JPanel ();
        searchPanel = new javax.swing.JPanel ();
        inputPanel = new javax.swing.JPanel ();
        textPanel = new javax.swing.JPanel ();
        textField = new javax.swing.JTextField ();
        allRadioButton = new javax.swing.JRadioButton ();
        oneRadioButton = new javax.swing.JRadioButton ();
        exactRadioButton = new javax.swing.JRadioButton ();
        positionLabel = new javax.swing.JLabel ();
        categoryPanel = new javax.swing.JPanel ();
        categoryTextField = new javax.swing.JTextField ();
        actionPanel = new javax.swing.JPanel ();
        searchButton = new javax.swing.JButton ();
        resultPanel = new javax.swing.JPanel ();
        resultScrollPane = new javax.swing.JScrollPane ();
        resultTable = new javax.swing.JTable ();
        controlSeparator = new javax.swing.JSeparator ();

        // Closing through the window frame disposes the dialog, which also ends the modal wait in
        // display.
        setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        basePanel.setLayout (new java.awt.BorderLayout ());

        controlPanel.setBorder (javax.swing.BorderFactory.createEmptyBorder (12, 7, 6, 6));
        controlPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT));

        // Mnemonics give each button an Alt-key shortcut; the labels themselves come from the
        // bundle in initText.
        okButton.setMnemonic ('R');
        controlPanel.add (okButton);

        favourButton.setMnemonic ('F');
        controlPanel.add (favourButton);

        helpButton.setMnemonic ('H');
        controlPanel.add (helpButton);

        cancelButton.setMnemonic ('C');
        controlPanel.add (cancelButton);

        basePanel.add (controlPanel, java.awt.BorderLayout.PAGE_END);

        // Free text is the initial search type, although display switches to category each time
        // the dialog opens.
        searchTypeButtonGroup.add (textRadioButton);
        textRadioButton.setSelected (true);
        topPanel.add (textRadioButton);

        searchTypeButtonGroup.add (categoryRadioButton);
        topPanel.add (categoryRadioButton);

        basePanel.add (topPanel, java.awt.BorderLayout.NORTH);

        dataPanel.setLayout (new java.awt.BorderLayout ());

        searchPanel.setLayout (new java.awt.BorderLayout ());

        // The card names TEXT and CATEGORY added below must match the names passed to show in
        // actionPerformed and display.
        inputPanel.setLayout (new java.awt.CardLayout ());

        textPanel.setLayout (new java.awt.GridBagLayout ());

        textField.setMinimumSize (new java.awt.Dimension (150, 20));
        textField.setPreferredSize (new java.awt.Dimension (200, 20));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (5, 12, 5, 5);
        textPanel.add (textField, gridBagConstraints1);

        wordButtonGroup.add (allRadioButton);
        // All words is the default matching mode for free-text searches.
        allRadioButton.setSelected (true);
        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (0, 12, 5, 5);
        textPanel.add (allRadioButton, gridBagConstraints1);

        wordButtonGroup.add (oneRadioButton);
        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (0, 0, 5, 5);
        textPanel.add (oneRadioButton, gridBagConstraints1);

        wordButtonGroup.add (exactRadioButton);
        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (0, 0, 5, 5);
        textPanel.add (exactRadioButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        // This label spans both rows with full weight and takes up the spare space, keeping the
        // field and radio buttons at the left.
        textPanel.add (positionLabel, gridBagConstraints1);

        inputPanel.add (textPanel, "TEXT");

        categoryPanel.setBorder (javax.swing.BorderFactory.createEmptyBorder (0, 7, 0, 0));
        categoryPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.LEFT));

        categoryTextField.setMinimumSize (new java.awt.Dimension (150, 20));
        categoryTextField.setPreferredSize (new java.awt.Dimension (200, 20));
        categoryPanel.add (categoryTextField);

        inputPanel.add (categoryPanel, "CATEGORY");

        searchPanel.add (inputPanel, java.awt.BorderLayout.NORTH);

        actionPanel.setLayout (new java.awt.GridBagLayout ());

        searchButton.setMnemonic ('S');
        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (0, 12, 11, 11);
        actionPanel.add (searchButton, gridBagConstraints1);

        // Reads the bundle, which the constructor sets before calling this method.
        resultsTitle = new JXTitlePanel (bundle.getString ("commodity.results"));
        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets (0, 12, 0, 11);
        actionPanel.add (resultsTitle, gridBagConstraints1);

        searchPanel.add (actionPanel, java.awt.BorderLayout.SOUTH);

        dataPanel.add (searchPanel, java.awt.BorderLayout.NORTH);

        resultPanel.setBorder (javax.swing.BorderFactory.createEmptyBorder (12, 12, 0, 11));
        resultPanel.setLayout (new java.awt.BorderLayout (0, 11));

        resultScrollPane.setMinimumSize (new java.awt.Dimension (300, 200));
        resultScrollPane.setPreferredSize (new java.awt.Dimension (400, 250));
        // The scroll pane gives the table its column header and scrolling for long result lists.
        resultScrollPane.setViewportView (resultTable);

        resultPanel.add (resultScrollPane, java.awt.BorderLayout.CENTER);

        resultPanel.add (controlSeparator, java.awt.BorderLayout.PAGE_END);

        dataPanel.add (resultPanel, java.awt.BorderLayout.CENTER);

        basePanel.add (dataPanel, java.awt.BorderLayout.CENTER);

        // initHeader later puts its header NORTH of the content pane, while this panel fills the
        // centre.
        getContentPane ().add (basePanel, java.awt.BorderLayout.CENTER);

    }

}
