/*
 * Provides the Swing panel where a user keeps the list of transaction rows for one monthly
 * declaration in one flow, arrivals or dispatches. Each row carries a state (EXISTS, NEW,
 * NEW_EDIT, OLD_EDIT, DELETED and the UNDO_ states). The toolbar actions add, edit, duplicate,
 * delete and undo rows by changing those states in the shared list held by the inner table model.
 * Saving first rebuilds the declaration totals from the live rows, then validates the pending
 * rows, then hands the declaration to the TransactionListener. When a reference declaration
 * exists, the panel runs in track mode, where undone rows are queued and sent with the next save.
 * Rows can also be imported from, and exported to, XML files whose root element is INTRANS.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.OperatorDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.util.TransactionXMLException;
import com.ed.bgintrastat.iomclient.util.TransactionXMLTool;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.ValidationTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Acts as its own ActionListener for the toolbar commands, its own ListSelectionListener for the
 * table, and a ChangeListener registered as the year listener, so a change of reference year
 * rebuilds the code lists. Almost every action reads and mutates model.getTransactions() directly.
 * The save, export and go-to-month buttons double as the panel's dirty and clean flags, so each
 * action re-enables or disables them after it changes the list.
 */
public class TransactionPanel extends JPanel implements ActionListener, ListSelectionListener, ChangeListener {

    /**
     * The declaration being edited or viewed; buildDeclaration copies the table rows and the
     * recomputed totals into it before every save, and doExportTransactions and
     * getDefaultExportFileName read its id, flow and operator from it.
     */
    private DeclarationDTO declaration;
    /**
     * Reference declaration returned by findReferenceTrack; when it is non-null and has an id,
     * initEditModeData switches to track mode and merges it with the edited declaration.
     */
    private DeclarationDTO reference;
    /**
     * True only while editing against a reference; it changes how undo treats rows marked as refer
     * and whether save collapses the list or keeps the row states.
     */
    private boolean track;
    private ResourceBundle bundle;
    private TransactionsTableModel model;
    private MainFrame parent;
    /**
     * Maps a row identifier to the OLD_EDIT original saved by doEdit, so that undoing a NEW_EDIT
     * copy outside track mode can put the original back; it is replaced with an empty map after a
     * non-track save, because no OLD_EDIT rows survive that save.
     */
    private Map<Long, TransactionViewDTO> edits = new HashMap<Long, TransactionViewDTO>();
    /**
     * Copies of rows undone in track mode (UNDO_NEW and UNDO_EDIT states); buildDeclaration
     * appends them to the declaration so the save can revert them in the reference, and a
     * successful track save clears the list.
     */
    private List<TransactionViewDTO> undoNews = new ArrayList<TransactionViewDTO>();
    private static final String ADD_ACTION = "ADD_ACTION";
    private static final String EDIT_ACTION = "EDIT_ACTION";
    private static final String DELETE_ACTION = "DELETE_ACTION";
    private static final String DUPLICATE_ACTION = "DUPLICATE_ACTION";
    private static final String SAVE_ACTION = "SAVE_ACTION";
    private static final String UNDO_ACTION = "UNDO_ACTION";
    private static final String IMPORT_ACTION = "IMPORT_ACTION";
    private static final String EXPORT_TRANS_ACTION = "EXPORT_TRANS_ACTION";
    private static final String SELECT_ALL_ROWS = "SELECT_ALL_ROWS";
    // icons
    private final ImageIcon greenIcon = new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/green.png"));
    private final ImageIcon yellowIcon = new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/yellow.png"));
    private final ImageIcon orangeIcon = new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/orange.png"));
    private final ImageIcon redIcon = new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/red.png"));

    private TransactionListener transactionListener;
    /**
     * Starts true; it selects the flow string for the existence check and for buildDeclaration,
     * the header texts of a newly built model, which country is required in validateInput, and
     * which country columns are hidden.
     */
    private boolean arrivalsMode = true;
    /**
     * While true, the toolbar is hidden and valueChanged always clears the row state icon.
     */
    private boolean viewMode;

    private CommodityCodeEditorPanel ccEditor;
    private SuppleUnitEditorPanel suEditor;
    /**
     * Editors kept as fields so that doSave can stop any edit in progress and commit the typed
     * value before the totals are computed.
     */
    private NumberCellEditorPanel dnEditor;
    private NumberCellEditorPanel bgnEditor;
    private NumberCellEditorPanel dce;
    private StringCellEditorPanel sce;
    private AbstractAction goToDeclAction;
    private AbstractAction createNilDecAction;
    private NumberCellEditorPanel.CellEditor netMassEditor;
    private SuppleUnitEditorPanel.CellEditor suppleUnitEditor;
    private CommodityCodeEditorPanel.CellEditor commEditor;

    private SearchManagerPanel searchPanel;
    private TransactionTableKeyListener ttkListener;
    /**
     * True until initEditModeData loads an existing declaration; while it is true and the table is
     * empty, doAdd and doImport first ask whether a declaration already exists for the operator,
     * the period and the flow.
     */
    private boolean newMonth = true;

    /**
     * One flag per logical model column, 16 in all; initVisibleColumns fills it and
     * TransactionsTableModel copies it when it is built.
     */
    private boolean[] visibleColumns = new boolean[16];

    /**
     * The order of the init calls matters. initComponents creates the table and the buttons that
     * every later step uses. initActions must assign the action commands before initShortcutKeys
     * binds keys to them, because putKeysForButton skips any button without a command.
     * addTableListeners runs last and creates the key listener on the model that initData has just
     * built.
     */
    public TransactionPanel(MainFrame parent, TransactionListener transactionListener,
            AbstractAction goToMonthDeclAction, AbstractAction createNilDeclarationAction) {
        this.bundle = parent.getMediator().getBundle();
        this.transactionListener = transactionListener;
        this.parent = parent;
        this.goToDeclAction = goToMonthDeclAction;
        this.createNilDecAction = createNilDeclarationAction;
        this.transactionListener.addYearListener(this);
        initComponents();
        initSearchPanel();
        initActions();
        initText();
        initData();
        initShortcutKeys();
        addTableListeners();
    }

    public boolean getIsNewMonthPanel() {
        return newMonth;
    }

    /**
     * Clearing the flag also enables export, since the panel then holds an existing declaration;
     * setting it to true leaves the button as it is.
     */
    public void setIsNewMonthPanel(boolean value) {
        newMonth = value;
        if (!newMonth) {
            exportTransactionsButton.setEnabled(true);
        }
    }

    /**
     * Every column is visible except logical column 6 (PROCEDURE_COLUMN), which is shown only for
     * years before 2011. For example, 2010 gives 16 visible columns, while 2011 hides the
     * procedure column and leaves 15, so every later view index shifts left by one.
     */
    public void initVisibleColumns(int year) {
        for (int i = 0; i < visibleColumns.length; i++) {
            if (i != 6) {
                visibleColumns[i] = true;
            } else {
                visibleColumns[i] = (year < 2011);
            }
        }
    }

    public boolean getIsArrivalsMode() {
        return arrivalsMode;
    }

    public void setGoToDeclAction(AbstractAction action) {
        this.goToDeclAction = action;
    }

    public void setCreateNilDeclarationAction(AbstractAction action) {
        this.createNilDecAction = action;
    }

    /**
     * Counts every row whatever its state, so a list holding only DELETED rows still reports that
     * data was entered.
     */
    public boolean isDataEntered() {
        return !model.getTransactions().isEmpty();
    }

    /**
     * Adjusting events are skipped so that a drag selection is handled once. The selected row's
     * state sets the buttons. For example, a NEW row enables undo, delete and duplicate but not
     * edit, and gets the green icon; an EXISTS row enables edit, delete and duplicate and clears
     * undo; with no selection, all four buttons are disabled. setUnit runs first so that the
     * status text always matches the new selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int selectedIndex = table.getSelectedRow();
            setUnit();
            if (selectedIndex > -1) {
                if (model.getTransactions().get(selectedIndex).isDeletedState() || model.getTransactions().get(selectedIndex).isNewState() || model.getTransactions().get(selectedIndex).isNewEditState()) {
                    undoButton.setEnabled(true);
                } else {
                    undoButton.setEnabled(false);
                }
                if (model.getTransactions().get(selectedIndex).isExistsState()) {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    duplicateButton.setEnabled(true);
                } else {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(true);
                    duplicateButton.setEnabled(true);
                }
                if (model.getTransactions().get(selectedIndex).isNewState()) {
                    editButton.setEnabled(false);
                    duplicateButton.setEnabled(true);
                }
            } else {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
                undoButton.setEnabled(false);
                duplicateButton.setEnabled(false);
            }
            // In view mode, or with no row selected, no state icon is shown; otherwise the icon
            // follows the state, with yellow for NEW_EDIT, orange for OLD_EDIT and red for
            // DELETED.
            if (viewMode || selectedIndex <= -1) {
                JXStatusPanel.clearMessageIcon();
            } else {
                if (model.getTransactions().get(selectedIndex).isNewState()) {
                    JXStatusPanel.setMessageIcon(greenIcon);
                } else if (model.getTransactions().get(selectedIndex).isNewEditState()) {
                    JXStatusPanel.setMessageIcon(yellowIcon);
                } else if (model.getTransactions().get(selectedIndex).isOldEditState()) {
                    JXStatusPanel.setMessageIcon(orangeIcon);
                } else if (model.getTransactions().get(selectedIndex).isDeletedState()) {
                    JXStatusPanel.setMessageIcon(redIcon);
                } else {
                    JXStatusPanel.clearMessageIcon();
                }
            }
        }
    }

    /**
     * Hiding the toolbar also removes the mouse route to every editing action.
     */
    public void setViewMode(boolean v) {
        viewMode = v;
        toolBar.setVisible(!v);
    }

    /**
     * Determines whether data has changed on the panel, and thus could use to
     * try to save data on the panel.
     *
     * @return true if the data has changed, false if not.
     */
    boolean isDirty() {
        // The save button is the dirty flag. The panel reads as clean only when the table list
        // equals the declaration's list and save is already disabled; any other case forces dirty,
        // and the button's final state is returned.
        if (model.getTransactions().equals(declaration.getTransactions()) && !saveButton.isEnabled()) {
            setDirty(false);
        } else {
            setDirty(true);
        }
        return saveButton.isEnabled();
    }

    /**
     * Allows you to set the value of the saveButton.
     *
     * @param dirty - true if the data has changed, false if not.
     */
    public void setDirty(boolean dirty) {
        // Export always follows save, so a dirty table cannot be exported; the export reads the
        // stored transactions, not the table.
        saveButton.setEnabled(dirty);
        exportTransactionsButton.setEnabled(!dirty);
    }

    /**
     * Read-only display of a declaration. For a CORRECTIVE declaration, the list is first narrowed
     * to the rows that are not EXISTS, so only its changes are shown. The filtered list is written
     * back into the declaration before the model takes it, and setTransactions renumbers
     * numberInDeclaration from 1.
     */
    void initDeclarationViewData(DeclarationDTO dto) {
        this.declaration = dto;
        track = false;
        setViewMode(true);
        initTable();
        // filter but only for the view mode
        if (declaration.getFunc().equals("CORRECTIVE")) {
            List<TransactionViewDTO> temp = new ArrayList<TransactionViewDTO>();
            for (TransactionViewDTO trans : declaration.getTransactions()) {
                if (!trans.isExistsState()) {
                    temp.add(trans);
                }
            }
            declaration.setTransactions(temp);
        }
        model.setTransactions(dto.getTransactions());
    }

    /**
     * The visible columns depend on the year of the declaration's reference period, and they must
     * be set before initTable builds the model. When a reference with an id exists, track mode
     * merges the two declarations, and the go-to-month button is enabled only if some row still
     * differs from the reference.
     */
    void initEditModeData(DeclarationDTO dto) {
        declaration = dto;
        track = false;
        setViewMode(false);
        initVisibleColumns(dto.getRefPeriod().getYear());
        initTable();
        reference = null;
        reference = findReferenceTrack(dto);
        if (reference != null && reference.getId() != null) {
            initTrackMode();
            // enable the go to month button only if there are changes not yet in the reference
            boolean goToMonth = false;
            // A NEW or NEW_EDIT row always counts as a difference. A DELETED row counts only when
            // no DELETED reference row has equal data; a match jumps to the next row through the
            // labelled continue, so reaching the check below means no match was found. For
            // example, if the reference already holds the same deletion, the button stays
            // disabled.
            OUTER:
            for (TransactionViewDTO transaction : model.getTransactions()) {
                if (transaction.isNewState() || transaction.isNewEditState()) {
                    goToMonth = true;
                    break;
                }
                if (transaction.isDeletedState()) {
                    boolean found = false;
                    for (TransactionViewDTO refTrans : reference.getTransactions()) {
                        if (refTrans.isDeletedState() && refTrans.dataEquals(transaction)) {
                            found = true;
                            continue OUTER;
                        }
                    }
                    if (found == false) {
                        goToMonth = true;
                        break;
                    }
                }
            }
            goToMonthDecButton.setEnabled(goToMonth);
        } else {
            // Without a reference, the model shows the declaration's own rows and navigating to
            // the month declaration is allowed at once.
            model.setTransactions(declaration.getTransactions());
            goToMonthDecButton.setEnabled(true);
        }
        // Cleared here so that doAdd and doImport on a loaded declaration skip the existence
        // check.
        newMonth = false;
    }

    /**
     * The mediator's track-month action merges the reference into the declaration, and its result
     * replaces the declaration. Every row of the merged list is then marked as refer, so undo
     * knows that these rows also exist in the reference.
     */
    private void initTrackMode() {
        track = true;
        ModelEvent event = parent.getMediator().getTrackMonthAction().execute(reference, declaration);
        declaration = (DeclarationDTO) event.getData();
        model.setTransactions(declaration.getTransactions());
        setReference();
    }

    /**
     * Marks every row as part of the reference; doUndo and doUndoMultiple check this flag in track
     * mode to decide whether an undone row must be queued in undoNews.
     */
    private void setReference() {
        for (int i = 0; i < model.getTransactions().size(); i++) {
            model.getTransactions().get(i).setRefer(true);
        }
    }

    /**
     * Returns null when the lookup fails or finds nothing, which initEditModeData treats as having
     * no reference.
     */
    public DeclarationDTO findReferenceTrack(DeclarationDTO dto) {
        DeclarationDTO result = null;
        ModelEvent event = parent.getMediator().getFindReferenceTrackAction().execute(dto);
        if (event.isSuccess() && event.getData() != null) {
            result = (DeclarationDTO) event.getData();
        }
        return result;
    }

    /**
     * Resets the panel to an empty new declaration outside track and view mode. It does not change
     * newMonth.
     */
    public void initData() {
        initTable();
        track = false;
        setViewMode(false);
        reference = null;
        model.setTransactions(new ArrayList<TransactionViewDTO>());
        declaration = new DeclarationDTO();
    }

    /**
     * Dispatches on the action command strings assigned in initActions. For save, the success
     * message appears only when doSave returns true; validation errors and a refused save produce
     * no message here.
     */
    public void actionPerformed(ActionEvent e) {
        String guiAction = e.getActionCommand();
        if (ADD_ACTION.equals(guiAction)) {
            doAdd();
        } else if (EDIT_ACTION.equals(guiAction)) {
            doEdit();
        } else if (DELETE_ACTION.equals(guiAction)) {
            doDelete();
        } else if (SAVE_ACTION.equals(guiAction)) {
            if (doSave()) {
                JXStatusPanel.notifyMessage(bundle.getString("ledger.successsave"));
                JOptionPane.showMessageDialog(null, bundle.getString("ledger.successsave"),
                        bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else if (DUPLICATE_ACTION.equals(guiAction)) {
            doDuplicate();
        } else if (UNDO_ACTION.equals(guiAction)) {
            doUndo();
        } else if (IMPORT_ACTION.equals(guiAction)) {
            doImport();
        } else if (EXPORT_TRANS_ACTION.equals(guiAction)) {
            doExportTransactions();
        } else if (SELECT_ALL_ROWS.equals(guiAction)) {
            selectAllAction();
        }
    }

    /**
     * Refreshes the table and, through dataChanged, marks the panel dirty, then pushes the row
     * count, the value total and the statistical value total to the listener; net mass is
     * recomputed only in buildDeclaration.
     */
    private void modelDataChanged() {
        model.dataChanged();
        notifyCalculatedTotalNumber();
        notifyCalculatedTotalValue();
        notifyCalculatedTotalStatValue();
    }

    /**
     * Imports are refused while the reference period is invalid. After that, the same existence
     * check as in doAdd runs before the file chooser opens.
     */
    private void doImport() {
        if (!transactionListener.isValidRefPeriod()) {
            JOptionPane.showMessageDialog(null, bundle.getString("declareheader.invalidperiod"),
                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
            // getRefMonth is passed as that month index and the day is fixed at 1; for example,
            // year 2015 is passed as 115.
            Date refPeriod = new Date(transactionListener.getRefYear() - 1900, transactionListener.getRefMonth(), 1);
            String flow = (arrivalsMode) ? "ARRIVAL" : "DISPATCH";
            ModelEvent event = parent.getMediator().getExistsDeclarationAction().
                    execute(transactionListener.getOperatorResult().getId(), refPeriod, flow);

            // Applies only to a new month with an empty table and a successful lookup returning
            // data, and only the first result is examined. A result flagged isWithRegular or
            // isWithInsres shows the exists message; a result with neither flag shows the ledger
            // message. In both cases the import stops. A failed lookup, or no data, lets the
            // import go on.
            if (newMonth
                    && (model.getTransactions().isEmpty())
                    && event.isSuccess()
                    && (List<DeclarationResultDTO>) event.getData() != null
                    && (((List<DeclarationResultDTO>) event.getData()).get(0).isWithRegular() || ((List<DeclarationResultDTO>) event.getData()).get(0).isWithInsres())) {
                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.exists"),
                        bundle.getString("common.info"), JOptionPane.QUESTION_MESSAGE);
            } else if (newMonth && model.getTransactions().isEmpty() && event.isSuccess() && (List<DeclarationResultDTO>) event.getData() != null && !((List<DeclarationResultDTO>) event.getData()).get(0).isWithRegular() && !((List<DeclarationResultDTO>) event.getData()).get(0).isWithInsres()) {

                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.ledger.exists"),
                        bundle.getString("common.info"), JOptionPane.QUESTION_MESSAGE);
            } else {
                // Set when reading the file fails, so that the error dialog replaces the success
                // message below.
                boolean error = false;
                JFileChooser fc = new JFileChooser();
                // Show only XML files.
                fc.setFileFilter(new XMLFileChooseFilter(bundle.getString("chooser.xmlfile")));
                fc.setFileView(new XMLFileChooseView());

                int result = fc.showOpenDialog(this);
                if (result == JFileChooser.APPROVE_OPTION) {
                    JXStatusPanel.setBusyState(true);
                    File file = fc.getSelectedFile();
                    SAXBuilder builder = new SAXBuilder();
                    // do not resolve external entities
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // read and build transactions
                    List<TransactionViewDTO> results = new ArrayList<TransactionViewDTO>();
                    try {
                        Document doc = builder.build(file);
                        Element root = doc.getRootElement();
                        // Only files whose root element is INTRANS are accepted, which is the same
                        // root name that buildExportTransXML writes.
                        if (!root.getName().equals("INTRANS")) {
                            JOptionPane.showMessageDialog(this, bundle.getString("trans.invalidfile"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                            JXStatusPanel.setBusyState(false);
                            return;
                        }
                        // Each child element becomes one row through TransactionXMLTool.read,
                        // using the reference year. If one child fails, reading stops there, but
                        // the rows read before it are still added to the table below.
                        List items = root.getChildren();
                        for (int i = 0; i < items.size(); i++) {
                            results.add(TransactionXMLTool.read(parent, (Element) items.get(i), transactionListener.getRefYear()));
                        }
                    } catch (TransactionXMLException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                        JOptionPane.showMessageDialog(this, bundle.getString("trans.invalidfile"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                        error = true;
                    } catch (JDOMException e) {
                        error = true;
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                    } catch (IOException e) {
                        error = true;
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                    }
                    // add the read transactions to the table
                    int count = 0;
                    // The numbering continues from the current last row and is read again on every
                    // pass, because each added row becomes the new last row. For example, a last
                    // row with numberInDeclaration 3 and number 3 gives imported rows 4 and 4,
                    // then 5 and 5. With an empty table, the first row gets numberInDeclaration 0
                    // and number 1.
                    int numberInDeclaration = 0;
                    int rowNumber = 1;
                    for (int i = 0; i < results.size(); i++) {
                        if (!model.getTransactions().isEmpty()) {
                            numberInDeclaration = model.getTransactions().get(model.getTransactions().size() - 1).getNumberInDeclaration() + 1;
                            rowNumber = model.getTransactions().get(model.getTransactions().size() - 1).getNumber() + 1;
                        }
                        // Imported rows always enter as NEW rows of the current declaration, so
                        // they are validated and counted like rows typed by hand.
                        results.get(i).setState(TransactionViewDTO.State.NEW);
                        results.get(i).setDeclarationId(declaration.getId());
                        results.get(i).setNumberInDeclaration(numberInDeclaration);
                        results.get(i).setNumber(rowNumber);
                        model.getTransactions().add(results.get(i));
                        count++;
                    }
                    // The buttons change only when at least one row was added, so an import that
                    // yields no rows leaves the panel clean.
                    if (count > 0) {
                        modelDataChanged();
                        saveButton.setEnabled(true);
                        exportTransactionsButton.setEnabled(false);
                        goToMonthDecButton.setEnabled(false);
                        searchPanel.clearSearch(false);
                    }
                    JXStatusPanel.setBusyState(false);
                    if (!error) {
                        JXStatusPanel.notifyMessage(bundle.getString("trans.importok"));
                        JOptionPane.showMessageDialog(null, bundle.getString("trans.importok"),
                                bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                        // scroll to the last row
                        table.scrollRectToVisible(new Rectangle(table.getCellRect(model.getRowCount() - 1, 0, true)));
                        // and mark the last row
                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                    } else {
                        JOptionPane.showMessageDialog(this, bundle.getString("trans.invalidfile"),
                                bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * The chooser opens in the directory named by the env.path setting and proposes a name built
     * by getDefaultExportFileName. The chosen name is compared with the file names in the chosen
     * directory, and overwriting needs confirmation.
     */
    private void doExportTransactions() {
        boolean error = false;
        //Set JFileChooser
        JFileChooser fc = new JFileChooser();
        String envPath = parent.getMediator().getSettings().getString("env.path");
        //Setting the current start DIR for the JFileChooser.
        fc.setCurrentDirectory(new File(envPath));
        //Setting the default XML file name.
        fc.setSelectedFile(new File(getDefaultExportFileName(fc.getCurrentDirectory().toString(), "trans")));
        int result = fc.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File dir = fc.getCurrentDirectory();
            File[] allFiles = dir.listFiles();
            String newFileName = fc.getSelectedFile().getName();
            if (!newFileName.toLowerCase().endsWith(".xml")) {
                newFileName = newFileName + ".xml";
            }
            boolean fileNameExists = false;
            for (File allFile : allFiles) {
                String dirFileName = allFile.getName();
                if (dirFileName.equals(newFileName)) {
                    fileNameExists = true;
                    break;
                }
            }
            //If the file Name already exists, pop-up a message.
            int answer = 0;
            if (fileNameExists) {
                answer = JOptionPane.showConfirmDialog(null, bundle.getString("viewdeclare.invalid.filename"),
                        bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
            }
            // 0 is JOptionPane.YES_OPTION; when no file with that name exists, no question is
            // asked and answer keeps that value, so the file is written straight away.
            if (answer == 0) {
                JXStatusPanel.setBusyState(true);
                File file = fc.getSelectedFile();
                // The document is built from the transactions stored for the declaration id, not
                // from the table; this is why export stays disabled while the table has unsaved
                // changes.
                Document doc = buildExportTransXML();
                FileOutputStream fos = null;
                //Writing the JDOM.Element to File
                try {
                    String fullPath = file.getCanonicalPath();
                    // The check ignores case, so "Trans.XML" keeps its name while "trans" becomes
                    // "trans.xml".
                    if (!fullPath.toLowerCase().endsWith(".xml")) {
                        fullPath = fullPath + ".xml";
                        file = new File(fullPath);
                    }
                    XMLOutputter outputter = new XMLOutputter();
                    fos = new FileOutputStream(file);
                    outputter.output(doc, fos);
                } catch (IOException e) {
                    error = true;
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                } finally {
                    // Closing runs in finally so that the stream is released even when output
                    // fails; a failed close also counts as an error.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            error = true;
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                        }
                    }
                }
                JXStatusPanel.setBusyState(false);
                if (!error) {
                    JXStatusPanel.notifyMessage(bundle.getString("viewdeclare.exportok"));
                    JOptionPane.showMessageDialog(null, bundle.getString("viewdeclare.exportok"),
                            bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"),
                            bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Each stored transaction is written with its 1-based position under an INTRANS root, matching
     * what doImport accepts. If the lookup fails, the document holds only the empty root.
     */
    private Document buildExportTransXML() {
        Element root = new Element("INTRANS");
        ModelEvent event = parent.getMediator().getFindTransactionsForDeclarationAction().execute(declaration.getId());
        if (event.isSuccess()) {
            List<TransactionViewDTO> trans = (List<TransactionViewDTO>) event.getData();
            for (int j = 0; j < trans.size(); j++) {
                root.addContent(TransactionXMLTool.build(trans.get(j), j + 1, "INTRANS"));
            }
        }
        return new Document(root);
    }

    /*
     * Method that generate a default name xml file when using the -exportTransaction function-
     */
    private String getDefaultExportFileName(String current, String type) {
        // Builds directory, separator, the operator's Bulstat (or "foreigner" when it is null),
        // "_", a flow part, "_", the type and ".xml". For example, directory /home/u, Bulstat 123,
        // ARRIVAL and type "trans" give /home/u/123_vtr_vnos_trans.xml. When the SQLException
        // branch is taken, the identifier part is left out and the name starts with "_".
        StringBuilder buffer = new StringBuilder(current);
        buffer.append(File.separator);
        OperatorDAO operator = new OperatorDAO();
        try {
            buffer.append((operator.selectIdentifier(declaration.getIsdCreatedForISOId()).getBulstat() != null) ? operator.selectIdentifier(declaration.getIsdCreatedForISOId()).getBulstat() : "foreigner");
        } catch (SQLException ex) {
            Logger.getLogger(TransactionPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        buffer.append("_");
        if (declaration.getFlow().equals("ARRIVAL")) {
            buffer.append("vtr_vnos");
        } else {
            buffer.append("vtr_iznos");
        }
        buffer.append("_");
        buffer.append(type);
        buffer.append(".xml");
        return buffer.toString();
    }

    /**
     * Same guard as doImport: an invalid period, or a new month with an empty table whose
     * declaration already exists, stops the add with a message.
     */
    private void doAdd() {
        if (!transactionListener.isValidRefPeriod()) {
            JOptionPane.showMessageDialog(null, bundle.getString("declareheader.invalidperiod"),
                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            Date refPeriod = new Date(transactionListener.getRefYear() - 1900, transactionListener.getRefMonth(), 1);
            String flow = (arrivalsMode) ? "ARRIVAL" : "DISPATCH";
            ModelEvent event = parent.getMediator().getExistsDeclarationAction().
                    execute(transactionListener.getOperatorResult().getId(), refPeriod, flow);
            if (newMonth && model.getTransactions().isEmpty() && event.isSuccess()
                    && (List<DeclarationResultDTO>) event.getData() != null
                    && (((List<DeclarationResultDTO>) event.getData()).get(0).isWithRegular()
                    || ((List<DeclarationResultDTO>) event.getData()).get(0).isWithInsres())) {
                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.exists"),
                        bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
            } else if (newMonth && model.getTransactions().isEmpty() && event.isSuccess() && (List<DeclarationResultDTO>) event.getData()
                    != null
                    && !((List<DeclarationResultDTO>) event.getData()).get(0).isWithRegular()
                    && !((List<DeclarationResultDTO>) event.getData()).get(0).isWithInsres()) {
                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.ledger.exists"),
                        bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The new row is NEW and outside the reference, and numberInDeclaration follows
                // the last row (or is 1 when the table is empty). Its display number is left null
                // until getValueAt or validateInput assigns it.
                TransactionViewDTO transactionDTO = new TransactionViewDTO();
                transactionDTO.setState(TransactionViewDTO.State.NEW);
                transactionDTO.setRefer(false);
                if (model.getTransactions().size() > 0) {
                    TransactionViewDTO previousTransaction = model.getTransactions().get(model.getTransactions().size() - 1);
                    transactionDTO.setNumberInDeclaration(previousTransaction.getNumberInDeclaration() + 1);
                } else {
                    transactionDTO.setNumberInDeclaration(1);
                }
                model.getTransactions().add(transactionDTO);
                modelDataChanged();
                table.scrollRectToVisible(new Rectangle(table.getCellRect(model.getRowCount() - 1, 0, true)));
                saveButton.setEnabled(true);
                exportTransactionsButton.setEnabled(false);
                goToMonthDecButton.setEnabled(false);
                searchPanel.clearSearch(false);
                // Hands the new last row to the key listener, which starts editing in the
                // commodity column so the user can type at once.
                ttkListener.activateCommodityColumn(model.getRowCount() - 1);
            }
        }
    }

    /**
     * Edit keeps the original and inserts a copy directly below it. The copy becomes NEW_EDIT and
     * is editable, and the original becomes OLD_EDIT. For example, editing index 2 gives index 2
     * OLD_EDIT and index 3 NEW_EDIT, and getValueAt shows both with the same number. The edit
     * button is enabled only for EXISTS rows.
     */
    private void doEdit() {
        int selectedIndex = table.getSelectedRow();
        if (selectedIndex > -1) {
            // put clone in the table
            TransactionViewDTO newTransaction = model.getTransactions().get(selectedIndex).copy();
            newTransaction.setState(TransactionViewDTO.State.NEW_EDIT);
            newTransaction.setRefer(false);
            model.getTransactions().add(selectedIndex + 1, newTransaction);
            // set old row to be edited as old so later the old final declaration might be shown if that change is removed
            model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.OLD_EDIT);
            model.getTransactions().get(selectedIndex).setRefer(false);
            // remember the old edits by identifier
            edits.put(model.getTransactions().get(selectedIndex).getIdentifier(), model.getTransactions().get(selectedIndex));
            modelDataChanged();
            // scroll to the new row
            table.scrollRectToVisible(new Rectangle(table.getCellRect(selectedIndex + 1, 0, true)));
            saveButton.setEnabled(true);
            exportTransactionsButton.setEnabled(false);
            goToMonthDecButton.setEnabled(false);
            searchPanel.clearSearch(false);
            ttkListener.activateCommodityColumn(selectedIndex + 1);
        }
    }

    /**
     * Two paths. If res holds the indexes of checkbox-marked rows, every one of them is handled;
     * otherwise only the table's selected row is. NEW and NEW_EDIT rows are removed through the
     * undo logic, while other rows are kept and marked DELETED so that the save can report the
     * deletion.
     */
    private void doDelete() {
        int[] selectedIndexes = null;
        // There are row(s) selected
        if (res != null) {
            selectedIndexes = res;
            // Indexes are handled from last to first, so removing a NEW row does not shift the
            // earlier indexes still waiting to be processed.
            for (int i = selectedIndexes.length - 1; i >= 0; i--) {
                int selectedIndex = selectedIndexes[i];
                TransactionViewDTO.State transactionState = model.getTransactions().get(selectedIndex).getState();
                if (selectedIndex > -1) {
                    if (transactionState.equals(TransactionViewDTO.State.NEW) || transactionState.equals(TransactionViewDTO.State.NEW_EDIT)) {
                        // short way, just delete from the list
                        // all the other way we actually undo the changes
                        // so do undo
                        doUndoMultiple(selectedIndex);
                    } else {
                        // delete existing for the final declaration
                        // for edits there is a special rule
                        int editedNewIndex = selectedIndex;
                        if (transactionState.equals(TransactionViewDTO.State.OLD_EDIT)) {
                            editedNewIndex = selectedIndex + 1;
                        }
                        // first undo edit
                        if (editedNewIndex != selectedIndex) {
                            table.setRowSelectionInterval(editedNewIndex, editedNewIndex);
                            doUndoMultiple(editedNewIndex);
                        }
                        // now handle normal delete
                        model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.DELETED);
                        model.getTransactions().get(selectedIndex).setRefer(false);
                        modelDataChanged();
                        saveButton.setEnabled(true);
                        exportTransactionsButton.setEnabled(false);
                        goToMonthDecButton.setEnabled(false);
                    }
                    if (model.getTransactions() != null && !model.getTransactions().isEmpty()) {
                        if (table.getRowCount() > selectedIndex) {
                            table.setRowSelectionInterval(selectedIndex, selectedIndex);
                        } else {
                            // mark the last row
                            table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                        }
                    }
                }
            }
            // Resetting res makes the next delete use the table selection again, unless checkboxes
            // are ticked anew.
            res = null;
        } else {
            // Single-row path, used when no checkbox marks are recorded.
            int selectedIndex = table.getSelectedRow();
            TransactionViewDTO.State transactionState = model.getTransactions().get(selectedIndex).getState();
            if (selectedIndex > -1) {
                if (transactionState.equals(TransactionViewDTO.State.NEW) || transactionState.equals(TransactionViewDTO.State.NEW_EDIT)) {
                    // short way, just delete from the list
                    // all the other way we actually undo the changes
                    // so do undo
                    doUndoMultiple(selectedIndex);
                } else {
                    // delete existing for the final declaration
                    // for edits there is a special rule
                    int editedNewIndex = selectedIndex;
                    if (transactionState.equals(TransactionViewDTO.State.OLD_EDIT)) {
                        editedNewIndex = selectedIndex + 1;
                    }
                    // first undo edit
                    if (editedNewIndex != selectedIndex) {
                        table.setRowSelectionInterval(editedNewIndex, editedNewIndex);
                        doUndoMultiple(editedNewIndex);
                    }
                    // now handle normal delete
                    model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.DELETED);
                    model.getTransactions().get(selectedIndex).setRefer(false);
                    modelDataChanged();
                    saveButton.setEnabled(true);
                    exportTransactionsButton.setEnabled(false);
                    goToMonthDecButton.setEnabled(false);
                }
                if (model.getTransactions() != null && !model.getTransactions().isEmpty()) {
                    if (table.getRowCount() > selectedIndex) {
                        table.setRowSelectionInterval(selectedIndex, selectedIndex);
                    } else {
                        // mark the last row
                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                    }
                }
            }
        }
        // Returns focus to the table so that arrow keys and the row shortcuts keep working after
        // the dialog or button.
        table.requestFocusInWindow();
    }

    /**
     * A duplicate is a brand-new row. Its id and number are cleared, nr is 0, and it gets a fresh
     * identifier from the current time, so it cannot collide with the original's entry in edits.
     * It is appended at the end, wherever the source row is; for example, with a last
     * numberInDeclaration of 5, the copy gets 6.
     */
    private void doDuplicate() {
        int selectedIndex = table.getSelectedRow();
        if (selectedIndex > -1) {
            TransactionViewDTO newTransaction = model.getTransactions().get(selectedIndex).copy();
            newTransaction.setId(null);
            newTransaction.setNr(new Long(0));
            newTransaction.setNumber(null);
            newTransaction.setIdentifier(new Long(System.currentTimeMillis()));
            newTransaction.setState(TransactionViewDTO.State.NEW);
            newTransaction.setRefer(false);
            TransactionViewDTO previousTransaction = model.getTransactions().get(model.getTransactions().size() - 1);
            newTransaction.setNumberInDeclaration(previousTransaction.getNumberInDeclaration() + 1);
            model.getTransactions().add(newTransaction);
            modelDataChanged();
            table.scrollRectToVisible(new Rectangle(table.getCellRect(model.getRowCount() - 1, 0, true)));
            saveButton.setEnabled(true);
            exportTransactionsButton.setEnabled(false);
            goToMonthDecButton.setEnabled(false);
            searchPanel.clearSearch(false);
            ttkListener.activateCommodityColumn(model.getRowCount() - 1);
        }
    }

    /**
     * Persists the data currently on the panel.
     *
     * @return true if the declaration was saved
     */
    boolean doSave() {

        // Any cell still being edited is committed through setValueAt first, so that the totals
        // and the validation see the typed value rather than the previous one.
        if (dce != null) {
            dce.stopCellEditing();
        }
        if (sce != null) {
            sce.stopCellEditing();
        }
        if (ccEditor != null) {
            ccEditor.stopCellEditing();
        }
        if (netMassEditor != null) {
            netMassEditor.stopCellEditing();
        }
        if (bgnEditor != null) {
            bgnEditor.stopCellEditing();
        }
        if (suppleUnitEditor != null) {
            suppleUnitEditor.stopCellEditing();
        }

        boolean saved = false;
        JXStatusPanel.setBusyState(true);
        // buildDeclaration runs before validation, so the totals and the queued undoNews rows are
        // in the declaration even when validation then fails.
        buildDeclaration();
        if (validateInput()) {
            List<TransactionViewDTO> savedList = new ArrayList<TransactionViewDTO>();
            // notify parent of declaration save
            boolean result = transactionListener.saveDeclarationRequest(declaration);
            if (result) {
                // Outside track mode, a saved list keeps only the rows that still exist after the
                // save (EXISTS, NEW_EDIT, NEW), all turned into EXISTS; DELETED and OLD_EDIT rows
                // are dropped, and setTransactions renumbers them from 1.
                if (track == false) {
                    for (int i = 0; i < model.getTransactions().size(); i++) {
                        TransactionViewDTO transaction = model.getTransactions().get(i);
                        if (transaction.isExistsState() || transaction.isNewEditState() || transaction.isNewState()) {
                            transaction.setState(TransactionViewDTO.State.EXISTS);
                            savedList.add(transaction);
                        }
                    }
                    model.setTransactions(savedList);
                    // set number in declaration
                    int numberInDeclaration = 0;
                    Iterator<TransactionViewDTO> iter = declaration.getTransactions().iterator();
                    while (iter.hasNext()) {
                        TransactionViewDTO transaction = iter.next();
                        numberInDeclaration++;
                        if (transaction.isExistsState() || transaction.isNewEditState() || transaction.isNewState()) {
                            transaction.setNumberInDeclaration(numberInDeclaration);
                        } else {
                            iter.remove();
                            numberInDeclaration--;
                        }
                    }
                    edits = new HashMap<Long, TransactionViewDTO>();
                    modelDataChanged();
                } else {
                    undoNews.clear();
                    setReference();
                }
                saved = true;
                setDirty(false);
                exportTransactionsButton.setEnabled(true);
                goToMonthDecButton.setEnabled(true);
            }
        }
        JXStatusPanel.setBusyState(false);
        return saved;
    }

    /**
     * Saves only when the table is empty, which is the nil-declaration case; otherwise the current
     * declaration is returned without saving, and the result of any save is not checked.
     */
    public DeclarationDTO doSaveDeclaration() {
        if (model.getTransactions().isEmpty()) {
            doSave();
        }
        DeclarationDTO result = declaration;
        return result;

    }

    /**
     * An empty table returns the current declaration as it is. Otherwise the user must confirm
     * clearing all rows, and then an empty declaration is saved. The result is null when the user
     * declines or the save fails.
     */
    public DeclarationDTO doGenerateNilDeclaration() throws SQLException {
        DeclarationDTO result = null;
        if (model.getTransactions().isEmpty()) {
            result = declaration;
        } else {
            int answer = JOptionPane.showConfirmDialog(null, bundle.getString("generatenil.confirmdirty"),
                    bundle.getString("viewdeclare.nil"), JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                List<TransactionViewDTO> transactions = new ArrayList<TransactionViewDTO>();
                model.setTransactions(transactions);
                table.removeAll();
                boolean value = doSave();
                if (value) {
                    result = declaration;
                }
            }
        }
        return result;
    }

    /**
     * Defaults the creation date to now and the function to MONTH only when they are unset, so a
     * loaded CORRECTIVE declaration keeps its function. The flow follows arrivalsMode and the
     * currency is always BGN.
     */
    private void buildDeclaration() {
        if (declaration.getCreationDate() == null) {
            declaration.setCreationDate(new Date());
        }
        if (declaration.getFunc() == null) {
            declaration.setFunc("MONTH");
        }
        if (arrivalsMode) {
            declaration.setFlow("ARRIVAL");
        } else {
            declaration.setFlow("DISPATCH");
        }
        declaration.setCurrencyCode("BGN");
        // The totals use only the live rows. For example, EXISTS values 100 and 50 plus a DELETED
        // 30 give a total value of 150 and 2 lines; the line counts also include UNDO_DELETED
        // rows, but the sums do not.
        declaration.setTotalInvAmount(new BigDecimal(calculateTotalValue()));
        declaration.setTotalNetMass(calculateTotalNetMass());
        declaration.setTotalNumDetailLines(calculateTotalNumber());
        declaration.setTotalNumLines(calculateTotalNumber());
        declaration.setTotalStatValue(new BigDecimal(calculateTotalStatValue()));
        declaration.setTransactions(new ArrayList<TransactionViewDTO>(model.getTransactions()));
        // add removed after final saving undo news
        for (int i = 0; i < undoNews.size(); i++) {
            if (declaration.getTransactions().size() > 0) {
                TransactionViewDTO previousTransaction = declaration.getTransactions().get(declaration.getTransactions().size() - 1);
                declaration.getTransactions().add(undoNews.get(i));
                declaration.getTransactions().get(declaration.getTransactions().size() - 1).setNumberInDeclaration(previousTransaction.getNumberInDeclaration() + 1);
            } else {
                declaration.getTransactions().add(undoNews.get(i));
                declaration.getTransactions().get(0).setNumberInDeclaration(1);
            }
        }
    }

    /**
     * Rows that are EXISTS, DELETED or OLD_EDIT were already validated or are not sent as data, so
     * only NEW, NEW_EDIT and the UNDO_ states are checked.
     */
    private boolean isForValidation(TransactionViewDTO trans) {
        boolean result = true;
        if (trans.getState().equals(TransactionViewDTO.State.EXISTS)) {
            result = false;
        } else if (trans.getState().equals(TransactionViewDTO.State.DELETED)) {
            result = false;
        } else if (trans.getState().equals(TransactionViewDTO.State.OLD_EDIT)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * All errors are gathered into one dialog instead of stopping at the first. Each message
     * starts with the trans.invalidline text formatted with the row's display number. A row that
     * has not been numbered yet gets its index plus one, so the third row reads as 3.
     */
    private boolean validateInput() {
        boolean result = true;
        boolean emptyFields = false;
        StringBuilder buffer = new StringBuilder();
        StringBuilder artcommBuffer = new StringBuilder();
        for (int i = 0; i < model.getTransactions().size(); i++) {
            TransactionViewDTO dto = model.getTransactions().get(i);
            if (isForValidation(dto) && !dto.isExistsState() && !dto.isDeletedState()) {
                ModelEvent event = validateTransaction(dto);
                if (dto.getNumber() == null) {
                    dto.setNumber(i + 1);
                }
                // The ValidationTool messages and a missing commodity are reported together; a
                // commodity that is present but has an empty or null code is reported separately
                // below.
                if (event.isError() || dto.getCommodityCode() == null) {
                    result = false;
                    buffer.append(MessageFormat.format(bundle.getString("trans.invalidline"), dto.getNumber()));
                    buffer.append(event.getData());
                    buffer.append("\n");
                }
                if (dto.getCommodityCode() != null) {
                    if (dto.getCommodityCode().getCode() == null || dto.getCommodityCode().getCode().equals("")) {
                        result = false;
                        buffer.append(MessageFormat.format(bundle.getString("trans.invalidline"), dto.getNumber()));
                        buffer.append(bundle.getString("validation.commodity"));
                        buffer.append("\n");
                    }
                }
                // check the dispatch/arrival countries
                if (arrivalsMode) {
                    if (dto.getCountryOfDispatch() == null || dto.getCountryOfDispatch().getId() == null) {
                        result = false;
                        buffer.append(MessageFormat.format(bundle.getString("trans.invalidline"), dto.getNumber()));
                        buffer.append(bundle.getString("validation.country.of.dispatch"));
                        buffer.append("\n");
                    }
                } else {
                    if (dto.getCountryOfArrival() == null || dto.getCountryOfArrival().getId() == null) {
                        result = false;
                        buffer.append(MessageFormat.format(bundle.getString("trans.invalidline"), dto.getNumber()));
                        buffer.append(bundle.getString("validation.country.of.arrival"));
                        buffer.append("\n");
                    }
                }
                // the BGN value is required
                if (dto.getValueBGN() == null) {
                    result = false;
                    buffer.append(MessageFormat.format(bundle.getString("trans.invalidline"), dto.getNumber()));
                    buffer.append(bundle.getString("validation.value.bgn"));
                    buffer.append("\n");
                }
            }
        }
        if (result == false) {
            JOptionPane.showMessageDialog(this, buffer.toString(), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    /**
     * Turns the ValidationTool text into an event. An empty string leaves the event at its default
     * status, which validateInput treats as valid; any text sets ERROR and carries the messages as
     * data.
     */
    private ModelEvent validateTransaction(TransactionViewDTO dto) {
        ModelEvent event = new ModelEvent();
        String buffer = ValidationTool.validateGetSameLineMessages(dto, new TransactionViewDTONameSupport(bundle, arrivalsMode), bundle);
        if (buffer.length() > 0) {
            event.setStatus(ModelEvent.Status.ERROR);
            event.setData(buffer);
        }
        return event;
    }

    /**
     * Same state reversal as doUndo, but for a given index, so doDelete can call it for several
     * rows without changing the selection first.
     */
    private void doUndoMultiple(int selectedIndex) {
        // A NEW row that also exists in the reference is queued as UNDO_NEW so the save can revert
        // it there; any other NEW row is simply dropped.
        if (model.getTransactions().get(selectedIndex).isNewState()) {
            // there could be several cases here, so
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                // new change, has also to be reverted in the reference
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.UNDO_NEW);
                undoNews.add(model.getTransactions().get(selectedIndex).copy());
                model.getTransactions().remove(selectedIndex);
            } else {
                // otherwise just drop the row
                model.getTransactions().remove(selectedIndex);
            }
            // the decrement just because +1 for a new row
            for (int i = selectedIndex; i < model.getTransactions().size(); i++) {
                // The rows after the removed one close the gap. For example, numberInDeclaration
                // values 1 to 5 with the row at index 2 removed leave 1, 2, 3, 4.
                TransactionViewDTO transaction = model.getTransactions().get(i);
                transaction.setNumberInDeclaration(transaction.getNumberInDeclaration() - 1);
            }
        } else if (model.getTransactions().get(selectedIndex).isNewEditState()) {
            // In track mode, the NEW_EDIT copy is undone through its original, which sits directly
            // above it. A copy of the original is queued as UNDO_EDIT with the copy's id, the
            // original goes back to EXISTS and takes that id, and the copy is removed.
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                // first add undoNew
                TransactionViewDTO previous = model.getTransactions().get(selectedIndex - 1).copy();
                previous.setState(TransactionViewDTO.State.UNDO_EDIT);
                previous.setId(model.getTransactions().get(selectedIndex).getId());
                undoNews.add(previous);
                // undo to the old editing
                Integer itran = model.getTransactions().get(selectedIndex).getId();
                Integer idec = model.getTransactions().get(selectedIndex).getDeclarationId();
                model.getTransactions().get(selectedIndex - 1).setState(TransactionViewDTO.State.EXISTS);
                model.getTransactions().get(selectedIndex - 1).setId(itran);
                model.getTransactions().get(selectedIndex - 1).setDeclarationId(idec);
                model.getTransactions().remove(selectedIndex);
            } else {
                // Outside track mode, the slot is briefly filled with the remembered original and
                // set to EXISTS, then removed. The same original object still sits in the row
                // above, so the net effect is that the copy disappears and the original is EXISTS
                // again.
                model.getTransactions().set(selectedIndex, edits.get(model.getTransactions().get(selectedIndex).getIdentifier()));
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.EXISTS);
                // forget the remembered edit
                Long id = model.getTransactions().get(selectedIndex).getIdentifier();
                model.getTransactions().remove(selectedIndex);
                edits.remove(id);
            }
        } else if (model.getTransactions().get(selectedIndex).isDeletedState()) {
            // A reference deletion becomes UNDO_DELETED, which calculateTotalNumber counts as a
            // line; a local deletion simply becomes EXISTS again.
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.UNDO_DELETED);
            } else {
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.EXISTS);
            }
        }
        modelDataChanged();
        table.getSelectionModel().setLeadSelectionIndex(-1);
        // Outside track mode, save stays enabled only while some row is not EXISTS, and export and
        // go-to-month take the opposite state. In track mode, an undo is itself a change to send,
        // so the panel always becomes dirty.
        if (!track) {
            boolean ch = false;
            for (int i = 0; i < model.getRowCount(); i++) {
                if (!model.getTransactions().get(i).isExistsState()) {
                    ch = true;
                    break;
                }
            }
            saveButton.setEnabled(ch);
            exportTransactionsButton.setEnabled(!ch);
            goToMonthDecButton.setEnabled(!ch);
        } else {
            saveButton.setEnabled(true);
            exportTransactionsButton.setEnabled(false);
            goToMonthDecButton.setEnabled(false);
        }
        searchPanel.clearSearch(false);
        // Cancelling the active editor stops it writing an old value into a row that has just
        // shifted. The selection then moves to the row above, or stays at 0.
        if (model.getTransactions() != null && model.getTransactions().size() > 0) {
            // terminate cell edit
            if (table.getCellEditor() != null) {
                table.getCellEditor().cancelCellEditing();
            }
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
        } else {
            goToMonthDecButton.setEnabled(false);
        }
    }

    /**
     * Acts on the selected row; the undo button is enabled only when that row is DELETED, NEW or
     * NEW_EDIT.
     */
    private void doUndo() {
        int selectedIndex = table.getSelectedRow();
        if (model.getTransactions().get(selectedIndex).isNewState()) {
            // there could be several cases here, so
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                // new change, has also to be reverted in the reference
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.UNDO_NEW);
                undoNews.add(model.getTransactions().get(selectedIndex).copy());
                model.getTransactions().remove(selectedIndex);
            } else {
                // otherwise just drop the row
                model.getTransactions().remove(selectedIndex);
            }
            // the decrement just because +1 for a new row
            for (int i = selectedIndex; i < model.getTransactions().size(); i++) {
                TransactionViewDTO transaction = model.getTransactions().get(i);
                transaction.setNumberInDeclaration(transaction.getNumberInDeclaration() - 1);
            }
        } else if (model.getTransactions().get(selectedIndex).isNewEditState()) {
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                // first add undoNew
                TransactionViewDTO previous = model.getTransactions().get(selectedIndex - 1).copy();
                previous.setState(TransactionViewDTO.State.UNDO_EDIT);
                previous.setId(model.getTransactions().get(selectedIndex).getId());
                undoNews.add(previous);
                // undo to the old editing
                Integer itran = model.getTransactions().get(selectedIndex).getId();
                Integer idec = model.getTransactions().get(selectedIndex).getDeclarationId();
                model.getTransactions().get(selectedIndex - 1).setState(TransactionViewDTO.State.EXISTS);
                model.getTransactions().get(selectedIndex - 1).setId(itran);
                model.getTransactions().get(selectedIndex - 1).setDeclarationId(idec);
                model.getTransactions().remove(selectedIndex);
            } else {
                model.getTransactions().set(selectedIndex, edits.get(model.getTransactions().get(selectedIndex).getIdentifier()));
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.EXISTS);
                // forget the remembered edit
                Long id = model.getTransactions().get(selectedIndex).getIdentifier();
                model.getTransactions().remove(selectedIndex);
                edits.remove(id);
            }
        } else if (model.getTransactions().get(selectedIndex).isDeletedState()) {
            if (track && model.getTransactions().get(selectedIndex).isRefer()) {
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.UNDO_DELETED);
            } else {
                model.getTransactions().get(selectedIndex).setState(TransactionViewDTO.State.EXISTS);
            }
        }
        modelDataChanged();
        table.getSelectionModel().setLeadSelectionIndex(-1);
        if (!track) {
            boolean ch = false;
            for (int i = 0; i < model.getRowCount(); i++) {
                if (!model.getTransactions().get(i).isExistsState()) {
                    ch = true;
                    break;
                }
            }
            saveButton.setEnabled(ch);
            exportTransactionsButton.setEnabled(!ch);
            goToMonthDecButton.setEnabled(!ch);
        } else {
            saveButton.setEnabled(true);
            exportTransactionsButton.setEnabled(false);
            goToMonthDecButton.setEnabled(false);
        }
        searchPanel.clearSearch(false);
        if (model.getTransactions() != null && model.getTransactions().size() > 0) {
            // terminate cell edit
            if (table.getCellEditor() != null) {
                table.getCellEditor().cancelCellEditing();
            }
            if (selectedIndex > 0) {
                selectedIndex--;
            }
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
        } else {
            goToMonthDecButton.setEnabled(false);
        }
    }

    /**
     * Export is enabled only when the loaded declaration reports at least one line; no
     * declaration, or zero total lines, keeps it disabled.
     */
    public void initArrivalMode() {
        this.arrivalsMode = true;
        saveButton.setEnabled(false);
        boolean resultsExist = true;
        if (declaration == null) {
            resultsExist = false;
        } else if (declaration.getTotalNumLines().intValue() == 0) {
            resultsExist = false;
        }
        exportTransactionsButton.setEnabled(resultsExist);
        table.requestFocusInWindow();
    }

    /**
     * Switching to dispatches always starts with save and export disabled.
     */
    public void initDispatchMode() {
        this.arrivalsMode = false;
        saveButton.setEnabled(false);
        exportTransactionsButton.setEnabled(false);
        table.requestFocusInWindow();
    }

    /**
     * Sorts by description using a map from description to country and a sorted array of the keys,
     * then reads the countries back in key order.
     */
    @SuppressWarnings("unchecked")
    private List<CountryDTO> sortByCountryName(List<CountryDTO> in) {
        List<CountryDTO> result = new ArrayList<CountryDTO>();
        Map<String, CountryDTO> store = new HashMap<String, CountryDTO>();
        String[] sorted = new String[in.size()];
        for (int i = 0; i < in.size(); i++) {
            store.put(in.get(i).getDescription(), in.get(i));
            sorted[i] = in.get(i).getDescription();
        }
        Arrays.sort(sorted);
        for (int i = 0; i < in.size(); i++) {
            result.add(store.get(sorted[i]));
        }
        return result;
    }

    /**
     * Sorts by code. For example, DE, AT, FR become AT, DE, FR. The callers add the blank entry
     * after sorting, so it always stays first.
     */
    private List<CountryDTO> sortByCountryCode(List<CountryDTO> in) {
        List<CountryDTO> result = new ArrayList<CountryDTO>();
        Map<String, CountryDTO> store = new HashMap<String, CountryDTO>();
        String[] sorted = new String[in.size()];
        for (int i = 0; i < in.size(); i++) {
            store.put(in.get(i).getCode(), in.get(i));
            sorted[i] = in.get(i).getCode();
        }
        Arrays.sort(sorted);
        for (int i = 0; i < in.size(); i++) {
            result.add(store.get(sorted[i]));
        }
        return result;
    }

    /**
     * Rebuilds the transaction table so that its code lists, such as the
     * procedures, are loaded again.
     */
    void refreshProcedures() {
        // Runs only after initTable has built a model once. The rebuild replaces the model, so the
        // caller must reload the rows afterwards.
        if (model != null) {
            initTable();
        }
    }

    /**
     * Called through the year listener registered in the constructor, so the combo lists and the
     * visible columns follow the new year.
     */
    public void stateChanged(ChangeEvent e) {
        refreshProcedures();
    }

    /**
     * Header renderer that splits the header text at line breaks and shows each line as a centered
     * item of a JList, using the UIManager table header colours, font and border.
     */
    @SuppressWarnings("serial")
    private class MultiLineHeaderRenderer extends JList implements TableCellRenderer {

        public MultiLineHeaderRenderer() {
            setOpaque(true);
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setBackground(UIManager.getColor("TableHeader.background"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            ListCellRenderer renderer = getCellRenderer();
            ((JLabel) renderer).setHorizontalAlignment(JLabel.CENTER);
            setCellRenderer(renderer);
        }

        /**
         * A null header value renders as an empty list; otherwise one list item is added per line
         * read from the text.
         */
        @SuppressWarnings("unchecked")
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setFont(table.getFont());
            String str = (value == null) ? "" : value.toString();
            BufferedReader br = new BufferedReader(new StringReader(str));
            String line;
            Vector v = new Vector();
            try {
                while ((line = br.readLine()) != null) {
                    v.addElement(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            setListData(v);
            return this;
        }
    }
    /**
     * Format with a '.' decimal separator and exactly three decimals whatever the locale, used for
     * parsing and showing supplementary units and net mass. For example, 12.5 becomes "12.500" and
     * 1234.5678 becomes "1234.568".
     */
    DecimalFormatSymbols otherSymbols;
    DecimalFormat df;

    /**
     * Builds a new empty model, so every caller sets the rows afterwards. The model's column
     * constants are logical indexes; each column lookup here goes through getNumber to find the
     * view index. For example, with the procedure column hidden, TERMS_COLUMN 7 is view column 6.
     */
    private void initTable() {
        otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        df = new DecimalFormat("###0.000", otherSymbols);
        initVisibleColumns(transactionListener.getRefYear());
        model = new TransactionsTableModel(visibleColumns);
        table.setModel(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The number column is 32 pixels wide, the supplementary unit column 140, and all the
        // others 125.
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (i == model.getNumber(model.NUMBER_COLUMN)) {
                table.getColumnModel().getColumn(i).setPreferredWidth(32);
            } else if (i == model.getNumber(model.SUPPLE_UNIT_COLUMN)) {
                table.getColumnModel().getColumn(i).setPreferredWidth(140);
            } else {
                table.getColumnModel().getColumn(i).setPreferredWidth(125);
            }
        }
        table.setRowHeight(30);
        TableColumnModel columnModel;
        TableColumn col;

        ccEditor = new CommodityCodeEditorPanel(parent, transactionListener, ttkListener, model.getNumber(model.COMMODITY_COLUMN));
        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.COMMODITY_COLUMN));
        commEditor = ccEditor.getCellEditor();
        col.setCellEditor(commEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, ccEditor, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.VIN_NUMBER_COLUMN));
        sce = new StringCellEditorPanel(parent, ttkListener, col.getPreferredWidth(), model.getNumber(model.VIN_NUMBER_COLUMN));
        col.setCellEditor(sce.getCellEditor());
        col.setCellRenderer(new CustomTableCellRenderer(model, sce, searchPanel));

        // the VIN number column is shown only in dispatch mode after 2021
        if (arrivalsMode || (!arrivalsMode && transactionListener.getRefYear() <= 2021)) {
            // Zero minimum, preferred and maximum widths hide the column while keeping it in the
            // model, so no logical or view index changes.
            col.setMinWidth(0);
            col.setPreferredWidth(0);
            col.setMaxWidth(0);
        }
        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.NUMBER_COLUMN));
        col.setCellRenderer(new TransactionNumberRenderer(model));
        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.COUNTRY_DISPATCH_COLUMN));
        // The dispatch list drops the country coded BG and, for years after 2020, also GB. It is
        // then sorted by code, and a blank CountryDTO is put first so the user can clear the cell,
        // since setValueAt stores a country with a null code as null.
        List<CountryDTO> dispatches = (List<CountryDTO>) parent.getMediator().getCountryListAction().execute(true, transactionListener.getRefYear()).getData();
        CountryDTO bg = null;
        for (CountryDTO country : dispatches) {
            if (country.getCode().equals("BG")) {
                bg = country;
                break;
            }
        }
        if (bg != null) {
            dispatches.remove(bg);
        }
        if (transactionListener.getRefYear() > 2020) {
            CountryDTO gb = null;
            for (CountryDTO country : dispatches) {
                if (country.getCode().equals("GB")) {
                    gb = country;
                    break;
                }
            }
            if (gb != null) {
                dispatches.remove(gb);
            }
        }
        dispatches = sortByCountryCode(dispatches);
        dispatches.add(0, new CountryDTO());
        JComboBox dispatchesComboBox = new JComboBox(dispatches.toArray());
        ArrayList<String> dispatchesToolTips = new ArrayList<String>();
        for (int i = 0; i < dispatches.size(); i++) {
            dispatchesToolTips.add(dispatches.get(i).getDescription());
        }
        // The tooltips list runs parallel to the combo items, index for index, and the blank first
        // entry gets its own description.
        setComboBoxTooltips(dispatchesToolTips, dispatchesComboBox);

        DefaultCellEditor dispatchesCellEditor = new DefaultCellEditor(dispatchesComboBox);
        dispatchesComboBox.addKeyListener(new ComboBoxTableCellKeyListener(table, dispatchesCellEditor, ttkListener, model.getNumber(model.COUNTRY_DISPATCH_COLUMN)));
        col.setCellEditor(dispatchesCellEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.COUNTRY_ORIGIN_COLUMN));
        // Origins come from the other country list: GB is removed for years after 2020 but BG is
        // kept. The column is hidden in dispatch mode up to 2021.
        List<CountryDTO> origins = (List<CountryDTO>) parent.getMediator().getCountryListAction().execute(false, transactionListener.getRefYear()).getData();
        if (transactionListener.getRefYear() > 2020) {
            CountryDTO gb = null;
            for (CountryDTO country : origins) {
                if (country.getCode().equals("GB")) {
                    gb = country;
                    break;
                }
            }
            if (gb != null) {
                origins.remove(gb);
            }
        }
        origins = sortByCountryCode(origins);
        origins.add(0, new CountryDTO());
        JComboBox originsComboBox = new JComboBox(origins.toArray());
        ArrayList<String> originsToolTips = new ArrayList<String>();
        for (int i = 0; i < origins.size(); i++) {
            originsToolTips.add(origins.get(i).getDescription());
        }
        setComboBoxTooltips(originsToolTips, originsComboBox);

        DefaultCellEditor originsCellEditor = new DefaultCellEditor(originsComboBox);
        JComboBox originsEditorComponent = (JComboBox) originsCellEditor.getComponent();
        originsEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, originsCellEditor, ttkListener, model.getNumber(model.COUNTRY_ORIGIN_COLUMN)));
        col.setCellEditor(originsCellEditor);

        if (!arrivalsMode && transactionListener.getRefYear() <= 2021) {
            col.setMinWidth(0);
            col.setPreferredWidth(0);
            col.setMaxWidth(0);
        }
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        col = table.getColumnModel().getColumn(model.getNumber(model.PROCEDURE_COLUMN));
        // The procedure and transport lists depend on the year; each gets a blank first entry so
        // the cell can be cleared.
        List<ProcedureDTO> procedures = (List<ProcedureDTO>) parent.getMediator().getProcedureListAction().execute(new Integer(transactionListener.getRefYear())).getData();
        procedures.add(0, new ProcedureDTO());
        JComboBox proceduresComboBox = new JComboBox(procedures.toArray());
        ArrayList<String> proceduresToolTips = new ArrayList<String>();
        for (int i = 0; i < procedures.size(); i++) {
            proceduresToolTips.add(procedures.get(i).getDescription());
        }
        setComboBoxTooltips(proceduresToolTips, proceduresComboBox);

        DefaultCellEditor proceduresCellEditor = new DefaultCellEditor(proceduresComboBox);
        JComboBox proceduresEditorComponent = (JComboBox) proceduresCellEditor.getComponent();

        proceduresEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, proceduresCellEditor, ttkListener, model.getNumber(model.PROCEDURE_COLUMN)));
        col.setCellEditor(proceduresCellEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.NATURE_COLUMN));
        // The nature column uses its own editor panel, which also acts as the renderer's source.
        NatureEditorPanel natEditPanel = new NatureEditorPanel(parent, transactionListener, ttkListener, model.getNumber(model.NATURE_COLUMN));
        col.setCellEditor(natEditPanel.getCellEditor());
        col.setCellRenderer(new CustomTableCellRenderer(model, natEditPanel, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.MODE_TRANSPORT_COLUMN));
        List<TransportTypeDTO> transportTypes = (List<TransportTypeDTO>) parent.getMediator().getTransportTypeListAction().execute(new Integer(transactionListener.getRefYear())).getData();
        transportTypes.add(0, new TransportTypeDTO());
        JComboBox transportTypesComboBox = new JComboBox(transportTypes.toArray());
        ArrayList<String> transportTypesToolTips = new ArrayList<String>();
        for (int i = 0; i < transportTypes.size(); i++) {
            transportTypesToolTips.add(transportTypes.get(i).getDescription());
        }
        setComboBoxTooltips(transportTypesToolTips, transportTypesComboBox);

        DefaultCellEditor transportTypesCellEditor = new DefaultCellEditor(transportTypesComboBox);
        JComboBox transportEditorComponent = (JComboBox) transportTypesCellEditor.getComponent();
        transportEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, transportTypesCellEditor, ttkListener, model.getNumber(model.MODE_TRANSPORT_COLUMN)));
        col.setCellEditor(transportTypesCellEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.NATION_VEHICLE_COLUMN));
        // For years after 2020, the vehicle nationality list drops the codes XU and XI.
        List<CountryDTO> vehicles = (List<CountryDTO>) parent.getMediator().getCountryListAction().execute(false, transactionListener.getRefYear()).getData();
        if (transactionListener.getRefYear() > 2020) {
            CountryDTO xu = null;
            CountryDTO xi = null;
            for (CountryDTO country : vehicles) {
                if (country.getCode().equals("XU")) {
                    xu = country;
                }
                if (country.getCode().equals("XI")) {
                    xi = country;
                }
            }
            if (xu != null) {
                vehicles.remove(xu);
            }
            if (xi != null) {
                vehicles.remove(xi);
            }
        }
        vehicles = sortByCountryCode(vehicles);
        vehicles.add(0, new CountryDTO());
        JComboBox vehiclesComboBox = new JComboBox(vehicles.toArray());
        ArrayList<String> vehiclesToolTips = new ArrayList<String>();
        for (int i = 0; i < vehicles.size(); i++) {
            vehiclesToolTips.add(vehicles.get(i).getDescription());
        }
        setComboBoxTooltips(vehiclesToolTips, vehiclesComboBox);

        DefaultCellEditor vehiclesCellEditor = new DefaultCellEditor(vehiclesComboBox);
        JComboBox vehicleEditorComponent = (JComboBox) vehiclesCellEditor.getComponent();
        vehicleEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, vehiclesCellEditor, ttkListener, model.getNumber(model.NATION_VEHICLE_COLUMN)));
        col.setCellEditor(vehiclesCellEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.REGION_CONSUMPTION_COLUMN));
        // The region list does not depend on the year.
        List<RegionDTO> regionList = (List<RegionDTO>) parent.getMediator().getRegionListAction().execute().getData();
        regionList.add(0, new RegionDTO());
        JComboBox regionListComboBox = new JComboBox(regionList.toArray());
        ArrayList<String> regionListToolTips = new ArrayList<String>();
        for (int i = 0; i < regionList.size(); i++) {
            regionListToolTips.add(regionList.get(i).getDescription());
        }
        setComboBoxTooltips(regionListToolTips, regionListComboBox);

        DefaultCellEditor regionListCellEditor = new DefaultCellEditor(regionListComboBox);
        JComboBox regionEditorComponent = (JComboBox) regionListCellEditor.getComponent();
        regionEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, regionListCellEditor, ttkListener, model.getNumber(model.REGION_CONSUMPTION_COLUMN)));
        col.setCellEditor(regionListCellEditor);
        // Marks the combo as a table cell editor, which the Swing combo UI checks when handling
        // keys inside a table.
        regionListComboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.TERMS_COLUMN));
        List<DeliveryTermDTO> deliveryTerms = (List<DeliveryTermDTO>) parent.getMediator().getDeliveryTermListAction().execute(transactionListener.getRefYear()).getData();
        deliveryTerms.add(0, new DeliveryTermDTO());
        JComboBox deliveryTermsComboBox = new JComboBox(deliveryTerms.toArray());
        ArrayList<String> deliveryTermsToolTips = new ArrayList<String>();
        for (int i = 0; i < deliveryTerms.size(); i++) {
            deliveryTermsToolTips.add(deliveryTerms.get(i).getDescription());
        }
        setComboBoxTooltips(deliveryTermsToolTips, deliveryTermsComboBox);

        DefaultCellEditor deliveryTermsCellEditor = new DefaultCellEditor(deliveryTermsComboBox);
        JComboBox deliveryEditorComponent = (JComboBox) deliveryTermsCellEditor.getComponent();
        deliveryEditorComponent.addKeyListener(new ComboBoxTableCellKeyListener(table, deliveryTermsCellEditor, ttkListener, model.getNumber(model.TERMS_COLUMN)));
        col.setCellEditor(deliveryTermsCellEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, col, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.NET_MASS_COLUMN));
        // Net mass accepts decimals, while both BGN value columns accept integers only, matching
        // parseDecimalValue and parseIntegerValue in setValueAt.
        dnEditor = new NumberCellEditorPanel(parent, ttkListener, col.getPreferredWidth(), model.getNumber(model.NET_MASS_COLUMN), NumberCellEditorPanel.NumberRestrictions.DECIMAL);
        netMassEditor = dnEditor.getCellEditor();
        col.setCellEditor(netMassEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, dnEditor, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.VALUE_BGN_COLUMN));
        bgnEditor = new NumberCellEditorPanel(parent, ttkListener, col.getPreferredWidth(), model.getNumber(model.VALUE_BGN_COLUMN), NumberCellEditorPanel.NumberRestrictions.INTEGER);

        col.setCellEditor(bgnEditor.getCellEditor());
        col.setCellRenderer(new CustomTableCellRenderer(model, bgnEditor, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.STAT_VALUE_BGN_COLUMN));
        dce = new NumberCellEditorPanel(parent, ttkListener, col.getPreferredWidth(), model.getNumber(model.STAT_VALUE_BGN_COLUMN), NumberCellEditorPanel.NumberRestrictions.INTEGER);
        col.setCellEditor(dce.getCellEditor());
        col.setCellRenderer(new CustomTableCellRenderer(model, dce, searchPanel));

        suEditor = new SuppleUnitEditorPanel(parent, ttkListener, model.getNumber(model.SUPPLE_UNIT_COLUMN));
        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.SUPPLE_UNIT_COLUMN));
        suppleUnitEditor = suEditor.getCellEditor();
        col.setCellEditor(suppleUnitEditor);
        col.setCellRenderer(new CustomTableCellRenderer(model, suEditor, searchPanel));

        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.SELECT_ROW));
        col.setMinWidth(28);
        col.setPreferredWidth(45);

        // Only one row is selected in the table; several rows are marked instead through the
        // SELECT_ROW checkbox column, which feeds res.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().removeListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);

        //This method just tells the table to terminate the current cell edit 
        //no matter where the focus is transferred.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

        table.setDoubleBuffered(true);
    }

    /**
     * Removes the first installed key listener, ignoring the case where none exists, then installs
     * a new TransactionTableKeyListener bound to the current model.
     */
    private void addTableListeners() {
        try {
            table.removeKeyListener(table.getKeyListeners()[0]);
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            // no key listener installed yet
        }
        ttkListener = new TransactionTableKeyListener(table, model);
        table.addKeyListener(ttkListener);
    }

    /**
     * Gives the combo a renderer that shows the tooltip at the same index as the hovered item.
     */
    private void setComboBoxTooltips(ArrayList<String> toolTips, JComboBox dtoComboBox) {
        CustomToolTipRenderer toolTipRenderer = new CustomToolTipRenderer();
        toolTipRenderer.setTooltips(toolTips);
        dtoComboBox.setRenderer(toolTipRenderer);
    }

    /**
     * Every toolbar button sends its command string to actionPerformed. The go-to-month and nil
     * buttons use the actions supplied to the constructor when present. Among the state buttons,
     * only export starts enabled.
     */
    private void initActions() {
        this.newButton.setActionCommand(ADD_ACTION);
        this.newButton.addActionListener(this);
        this.editButton.setActionCommand(EDIT_ACTION);
        this.editButton.addActionListener(this);
        this.deleteButton.setActionCommand(DELETE_ACTION);
        this.deleteButton.addActionListener(this);
        this.duplicateButton.setActionCommand(DUPLICATE_ACTION);
        this.duplicateButton.addActionListener(this);
        this.saveButton.setActionCommand(SAVE_ACTION);
        this.saveButton.addActionListener(this);
        this.undoButton.setActionCommand(UNDO_ACTION);
        this.undoButton.addActionListener(this);
        this.importButton.setActionCommand(IMPORT_ACTION);
        this.importButton.addActionListener(this);
        this.exportTransactionsButton.setActionCommand(EXPORT_TRANS_ACTION);
        this.exportTransactionsButton.addActionListener(this);
        this.selectAllButton.setActionCommand(SELECT_ALL_ROWS);
        this.selectAllButton.addActionListener(this);
        // Without a supplied action, clicks reach actionPerformed but match none of its commands.
        if (goToDeclAction == null) {
            this.goToMonthDecButton.addActionListener(this);
        } else {
            this.goToMonthDecButton.addActionListener(goToDeclAction);
        }
        if (nilButton == null) {
            this.nilButton.addActionListener(this);
        } else {
            this.nilButton.addActionListener(createNilDecAction);
        }
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        duplicateButton.setEnabled(false);
        undoButton.setEnabled(false);
        saveButton.setEnabled(false);
        exportTransactionsButton.setEnabled(true);
        goToMonthDecButton.setEnabled(false);
    }

    /**
     * The tooltips show the same shortcuts that initShortcutKeys binds.
     */
    private void initText() {
        newButton.setToolTipText(bundle.getString("common.add") + " (Ctrl+N)");
        newButton.setText(bundle.getString("common.add"));
        editButton.setToolTipText(bundle.getString("common.edit") + " (Ctrl+E)");
        editButton.setText(bundle.getString("common.edit"));
        deleteButton.setToolTipText(bundle.getString("common.delete") + " (Delete)");
        deleteButton.setText(bundle.getString("common.delete"));
        duplicateButton.setToolTipText(bundle.getString("common.duplicate") + " (Ctrl+D)");
        duplicateButton.setText(bundle.getString("common.duplicate"));
        undoButton.setToolTipText(bundle.getString("common.revert") + " (Ctrl+U)");
        undoButton.setText(bundle.getString("common.revert"));
        saveButton.setToolTipText(bundle.getString("common.save") + " (Ctrl+S)");
        saveButton.setText(bundle.getString("common.save"));
        importButton.setToolTipText(bundle.getString("trans.importtip") + " (Ctrl+I)");
        importButton.setText(bundle.getString("trans.importtip"));
        nilButton.setToolTipText(bundle.getString("viewdeclare.nil"));
        nilButton.setText(bundle.getString("viewdeclare.nil"));
        goToMonthDecButton.setToolTipText(bundle.getString("frame.envelope.tip"));
        goToMonthDecButton.setText(bundle.getString("frame.envelope.tip"));
        exportTransactionsButton.setToolTipText(bundle.getString("viewdeclare.export"));
        exportTransactionsButton.setText(bundle.getString("viewdeclare.export"));
        selectAllButton.setText(bundle.getString("select.all.button"));
    }

    public JButton getGoToMonthDecButton() {
        return goToMonthDecButton;
    }

    public JButton getNilButton() {
        return nilButton;
    }

    /**
     * Export and search are enabled only when rows exist, but disabling always turns them off. The
     * nil and go-to-month buttons simply follow the argument.
     */
    public void enableButtons(boolean v) {
        newButton.setEnabled(v);
        importButton.setEnabled(v);
        if (v && !model.getTransactions().isEmpty()) {
            exportTransactionsButton.setEnabled(v);
            searchPanel.enableButtons(v);
        }
        if (!v) {
            exportTransactionsButton.setEnabled(v);
            searchPanel.enableButtons(v);
        }
        nilButton.setEnabled(v);
        goToMonthDecButton.setEnabled(v);
    }

    /**
     * Sums the EXISTS, NEW_EDIT and NEW rows and skips null masses, so an edited row counts once
     * through its copy while its OLD_EDIT original does not. For example, EXISTS 10.5, OLD_EDIT 4
     * and NEW_EDIT 6 give 16.5.
     */
    private BigDecimal calculateTotalNetMass() {
        BigDecimal total = new BigDecimal(0.0);
        for (int i = 0; i < model.getRowCount(); i++) {
            TransactionViewDTO dto = model.getTransactions().get(i);
            if ((dto.isExistsState() || dto.isNewEditState() || dto.isNewState()) && dto.getNetMass() != null) {
                total = total.add(dto.getNetMass());
            }
        }
        return total;
    }

    /**
     * Same row filter as net mass, summed as an int.
     */
    private int calculateTotalStatValue() {
        int total = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            TransactionViewDTO dto = model.getTransactions().get(i);
            if ((dto.isExistsState() || dto.isNewEditState() || dto.isNewState()) && dto.getStatValueBGN() != null) {
                total += dto.getStatValueBGN();
            }
        }
        return total;
    }

    /**
     * Wraps the int total in a BigDecimal for the listener; setValueAt also calls this directly
     * after each statistical value edit.
     */
    private void notifyCalculatedTotalStatValue() {
        int total = calculateTotalStatValue();
        transactionListener.transactionTotalStatValueChanged(new BigDecimal(total));
    }

    private void notifyCalculatedTotalValue() {
        int total = calculateTotalValue();
        transactionListener.transactionTotalValueChanged(new BigDecimal(total));
    }

    private int calculateTotalValue() {
        int total = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            TransactionViewDTO dto = model.getTransactions().get(i);
            if ((dto.isExistsState() || dto.isNewEditState() || dto.isNewState()) && dto.getValueBGN() != null) {
                total += dto.getValueBGN();
            }
        }
        return total;
    }

    private void notifyCalculatedTotalNumber() {
        int total = calculateTotalNumber();
        transactionListener.transactionNumberChanged(total);
    }

    /**
     * Unlike the sums, the count also includes UNDO_DELETED rows.
     */
    private int calculateTotalNumber() {
        int total = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            TransactionViewDTO dto = model.getTransactions().get(i);
            if (dto.isExistsState() || dto.isNewEditState() || dto.isNewState() || dto.isUndoDeletedState()) {
                total += 1;
            }
        }
        return total;
    }
    
    /**
     * Writes the supplementary unit of the selected row's commodity to the status bar. It writes
     * empty text when there is no selection or no commodity, when the unit is empty or "-", or
     * when the commodity code is empty.
     */
    private void setUnit() {
        int selectedIndex = table.getSelectedRow();
        TableColumnModel columnModel;
        TableColumn col;
        columnModel = table.getColumnModel();
        col = columnModel.getColumn(model.getNumber(model.SUPPLE_UNIT_COLUMN));

        if (selectedIndex > -1) {
            CommodityCodeDTO commodity = model.getTransactions().get(selectedIndex).getCommodityCode();
            if (commodity != null && commodity.getSupplementaryUnit() != null && commodity.getSupplementaryUnit().length() > 0 && !commodity.getSupplementaryUnit().equals("-") && !commodity.getCode().equals("") ) {
                JXStatusPanel.writeMessage(commodity.getSupplementaryUnit());
            } else {
                JXStatusPanel.writeMessage("");
            }
        } else {
            JXStatusPanel.writeMessage("");
        }
    }

    public TransactionTableKeyListener getTableKeyListener() {
        return ttkListener;
    }

    /**
     * The keys act anywhere in the window. Delete is bound without a modifier, so it deletes rows
     * whenever this panel's window has focus.
     */
    private void initShortcutKeys() {
        putKeysForButton(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK, newButton);
        putKeysForButton(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK, editButton);
        putKeysForButton(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, saveButton);
        putKeysForButton(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK, importButton);
        putKeysForButton(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK, undoButton);
        putKeysForButton(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK, duplicateButton);
        putKeysForButton(KeyEvent.VK_DELETE, 0, deleteButton);
    }

    private void putKeysForButton(int keyCode, int modifier, final JButton buttonToBeClicked) {
        // Buttons without an action command are skipped, which is why initActions must run before
        // this method.
        if (buttonToBeClicked == null || buttonToBeClicked.getActionCommand() == null) {
            return;
        }
        // The binding goes through doClick, so a disabled button ignores its shortcut, exactly as
        // it ignores a mouse click.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, modifier), buttonToBeClicked.getActionCommand());
        this.getActionMap().put(buttonToBeClicked.getActionCommand(), new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                buttonToBeClicked.doClick();
            }
        });
    }

    /**
     * The search panel needs the table, so it is built after initComponents. It sits in a bottom
     * toolbar and starts with its buttons disabled until rows exist. Ctrl+F moves focus to its
     * text field only while it is visible.
     */
    private void initSearchPanel() {
        JToolBar bottomToolBar = new JToolBar();
        bottomToolBar.setFloatable(false);
        bottomToolBar.setRollover(false);
        searchPanel = new SearchManagerPanel(parent, table);
        searchPanel.enableButtons(false);
        final String FOCUS_SEARCH_PANEL = "FOCUS_SEARCH_PANEL";
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK), FOCUS_SEARCH_PANEL);
        this.getActionMap().put(FOCUS_SEARCH_PANEL, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (searchPanel.isVisible()) {
                    searchPanel.getSearchTextField().requestFocusInWindow();
                }
            }
        });
        bottomToolBar.add(searchPanel);
        add(bottomToolBar, BorderLayout.PAGE_END);
    }

    /**
     * Creates the table inside an always-scrolling pane in the centre and the toolbar at the top.
     * The buttons are not focusable, so keyboard focus stays in the table while they are clicked.
     */
    private void initComponents() {
        this.scrollPane = new JScrollPane();
        this.table = new JTable();
        this.toolBar = new JToolBar();
        this.newButton = new JButton();
        this.editButton = new JButton();
        this.deleteButton = new JButton();
        this.duplicateButton = new JButton();
        this.importButton = new JButton();
        this.exportTransactionsButton = new JButton();
        this.undoButton = new JButton();
        this.saveButton = new JButton();
        this.nilButton = new JButton();
        this.goToMonthDecButton = new JButton();
        this.selectAllButton = new JButton();
        setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
        setLayout(new BorderLayout(0, 5));
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.scrollPane.setViewportView(this.table);
        add(this.scrollPane, BorderLayout.CENTER);
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        this.newButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/submit.gif")));
        this.newButton.setFocusPainted(false);
        this.newButton.setFocusable(false);
        this.newButton.setHorizontalTextPosition(4);
        this.newButton.setMargin(new Insets(2, 2, 2, 2));
        this.newButton.setMinimumSize(new Dimension(26, 24));
        this.newButton.setVerticalTextPosition(3);
        this.toolBar.add(this.newButton);
        this.editButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/edit.gif")));
        this.editButton.setFocusPainted(false);
        this.editButton.setFocusable(false);
        this.editButton.setHorizontalTextPosition(4);
        this.editButton.setMargin(new Insets(2, 2, 2, 2));
        this.editButton.setMinimumSize(new Dimension(26, 24));
        this.editButton.setVerticalTextPosition(3);
        this.toolBar.add(this.editButton);
        this.deleteButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/delete.gif")));
        this.deleteButton.setFocusPainted(false);
        this.deleteButton.setFocusable(false);
        this.deleteButton.setHorizontalTextPosition(4);
        this.deleteButton.setMargin(new Insets(2, 2, 2, 2));
        this.deleteButton.setMinimumSize(new Dimension(26, 24));
        this.deleteButton.setVerticalTextPosition(3);
        this.toolBar.add(this.deleteButton);
        this.selectAllButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/select_all.gif")));
        this.selectAllButton.setFocusPainted(false);
        this.selectAllButton.setFocusable(false);
        this.selectAllButton.setHorizontalTextPosition(4);
        this.selectAllButton.setMargin(new Insets(2, 2, 2, 2));
        this.selectAllButton.setMinimumSize(new Dimension(26, 24));
        this.selectAllButton.setVerticalTextPosition(3);
        this.toolBar.add(this.selectAllButton);
        this.duplicateButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/duplicate.gif")));
        this.duplicateButton.setFocusPainted(false);
        this.duplicateButton.setFocusable(false);
        this.duplicateButton.setHorizontalTextPosition(4);
        this.duplicateButton.setMargin(new Insets(2, 2, 2, 2));
        this.duplicateButton.setMinimumSize(new Dimension(26, 24));
        this.duplicateButton.setVerticalTextPosition(3);
        this.toolBar.add(this.duplicateButton);
        this.importButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/folder_page.png")));
        this.importButton.setFocusPainted(false);
        this.importButton.setFocusable(false);
        this.importButton.setHorizontalTextPosition(4);
        this.importButton.setMargin(new Insets(2, 2, 2, 2));
        this.importButton.setMinimumSize(new Dimension(26, 24));
        this.importButton.setVerticalTextPosition(3);
        this.toolBar.add(this.importButton);
        this.exportTransactionsButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/disk.png")));
        this.exportTransactionsButton.setFocusPainted(false);
        this.exportTransactionsButton.setFocusable(false);
        this.exportTransactionsButton.setHorizontalTextPosition(4);
        this.exportTransactionsButton.setMargin(new Insets(2, 2, 2, 2));
        this.exportTransactionsButton.setMinimumSize(new Dimension(26, 24));
        this.exportTransactionsButton.setVerticalTextPosition(3);
        this.toolBar.add(this.exportTransactionsButton);
        this.undoButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/arrow_undo.png")));
        this.undoButton.setFocusPainted(false);
        this.undoButton.setFocusable(false);
        this.undoButton.setHorizontalTextPosition(4);
        this.undoButton.setMargin(new Insets(2, 2, 2, 2));
        this.undoButton.setMinimumSize(new Dimension(26, 24));
        this.undoButton.setVerticalTextPosition(3);
        this.toolBar.add(this.undoButton);
        this.saveButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/save.gif")));
        this.saveButton.setFocusPainted(false);
        this.saveButton.setFocusable(false);
        this.saveButton.setHorizontalTextPosition(4);
        this.saveButton.setMargin(new Insets(2, 2, 2, 2));
        this.saveButton.setMinimumSize(new Dimension(26, 24));
        this.saveButton.setVerticalTextPosition(3);
        this.toolBar.add(this.saveButton);
        this.nilButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/page.png")));
        this.nilButton.setFocusPainted(false);
        this.nilButton.setFocusable(false);
        this.nilButton.setHorizontalTextPosition(4);
        this.nilButton.setMargin(new Insets(2, 2, 2, 2));
        this.nilButton.setMinimumSize(new Dimension(26, 24));
        this.nilButton.setVerticalTextPosition(3);
        this.toolBar.add(this.nilButton);
        this.goToMonthDecButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/page_gear.png")));
        this.goToMonthDecButton.setFocusPainted(false);
        this.goToMonthDecButton.setFocusable(false);
        this.goToMonthDecButton.setHorizontalTextPosition(4);
        this.goToMonthDecButton.setMargin(new Insets(2, 2, 2, 2));
        this.goToMonthDecButton.setMinimumSize(new Dimension(26, 24));
        this.goToMonthDecButton.setVerticalTextPosition(3);
        this.toolBar.add(this.goToMonthDecButton);
        add(this.toolBar, BorderLayout.PAGE_START);
    }

    /**
     * Table model over a list of TransactionViewDTO rows with 16 logical columns, some of which
     * can be hidden. getNumber turns a logical index into a view index and getActualNumber turns a
     * view index back into a logical one; every JTable call arrives with a view index and is
     * converted first.
     */
    @SuppressWarnings("serial")
    class TransactionsTableModel extends DefaultTableModel {
        // column numbers are constant, whatever columns are visible
        final int NUMBER_COLUMN = 0;
        final int COMMODITY_COLUMN = 1;
        final int VIN_NUMBER_COLUMN = 2;
        final int COUNTRY_DISPATCH_COLUMN = 3;
        final int COUNTRY_ORIGIN_COLUMN = 4;
        final int NATURE_COLUMN = 5;
        /**
         * Logical index 6, the only column that initVisibleColumns can hide.
         */
        static final int PROCEDURE_COLUMN = 6;
        final int TERMS_COLUMN = 7;
        final int MODE_TRANSPORT_COLUMN = 8;
        final int NATION_VEHICLE_COLUMN = 9;
        final int REGION_CONSUMPTION_COLUMN = 10;
        final int NET_MASS_COLUMN = 11;
        final int SUPPLE_UNIT_COLUMN = 12;
        final int VALUE_BGN_COLUMN = 13;
        final int STAT_VALUE_BGN_COLUMN = 14;
        final int SELECT_ROW = 15;

        /**
         * The header texts are fixed when the model is built, so they follow arrivalsMode as it
         * was at the last initTable.
         */
        String destCountry = (arrivalsMode) ? bundle.getString("trans.countrydisp") : bundle.getString("trans.countryarrival");
        String region = (arrivalsMode) ? bundle.getString("trans.regioncons") : bundle.getString("trans.regionorigin");

        private String[] columnNames = {
            bundle.getString("trans.number"),
            bundle.getString("trans.commodity"),
            bundle.getString("trans.vin.number"),
            destCountry,
            bundle.getString("trans.countryorig"),
            bundle.getString("trans.nature"),
            bundle.getString("trans.proc"),
            bundle.getString("trans.terms"),
            bundle.getString("trans.mode"),
            bundle.getString("trans.nationvehicle"),
            region,
            bundle.getString("trans.mass"),
            bundle.getString("trans.suppleunit"),
            bundle.getString("trans.valuebgn"),
            bundle.getString("trans.statvaluebgn"),
            bundle.getString("trans.select")};
        private List<TransactionViewDTO> transactions = new ArrayList<TransactionViewDTO>();
        boolean[] columnsVisible = new boolean[columnNames.length];

        /**
         * Flags are copied only when the lengths match; otherwise every column stays hidden and
         * the model has no columns.
         */
        public TransactionsTableModel(boolean[] visibleColumns) {
            if (visibleColumns.length == columnsVisible.length) {
                System.arraycopy(visibleColumns, 0, columnsVisible, 0, visibleColumns.length);
            }
        }

        /**
         * Counts the visible columns before the given logical one. For example, with column 6
         * hidden, logical 7 maps to view 6 and logical 3 stays 3.
         */
        protected int getNumber(int col) {
            int n = 0;
            for (int i = 0; i < col; i++) {
                if (columnsVisible[i]) {
                    n++;
                }
            }
            return n;
        }

        /**
         * Walks the flags until col plus one positions have been passed, and adds the hidden ones
         * met along the way. For example, with column 6 hidden, view 6 passes six visible columns
         * and then hidden column 6, giving 6 + 1 = 7.
         */
        protected int getActualNumber(int col) {
            int invisible = 0;
            int visible = 0;
            int i = 0;
            while (invisible + visible <= col) {
                if (columnsVisible[i++]) {
                    visible++;
                } else {
                    invisible++;
                }
            }
            return col + invisible;
        }

        public List<TransactionViewDTO> getTransactions() {
            return transactions;
        }

        /**
         * Keeps the given list as the model's storage, so later changes by callers show in the
         * table. Every row's numberInDeclaration is renumbered from 1.
         */
        public void setTransactions(List<TransactionViewDTO> transactions) {
            this.transactions = transactions;
            for (int i = 0; i < this.transactions.size(); i++) {
                this.transactions.get(i).setNumberInDeclaration(i + 1);
            }
            fireTableDataChanged();
        }

        /**
         * Besides refreshing the table, this marks the panel dirty, so every call disables export
         * until the next save.
         */
        public void dataChanged() {
            if (!transactions.isEmpty() && searchPanel != null) {
                searchPanel.enableButtons(true);
            } else if (searchPanel != null) {
                searchPanel.enableButtons(false);
            }
            fireTableDataChanged();
            setDirty(true);
        }

        /**
         * Boolean in the select column gives a checkbox renderer and editor, and the number and
         * value columns get Integer.
         */
        public Class getColumnClass(int col) {
            col = getActualNumber(col);
            Class result = String.class;
            if (col == NUMBER_COLUMN || col == STAT_VALUE_BGN_COLUMN || col == VALUE_BGN_COLUMN) {
                result = Integer.class;
            } else if (col == COMMODITY_COLUMN) {
                result = CommodityCodeDTO.class;
            } else if (col == VIN_NUMBER_COLUMN) {
                result = String.class;
            } else if (col == COUNTRY_DISPATCH_COLUMN || col == COUNTRY_ORIGIN_COLUMN || col == NATION_VEHICLE_COLUMN) {
                result = CountryDTO.class;
            } else if (col == PROCEDURE_COLUMN) {
                result = ProcedureDTO.class;
            } else if (col == NATURE_COLUMN) {
                result = NotANotBDTO.class;
            } else if (col == MODE_TRANSPORT_COLUMN) {
                result = TransportTypeDTO.class;
            } else if (col == REGION_CONSUMPTION_COLUMN) {
                result = RegionDTO.class;
            } else if (col == NET_MASS_COLUMN || col == SUPPLE_UNIT_COLUMN) {
                result = BigDecimal.class;
            } else if (col == TERMS_COLUMN) {
                result = DeliveryTermDTO.class;
            } else if (col == SELECT_ROW) {
                result = Boolean.class;
            }
            return result;
        }

        public String getColumnName(int col) {
            return columnNames[getActualNumber(col)];
        }

        public int getRowCount() {
            int result = 0;
            if (transactions != null) {
                result = transactions.size();
            }
            return result;
        }

        public int getColumnCount() {
            int n = 0;
            for (int i = 0; i < columnNames.length; i++) {
                if (columnsVisible[i]) {
                    n++;
                }
            }
            return n;
        }

        public Object getValueAt(int row, int col) {
            Object result = null;
            col = getActualNumber(col);
            // The displayed number is computed while rendering and stored on the row. Row 0 is 1,
            // a NEW_EDIT row repeats the number of the row above, and any other row adds one. For
            // example, EXISTS, OLD_EDIT, NEW_EDIT, NEW show as 1, 2, 2, 3.
            if (col == NUMBER_COLUMN) {
                // the edited copy keeps the number of the row it replaces
                if (row == 0) {
                    transactions.get(row).setNumber(1);
                } else if (transactions.get(row).isNewEditState()) {
                    transactions.get(row).setNumber(
                            transactions.get(row - 1).getNumber());
                } else {
                    transactions.get(row).setNumber(
                            transactions.get(row - 1).getNumber() + 1);
                }
                result = transactions.get(row).getNumber();
            } else if (col == COMMODITY_COLUMN) {
                result = transactions.get(row).getCommodityCode();
            } else if (col == VIN_NUMBER_COLUMN) {
                result = transactions.get(row).getVinNumber();
            } else if (col == COUNTRY_DISPATCH_COLUMN) {
                result = transactions.get(row).getCountryOfDispatch();
            } else if (col == COUNTRY_ORIGIN_COLUMN) {
                result = transactions.get(row).getCountryOfOrigin();
            } else if (col == NATURE_COLUMN) {
                result = transactions.get(row).getNature();
            } else if (col == PROCEDURE_COLUMN) {
                result = transactions.get(row).getProcedure();
            } else if (col == TERMS_COLUMN) {
                result = transactions.get(row).getTermsOfDelivery();
            } else if (col == MODE_TRANSPORT_COLUMN) {
                result = transactions.get(row).getModeOfTransport();
            } else if (col == NATION_VEHICLE_COLUMN) {
                result = transactions.get(row).getNationalityTransferVehicle();
            } else if (col == REGION_CONSUMPTION_COLUMN) {
                result = transactions.get(row).getRegionOfConsumption();
            } else if (col == NET_MASS_COLUMN) {
                result = transactions.get(row).getNetMass();
            } else if (col == SUPPLE_UNIT_COLUMN) {
                
                // With a value and a commodity with a code, the cell shows three decimals and the
                // unit, such as "12.500 (u)"; with a value but no commodity code, only the value
                // in brackets. Without a value, it shows the commodity's unit in brackets unless
                // the unit is empty or "-".
                CommodityCodeDTO commcode = transactions.get(row).getCommodityCode();
                if (transactions.get(row).getSuppleUnit() != null) {
                    if (commcode != null && !commcode.getCode().equals(""))
                    {
                        
                        String supplUnit = df.format(Double.valueOf(transactions.get(row).getSuppleUnit().toString()));
                        result = supplUnit + " (" + commcode.getSupplementaryUnit() + ")";
                    }
                    else {
                        result = "(" + transactions.get(row).getSuppleUnit() + ")";
                    }
                } else {
                    
                    if (commcode != null && commcode.getCode() != null && !commcode.getCode().equals("")) {
                        if (!commcode.getSupplementaryUnit().equals("") && !commcode.getSupplementaryUnit().equals("-")) {
                            result = "(" + commcode.getSupplementaryUnit() + ")";
                        } else {
                            result = "";
                        }
                    } else {
                        result = "";
                    }
                }
            } else if (col == VALUE_BGN_COLUMN) {
                result = transactions.get(row).getValueBGN();
            } else if (col == STAT_VALUE_BGN_COLUMN) {
                result = transactions.get(row).getStatValueBGN();
            } else if (col == SELECT_ROW) {
                result = transactions.get(row).isRowSelect();
            }
            return result;
        }

        public boolean addRestOnEditing(int rowNum) {
            boolean result = false;
            return result;
        }

        /**
         * The number column is never editable and the select checkbox always is. Other cells can
         * be edited only in the selected row and only when it is NEW or NEW_EDIT, so an EXISTS row
         * must go through doEdit to get an editable copy.
         */
        public boolean isCellEditable(int row, int col) {
            col = getActualNumber(col);
            boolean result = false;
            if (col != NUMBER_COLUMN) {
                if (row == table.getSelectedRow() && (model.getTransactions().get(row).isNewEditState() || model.getTransactions().get(row).isNewState())) {
                    result = true;
                } else {
                    result = false;
                }
                if (col == SELECT_ROW) {
                    result = true;
                }
            }
            return result;
        }
        /**
         * Set by the right-click select-all handler; while it is true, the SELECT_ROW branch of
         * setValueAt is skipped.
         */
        private boolean allSelect = false;

        /**
         * valueExists records whether the cell really changed and only then marks the panel dirty.
         * The comparisons are by reference, so a freshly parsed number always counts as a change.
         */
        public void setValueAt(Object value, int row, int col) {
            
            
            col = getActualNumber(col);
            // when there are several editors they terminate the edit and set 
            // value for a not existent row
            if (transactions.size() <= row) {
                return;
            }
            boolean valueExists = false;
            if (col == COMMODITY_COLUMN) {
               
                if (value != null && (CommodityCodeDTO) value != transactions.get(row).getCommodityCode() || value == null && transactions.get(row).getCommodityCode() != null) {
                    valueExists = true;
                }
                // A commodity with an empty code or an empty unit clears the supplementary unit,
                // and clearing the commodity clears both. setUnit refreshes the status bar text.
                if (value != null) {
                    CommodityCodeDTO code = (CommodityCodeDTO) value;
                    transactions.get(row).setCommodityCode(code);
                    setUnit();
                    if (code.getCode().equals("")
                            || code.getSupplementaryUnit().equals("")) {
                        transactions.get(row).setSuppleUnit(null);
                    }
                } else {
                    transactions.get(row).setCommodityCode(null);
                    transactions.get(row).setSuppleUnit(null);
                    setUnit();
                }
            } else if (col == VIN_NUMBER_COLUMN) {
                if (value != null && (String) value != transactions.get(row).getVinNumber() || value == null && transactions.get(row).getVinNumber() != null) {
                    valueExists = true;
                }
                transactions.get(row).setVinNumber((String) value);
                
            } else if (col == COUNTRY_DISPATCH_COLUMN) {
                if (value != null && (CountryDTO) value != transactions.get(row).getCountryOfDispatch() || value == null && transactions.get(row).getCountryOfDispatch() != null) {
                    valueExists = true;
                }
                // The blank first combo entry has a null code and is stored as null, so
                // validateInput reports the country as missing.
                if (value != null && ((CountryDTO) value).getCode() == null) {
                    transactions.get(row).setCountryOfDispatch(null);
                } else {
                    transactions.get(row).setCountryOfDispatch((CountryDTO) value);
                }
            } else if (col == COUNTRY_ORIGIN_COLUMN) 
            {
                if (value != null && (CountryDTO) value != transactions.get(row).getCountryOfOrigin() || value == null && transactions.get(row).getCountryOfOrigin() != null) {
                    valueExists = true;
                }
                if (value != null && ((CountryDTO) value).getCode() == null) {
                    transactions.get(row).setCountryOfOrigin(null);
                } else {
                    transactions.get(row).setCountryOfOrigin((CountryDTO) value);
                }
            } else if (col == NATURE_COLUMN) {
                if (value != null && (NotANotBDTO) value != transactions.get(row).getNature() || value == null && transactions.get(row).getNature() != null) {
                    valueExists = true;
                }
                transactions.get(row).setNature((NotANotBDTO) value);
            } else if (col == PROCEDURE_COLUMN) {
                if (value != null && (ProcedureDTO) value != transactions.get(row).getProcedure() || value == null && transactions.get(row).getProcedure() != null) {
                    valueExists = true;
                }
                transactions.get(row).setProcedure((ProcedureDTO) value);
            } else if (col == TERMS_COLUMN) {
                if (value != null && value != transactions.get(row).getTermsOfDelivery() || value == null && transactions.get(row).getTermsOfDelivery() != null) {
                    valueExists = true;
                }
                transactions.get(row).setTermsOfDelivery((DeliveryTermDTO) value);
            } else if (col == MODE_TRANSPORT_COLUMN) {
                if (value != null && (TransportTypeDTO) value != transactions.get(row).getModeOfTransport() || value == null && transactions.get(row).getModeOfTransport() != null) {
                    valueExists = true;
                }
                transactions.get(row).setModeOfTransport((TransportTypeDTO) value);
            } else if (col == NATION_VEHICLE_COLUMN) {
                if (value != null && (CountryDTO) value != transactions.get(row).getNationalityTransferVehicle() || value == null && transactions.get(row).getNationalityTransferVehicle() == null) {
                    valueExists = true;
                }
                if (value != null && ((CountryDTO) value).getCode() == null) {
                    transactions.get(row).setNationalityTransferVehicle(null);
                } else {
                    transactions.get(row).setNationalityTransferVehicle((CountryDTO) value);
                }
            } else if (col == REGION_CONSUMPTION_COLUMN) {
                if (value != null && (RegionDTO) value != transactions.get(row).getRegionOfConsumption() || value == null && transactions.get(row).getRegionOfConsumption() != null) {
                    valueExists = true;
                }
                transactions.get(row).setRegionOfConsumption((RegionDTO) value);
                
            } else if (col == NET_MASS_COLUMN) {
                // The editor delivers text, which parseDecimalValue rounds to three decimals.
                if (value != null && parseDecimalValue((String) value) != transactions.get(row).getNetMass() || value == null && transactions.get(row).getNetMass() != null) {
                    valueExists = true;
                }
                transactions.get(row).setNetMass(parseDecimalValue((String) value));
            } else if (col == SUPPLE_UNIT_COLUMN) {
                if (value != null && parseDecimalValue((String) value) != transactions.get(row).getSuppleUnit() || value == null && transactions.get(row).getSuppleUnit() != null) {
                    valueExists = true;
                }
                transactions.get(row).setSuppleUnit(parseDecimalValue((String) value));
               transactions.get(row).getSuppleUnit();
            } else if (col == VALUE_BGN_COLUMN) {
                if (value != null && parseIntegerValue((String) value) != transactions.get(row).getValueBGN() || value == null && transactions.get(row).getValueBGN() != null) {
                    valueExists = true;
                }
                // Pushes the new total at once, so the total shown by the listener updates while
                // cells are being edited.
                transactions.get(row).setValueBGN(parseIntegerValue((String) value));
                notifyCalculatedTotalValue();
            } else if (col == STAT_VALUE_BGN_COLUMN) {
                if (value != null && parseIntegerValue((String) value) != transactions.get(row).getStatValueBGN() || value == null && transactions.get(row).getStatValueBGN() == null) {
                    valueExists = true;
                }
                transactions.get(row).setStatValueBGN(parseIntegerValue((String) value));
                notifyCalculatedTotalStatValue();
            } else if (col == SELECT_ROW && allSelect == false) {
                transactions.get(row).setRowSelect((Boolean) value);
                checkSelections();
                transactions.get(row).setSelectedRow(table.getSelectedRow());
                addSelectedRows();
                valueExists = true;
                allSelect = false;
            }
            fireTableCellUpdated(row, col);
            if (valueExists) {
                dataChanged();
            }
            // Setting the value reselects the edited row, so the selection survives the table
            // refresh.
            if (value != null) {
                table.setRowSelectionInterval(row, row);
            }
            // a right click toggles the selection of all rows
            table.removeMouseListener(selectAllMouseListener);
            selectAllMouseListener = new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent mvt) {
                    if (mvt.getButton() == MouseEvent.BUTTON3 && mvt.isConsumed() == false) {
                        int selectedRows = transactions.size();
                        for (int i = 0; i < selectedRows; i++) {
                            if (transactions.get(i).isRowSelect()) {
                                transactions.get(i).setRowSelect(false);
                                checkSelections();
                                transactions.get(i).setSelectedRow(i);
                                addSelectedRows();
                            } else {
                                transactions.get(i).setRowSelect(true);
                                checkSelections();
                                transactions.get(i).setSelectedRow(i);
                                addSelectedRows();
                            }
                            allSelect = true;
                            fireTableCellUpdated(i, SELECT_ROW);
                            dataChanged();
                        }
                    } else {
                        allSelect = false;
                    }
                }
            };
            table.addMouseListener(selectAllMouseListener);
        }

        boolean isInDispatchMode() {
            return !getIsArrivalsMode();
        }
    }

    /**
     * Flips each row's checkbox instead of setting them all. For example, [checked, unchecked]
     * becomes [unchecked, checked]. Each row records its own index, so res ends with the indexes
     * of the rows now checked.
     */
    private void selectAllAction() {
        List<TransactionViewDTO> transactions = model.getTransactions();
        int selectedRows = transactions.size();
        for (int i = 0; i < selectedRows; i++) {
            if (transactions.get(i).isRowSelect()) {
                transactions.get(i).setRowSelect(false);
                checkSelections();
                transactions.get(i).setSelectedRow(i);
                addSelectedRows();
            } else {
                transactions.get(i).setRowSelect(true);
                checkSelections();
                transactions.get(i).setSelectedRow(i);
                addSelectedRows();
            }
            model.fireTableCellUpdated(i, model.SELECT_ROW);
            model.dataChanged();
        }
    }
    /**
     * Indexes of the checkbox-marked rows, in list order, built by addSelectedRows; doDelete
     * processes them and then sets this back to null.
     */
    private int[] res = null;

    private MouseAdapter selectAllMouseListener;

    private void checkSelections() {
        boolean found = false;
        for (int i = 0; i < model.getTransactions().size(); i++) {
            if (model.getTransactions().get(i).isRowSelect()) {
                found = true;
                break;
            }
        }
    }

    /**
     * Collects the recorded index of every checked row into res and enables delete when at least
     * one row is checked; with none checked, delete is disabled and res is null.
     */
    private void addSelectedRows() {
        ArrayList<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < model.getTransactions().size(); i++) {
            if (model.getTransactions().get(i).isRowSelect()) {
                rows.add(model.getTransactions().get(i).getSelectedRow());
            }
            if (rows.size() != 0) {
                res = new int[rows.size()];
                for (int k = 0; k < rows.size(); k++) {
                    res[k] = rows.get(k);
                }
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
                res = null;
            }
        }
    }

    /**
     * Parses with the default locale's integer format, which reads from the start of the text, so
     * "250" gives 250 and "25x" gives 25. Text that cannot be parsed gives null, which
     * validateInput reports as a missing BGN value.
     */
    private Integer parseIntegerValue(String value) {
        Integer result = null;
        int v = 0;
        boolean error = false;
        try {
            v = DecimalFormat.getIntegerInstance().parse(value).intValue();
        } catch (ParseException ex) {
            error = true;
        } catch (ClassCastException ex) {
            error = true;
        }
        if (error == false) {
            result = new Integer(v);
        }
        return result;
    }

    /**
     * Null or empty text gives null. Spaces are removed and the number is rounded through df to
     * three decimals. For example, "1 234.5" becomes "1234.5", then "1234.500", and finally a
     * BigDecimal with scale 3.
     */
    private BigDecimal parseDecimalValue(String value) {
        BigDecimal result = null;
        if (value != null && value.length() > 0) {
            value = value.replace(" ", "");
            value = df.format(Double.valueOf(value));
            result = new BigDecimal(value);
        }
        return result;
    }
    /**
     * The toolbar buttons, table and scroll pane are created in initComponents; every other init
     * step depends on them.
     */
    private JButton deleteButton;
    private JButton duplicateButton;
    private JButton editButton;
    private JButton exportTransactionsButton;
    private JButton goToMonthDecButton;
    private JButton importButton;
    private JButton newButton;
    private JButton nilButton;
    private JButton saveButton;
    private JScrollPane scrollPane;
    private JTable table;
    private JToolBar toolBar;
    private JButton undoButton;
    private JButton selectAllButton;
}
