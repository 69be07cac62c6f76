/*
 * Shows a table of declaration results and drives actions on the selected row: viewing, generating
 * regular or corrective declarations, exporting its transactions to XML, printing, and exporting a
 * ledger envelope for every row ticked in the ledger column. initData fills the shared
 * ResultTableModel by looking up each declaration id through the parent's mediator actions.
 * valueChanged then enables the toolbar buttons from the settled single selection. Button clicks
 * reach actionPerformed, which dispatches by action command to the do* methods; these all read the
 * currently selected row. The ledger export assembles a JDOM document from the build*XML helpers,
 * and getRefPeriods and the selected* getters expose state gathered from the tip text and the
 * selection.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.PrintDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationSummaryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.util.TransactionXMLTool;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingworker.SwingWorker;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Listens both to its own toolbar buttons and to the table's selection model; the constructor
 * wires both through initActions and initTable.
 */
public class ViewDeclarationPanel extends JPanel implements ActionListener, ListSelectionListener {
	
	/**
	 * Localized texts taken from the parent frame's mediator. This must be set before initTable
	 * runs, because ResultTableModel reads its column titles from it when constructed.
	 */
	private ResourceBundle bundle;
    private MainFrame parent;
    private ResultTableModel model;
    /**
     * True when the last initData call received the flow "ARRIVAL". doView uses it to choose the
     * arrival or the dispatch layout of the dialog.
     */
    private boolean arrivalsMode;    
    private JXHeaderPanel infoHeader;
    /**
     * Formats the reference period in the table's period column as month and two-digit year.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());    
    private static final String VIEW_ACTION = "VIEW_ACTION";
    private static final String REGULAR_ACTION = "REGULAR_ACTION";
    private static final String CORRECT_ACTION = "CORRECT_ACTION";
    private static final String EXPORT_ACTION = "EXPORT_ACTION";
    private static final String LEDGER_ACTION = "LEDGER_ACTION";
    private static final String PRINT_ACTION = "PRINT_ACTION";    
    /**
     * Month and four-digit year with no separator, used as one segment of suggested export file
     * names.
     */
    private SimpleDateFormat fileNameFormatter = new SimpleDateFormat("MMyyyy", Locale.getDefault());
    /**
     * Formats the referencePeriod text of each ledger Declaration element.
     */
    private SimpleDateFormat exportRefFormatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	/**
	 * Creation date and time written into the DateTime element by buildTimeXML.
	 */
	private SimpleDateFormat exportCreationDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private SimpleDateFormat exportCreationTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	/**
	 * Instant of the most recent buildTimeXML call; each call overwrites it.
	 */
	private Date date;
    private AbstractAction goToDeclAction;
    private AbstractAction createNilDeclarationAction;
    private AbstractAction goToExportAction;
    /**
     * Reference periods parsed from the tip text by initData, two per recognised tip; callers read
     * them through getRefPeriods.
     */
    private List<Date> selectedRefPeriods;
    /**
     * Flows appended by doCalculations, one per call while the envelope button is enabled. Nothing
     * in this class clears the list.
     */
    private List<String> selectedFlows;    
    /**
     * ISO id of the operator the selected declaration was created for, as read by doCalculations;
     * it stays 0 until the first run.
     */
    private int selectedOperator;
    /**
     * Id of the row that was selected when doCalculations last ran with the envelope button
     * enabled.
     */
    private int selectedDeclarationId;
    
    private JPanel basePanel;
    private JButton correctButton;
    private JButton exportButton;
    private JButton goToExportEnvelopeButton;
    private JButton ledgerButton;
    private JButton printButton;
    private JButton regularButton;
    private JScrollPane scrollPane;
    private JTable table;
    private JToolBar toolBar;
    private JPanel topPanel;
    private JButton viewButton;
	
	/**
	 * A non-null exportEnvelopeAction becomes the envelope button's listener in place of this
	 * panel; otherwise initActions falls back to this panel.
	 */
	public ViewDeclarationPanel(MainFrame parent, AbstractAction goToDeclAction, AbstractAction createNilDeclarationAction, AbstractAction exportEnvelopeAction) {
		this.goToDeclAction = goToDeclAction;		
		this.createNilDeclarationAction = createNilDeclarationAction;
		this.goToExportAction = exportEnvelopeAction;
		this.parent = parent;
        // The bundle is read before initTable because the table model's column names come from it.
        this.bundle = parent.getMediator().getBundle();        
        this.selectedRefPeriods = new ArrayList<Date>();
        this.selectedFlows = new ArrayList<String>();
        this.selectedOperator = 0; 
        this.selectedDeclarationId = 0;
		// Order matters here. initComponents creates the widgets that initTable, initText and
		// initActions configure. initHeader adds the header at NORTH, while initComponents has
		// already placed basePanel at CENTER.
		initComponents();
        initTable();
        initHeader();
        initText();
        initActions();
	}
	
	/**
	 * Recomputes which toolbar buttons are enabled from the selected row. With no row selected,
	 * the six selection-bound buttons are disabled. The ledger button is left alone here because
	 * checkSelections governs it.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {              
        // Skips the intermediate events fired while a selection is still changing, so the flags
        // are worked out once per settled change.
        if (!e.getValueIsAdjusting()) {
            int selectedIndex = table.getSelectedRow();
            boolean state = (selectedIndex > -1);
            viewButton.setEnabled(state);
            correctButton.setEnabled(state);
            regularButton.setEnabled(state);
            exportButton.setEnabled(state);
            printButton.setEnabled(state);
            goToExportEnvelopeButton.setEnabled(state);          
            
            // The net result is as follows. With a null received status, regular is enabled unless
            // the row has a corrective, and correct is enabled only for a corrective without
            // insres. With status "A", correct is on and regular is off. With any other status, a
            // row with a corrective gets correct on and regular off; otherwise correct is off and
            // regular is on.
            if (state == true) {
            	DeclarationResultDTO dto = model.getResults().get(selectedIndex);
            	if ((dto.isWithRegular() && dto.isWithInsres() 
            			&& dto.getStatusReceived() != null && dto.getStatusReceived().equals("A")) || dto.isWithCorrective()) {
            		regularButton.setEnabled(false);
            	}
            	// Corrective starts disabled; the checks below turn it back on only in the cases
            	// they name.
            	correctButton.setEnabled(false);
            	
            	if (dto.getStatusReceived() != null) {            	
	            	if (dto.isWithCorrective() || dto.getStatusReceived().equals("A")) {
	            		correctButton.setEnabled(true);
	            		regularButton.setEnabled(false);
	            	}
	            	if (!dto.isWithCorrective() && !dto.getStatusReceived().equals("A")) {
	            		correctButton.setEnabled(false);
	            		regularButton.setEnabled(true);
	            	}
            	}
            	
            	// This check runs last so that a corrective without insres re-enables correct even
            	// when the received status is null.
            	if (dto.isWithCorrective() && !dto.isWithInsres()) {
            		correctButton.setEnabled(true);
            	}
            }
        }        
	}
	
	/**
	 * Only dialogs opened by later doView calls receive the new action; a dialog already open
	 * keeps the reference it was given.
	 */
	public void setGoToDeclAction(AbstractAction action) {
		this.goToDeclAction = action;
	}
	
	public void setCreateNilDeclaration(AbstractAction action) {
		this.createNilDeclarationAction = action;
	}
	
	/**
	 * Decides whether a regular or corrective may be generated for the row. When a regular exists
	 * without insres, the user is asked, and on Yes the existing regular is deleted before
	 * returning true. A row with no regular always passes. A row with both regular and insres
	 * passes whenever its received status is set, whatever the value. The only remaining case,
	 * regular and insres with a null status, returns false.
	 */
	private boolean askToProceed(DeclarationResultDTO result) {
		boolean proceed = false;
		
		if (result.isWithRegular() && !result.isWithInsres()) {
			String question = bundle.getString("viewdeclare.askregular");
	       	int answer = JOptionPane.showConfirmDialog(parent,
	                    question,
	                    bundle.getString("common.question"),
	                    JOptionPane.YES_NO_OPTION);
	       	// 0 is JOptionPane.YES_OPTION. Answering No or closing the dialog leaves proceed false
	       	// and deletes nothing.
	       	if (answer == 0) {
	       		// The deletion uses the row's regular id, not the row's own id.
	       		parent.getMediator().getDeleteDeclarationAction().execute(result.getRegularId());
	       		proceed = true;
	       	}
		} else if (result.isWithRegular() && result.isWithInsres()
				&& result.getStatusReceived() != null && !result.getStatusReceived().equals("A")) {
			proceed = true;
		} else if (!result.isWithRegular()) {
			proceed = true;
		} else if (result.isWithRegular() && result.isWithInsres()
				&& result.getStatusReceived() != null && result.getStatusReceived().equals("A")) {
			proceed = true;
		}
		
		return proceed;
	}

	/**
	 * Dispatches on the commands set in initActions. When no export action was supplied, the
	 * envelope button has no command of its own, so Swing reports its label text instead. That
	 * text matches none of these branches, so the click does nothing here.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
        String act = e.getActionCommand();
        if (act.equals(VIEW_ACTION)) {
            doView();
        } else if (act.equals(CORRECT_ACTION)) {
            doCorrect();
        } else if (act.equals(REGULAR_ACTION)) {
            doRegular();
        } else if (act.equals(EXPORT_ACTION)) {
            doExport();            
        } else if (act.equals(LEDGER_ACTION)) {
            doExportLedger();
        } else if (act.equals(PRINT_ACTION)) {
            doPrint();
        }
	}
	
	/**
	 * Busy state is set on the event thread and cleared in done. SwingWorker runs done back on the
	 * event thread after the background work ends, including when it throws.
	 */
	private void doPrint() {        
        JXStatusPanel.setBusyState(true);
        final DeclarationResultDTO printRow = model.getResults().get(table.getSelectedRow());
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            public Void doInBackground() {
            	PrintDAO printDAO = new PrintDAO();
            	// Report type passed to runReport is 9 for the ARRIVAL flow and 10 for any other
            	// flow.
            	int type = 0;
            	if (printRow.getFlow().equals("ARRIVAL")) {
            		type = Constants.LEDGER_ARRIVAL_REPORT;
            	} else {
            		type = Constants.LEDGER_DISPATCH_REPORT;
            	}
            	// the year is the sixth token of Date.toString()
				int year = Integer.parseInt(printRow.getRefPeriod().toString().split(" ")[5]);
		   		// The id, type and year are all read from the row that was selected when printing
		   		// started.
		   		printDAO.runReport(printRow.getId(), type, year);
                return null;
            }
            
            @Override
            public void done() {
                JXStatusPanel.setBusyState(false);
                try {
                    get();
                } catch (Exception e) {
                    Logger.getLogger(ViewDeclarationPanel.class.getName()).log(Level.SEVERE, e.getMessage());
                    JOptionPane.showMessageDialog(ViewDeclarationPanel.this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute(); 
	}
	
	/**
	 * Returns a copy of input with every occurrence of c turned into '-' and every other character
	 * kept. For example, a"b" with c set to '"' gives a-b-. An empty input yields an empty string.
	 */
	private String replaceCharacters(String input, char c) {
		StringBuffer result = new StringBuffer();
		for (int i=0; i<input.length(); i++) {
			if (input.charAt(i) != c) {
				result.append(input.charAt(i));
			}
			else {
				result.append('-');
			}
		}
		return result.toString();
	}
	
	/**
	 * Builds the suggested path current/bulstat_company_MMyyyy_flow_type.xml from the selected
	 * row, so a row must be selected. company is the operator text after its last '-', with double
	 * quotes replaced by '-'. When the operator has no '-', lastIndexOf gives -1 and the whole
	 * text is used. A space that followed the hyphen stays at the start of company.
	 */
	private String getDefaultExportFileName(String current, String type) {
		return getDefaultExportFileName(current, type, model.getResults().get(table.getSelectedRow()));
	}

	private String getDefaultExportFileName(String current, String type, DeclarationResultDTO dto) {
    	StringBuffer buffer = new StringBuffer(current);
    	buffer.append(File.separator);    	
    	buffer.append(dto.getBulstat());
    	buffer.append("_");
    	int index = dto.getOperator().lastIndexOf("-");    	
		String company = replaceCharacters(dto.getOperator().substring(index+1), '"');    	
    	buffer.append(company);
    	buffer.append("_");
    	buffer.append(fileNameFormatter.format(dto.getRefPeriod()));
    	buffer.append("_");
    	buffer.append(dto.getFlow());
    	buffer.append("_");
    	buffer.append(type);
    	buffer.append(".xml");
    	return buffer.toString();
    }
	
	/**
	 * Asks for a target file, starting in the directory from the "env.path" setting with a
	 * suggested name, then writes the selected row's transactions as an INTRANS document.
	 * Cancelling the chooser returns without writing anything.
	 */
	private void doExport() {
		boolean error = false;
		JFileChooser fc = new JFileChooser();
		String envPath = ViewDeclarationPanel.this.parent.getMediator().getSettings().getString("env.path");
		fc.setCurrentDirectory(new File(envPath));
		fc.setSelectedFile(new File(getDefaultExportFileName((fc.getCurrentDirectory()).toString(), "TRANS")));
    	int result = fc.showSaveDialog(this);
    	if(result != JFileChooser.APPROVE_OPTION) {
    	    return;
    	}

    	File dir = fc.getCurrentDirectory();
    	// Only the plain file name, with .xml appended when missing, is compared with the
    	// entries of the chosen directory. The overwrite question therefore appears only when an
    	// entry of exactly that name exists there.
    	File[] allFiles = dir.listFiles();
    	String newFileName = fc.getSelectedFile().getName();
    	if (!newFileName.toLowerCase().endsWith(".xml")) {
    		newFileName = newFileName + ".xml";
    	}
    	boolean fileNameExists = false;
    	for (int i=0; i<allFiles.length; i++) {
    		String dirFileName= allFiles[i].getName();
    		if (dirFileName.equals(newFileName)) {
    	    	fileNameExists = true;
    	    	break;
    		}
    	}
    	// JOptionPane.YES_NO_OPTION and YES_OPTION are both 0. When no clash is found, answer
    	// already means yes and the write goes ahead without asking.
    	int answer = JOptionPane.YES_NO_OPTION;
    	if(fileNameExists) {
    	   	answer = JOptionPane.showConfirmDialog(null,
    	    		bundle.getString("viewdeclare.invalid.filename"),
    				bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
    	}
    	
    	if (answer == 0) {
	    	JXStatusPanel.setBusyState(true);
	    	File file = fc.getSelectedFile();
	    	// The document is built before the file is opened, so the transaction lookup runs even
	    	// if opening the file later fails.
	    	Document doc = buildExportXML();
	    	FileOutputStream fos = null;
	    	try {
	    		String fullPath = file.getCanonicalPath();
	    		// Appends .xml only when it is missing, compared case-insensitively. So "report"
	    		// becomes "report.xml", while a name already ending in .XML is kept as it is.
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
	    		if (fos != null) {
			    	try {
			    		fos.close();
			    	} catch (IOException e) {
			    		error = true;
			    		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
			    	}
	    		}
	    	}
	    	// The busy state is cleared before any message dialog opens, so the status panel is
	    	// not left busy while the modal message waits.
	    	JXStatusPanel.setBusyState(false);
	    	if (!error) {
	    		JXStatusPanel.notifyMessage(bundle.getString("viewdeclare.exportok"));
	    		JOptionPane.showMessageDialog(null, bundle.getString("viewdeclare.exportok"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
	    	} else {
	    		JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
	    	}
    	}	
	}
	
	/**
	 * Enables the ledger button when at least one row is ticked for ledger export and disables it
	 * when none is. setValueAt calls this after every tick change.
	 */
	private void checkSelections() {
		boolean found = false;
		for (int i = 0; i < model.getResults().size(); i++) {
			if (model.getResults().get(i).isLedgerExport()) {
				found = true;
				break;
			}
		}
		ledgerButton.setEnabled(found);
	}
	
	/**
	 * With no selection, the result is an empty INTRANS root. Otherwise each transaction of the
	 * selected declaration becomes a child built by TransactionXMLTool, numbered from 1 in list
	 * order. If the transaction lookup fails, the root stays empty.
	 */
	private Document buildExportXML() {
		Element root = new Element("INTRANS");
		if (table.getSelectedRow() > -1) {
			DeclarationResultDTO dto = model.getResults().get(table.getSelectedRow());
			ModelEvent event = parent.getMediator().getFindTransactionsForDeclarationAction().execute(dto.getId());
			if (event.isSuccess()) {
				List<TransactionViewDTO> trans = (List<TransactionViewDTO>)event.getData();
				for (int j = 0; j < trans.size(); j++) {
					root.addContent(TransactionXMLTool.build(trans.get(j), j + 1, "INTRANS"));
				}
			}
		}
		return new Document(root);
	}	
	
	/**
	 * Returns the operator id found for the bulstat and type, or null when the lookup reports
	 * failure.
	 */
	private Integer getOperatorIdForBulstat(String bulstat, String type) {
		Integer result = null;
		ModelEvent event = parent.getMediator().getFindOperatorIdForBulstatAction().execute(bulstat, type);
		if (event.isSuccess()) {			
			result = (Integer)event.getData();
		}
		return result;
	}
	
	/**
	 * Requires a selected row. Loads the full declaration by the row's id and shows it in a
	 * ViewDeclarationDialog, in the layout matching the flow of the last initData call. If the
	 * lookup fails, nothing is shown.
	 */
	private void doView() {
        int selected = table.getSelectedRow();
        Integer id = model.getResults().get(selected).getId();
        ModelEvent event = parent.getMediator().getFindDeclarationAction().execute(id);
        if (event.isSuccess()) {
            DeclarationDTO declaration = (DeclarationDTO) event.getData();
            ViewDeclarationDialog dialog = new ViewDeclarationDialog(parent, false, this.goToDeclAction, createNilDeclarationAction);
            if (arrivalsMode) {
                dialog.displayArrivalMode(declaration);
            } else {
                dialog.displayDispatchMode(declaration);
            }
        }
	}
	
	/**
	 * Generation is attempted only when askToProceed allows it. After success the row is marked as
	 * having a regular. The buttons are not recomputed until valueChanged runs on the next
	 * selection change.
	 */
	private void doCorrect() {
		if (askToProceed(model.getResults().get(table.getSelectedRow()))) {
			Integer id = model.getResults().get(table.getSelectedRow()).getId();
	        ModelEvent event = parent.getMediator().getGenerateCorrectiveAction().execute(id);
	        if (event.isSuccess()) {
	    	    JXStatusPanel.notifyMessage(bundle.getString("viewdeclare.genok"));
	    	    JOptionPane.showMessageDialog(null, bundle.getString("viewdeclare.genok"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
	    	    model.getResults().get(table.getSelectedRow()).setWithRegular(true);
	    	} else {
	    		JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
	    	}
		}
	}
	
	/**
	 * Same sequence as doCorrect, but calls the regular generation action; on success it sets the
	 * same withRegular flag on the row.
	 */
	private void doRegular() {
		if (askToProceed(model.getResults().get(table.getSelectedRow()))) {
			Integer id = model.getResults().get(table.getSelectedRow()).getId();
	        ModelEvent event = parent.getMediator().getGenerateRegularAction().execute(id);
	        if (event.isSuccess()) {
	    	    JXStatusPanel.notifyMessage(bundle.getString("viewdeclare.genok"));
	    	    JOptionPane.showMessageDialog(null, bundle.getString("viewdeclare.genok"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
	    	    model.getResults().get(table.getSelectedRow()).setWithRegular(true);
	    	} else {
	    		JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
	    	}
		}
	}
	
	/**
	 * Triggers generation by name. "REGULAR" maps to doRegular and "CORRECTIVE" to doCorrect; any
	 * other value does nothing. Either path needs a selected row.
	 */
	public void generateDeclarationByFunc(String func) {
		if (func.equals("REGULAR")) {
			doRegular();
		}
		if (func.equals("CORRECTIVE")) {
			doCorrect();
		}
	}
	
    /**
     * Gives each button its command and routes it to this panel. The envelope button is the
     * exception: it gets no command, and it is wired to the outside export action when one was
     * supplied.
     */
    private void initActions() {
        viewButton.setActionCommand(VIEW_ACTION);
        viewButton.addActionListener(this);        
        correctButton.setActionCommand(CORRECT_ACTION);
        correctButton.addActionListener(this);
        regularButton.setActionCommand(REGULAR_ACTION);
        regularButton.addActionListener(this);        
        exportButton.setActionCommand(EXPORT_ACTION);
        exportButton.addActionListener(this);
        ledgerButton.setActionCommand(LEDGER_ACTION);
        ledgerButton.addActionListener(this);
        printButton.setActionCommand(PRINT_ACTION);
        printButton.addActionListener(this);
        if (this.goToExportAction == null) {
        	goToExportEnvelopeButton.addActionListener(this);
        } else {
        	goToExportEnvelopeButton.addActionListener(this.goToExportAction);
        }        
    }

    /**
     * Each button uses the same bundle text for its label and its tooltip.
     */
    private void initText() {
        viewButton.setToolTipText(bundle.getString("viewdeclare.view"));
        viewButton.setText(bundle.getString("viewdeclare.view"));        
        regularButton.setToolTipText(bundle.getString("viewdeclare.regular"));
        regularButton.setText(bundle.getString("viewdeclare.regular"));
        correctButton.setToolTipText(bundle.getString("viewdeclare.correct"));
        correctButton.setText(bundle.getString("viewdeclare.correct"));        
        exportButton.setToolTipText(bundle.getString("viewdeclare.export"));
        exportButton.setText(bundle.getString("viewdeclare.export"));
        ledgerButton.setToolTipText(bundle.getString("viewdeclare.ledger"));
        ledgerButton.setText(bundle.getString("viewdeclare.ledger"));
        printButton.setToolTipText(bundle.getString("viewdeclare.print"));
        printButton.setText(bundle.getString("viewdeclare.print"));        
		goToExportEnvelopeButton.setToolTipText(bundle.getString("envelope.gocreate"));
		goToExportEnvelopeButton.setText(bundle.getString("envelope.gocreate"));
    }
    
    public JButton getGoToExportEnvelopeButton() {
    	return goToExportEnvelopeButton;
    }

    private void initHeader() {
        infoHeader = new JXHeaderPanel();
        add(infoHeader, BorderLayout.NORTH);
    }
    
    /**
     * Single selection keeps valueChanged and every do* method working on one row index from
     * getSelectedRow.
     */
    private void initTable() {
        model = new ResultTableModel();
        table.setModel(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Resets the panel for a new set of summaries. It sets the header title and tip, parses
     * reference periods from the tip, clears the table, disables every button, and reloads one
     * result row per declaration id.
     */
    void initData(List<DeclarationSummaryDTO> data, String flow, String tip) {
        infoHeader.setTip(tip);
        // Any flow other than "ARRIVAL" is treated as dispatch, both for arrivalsMode and for the
        // header title.
        if (flow.equals("ARRIVAL")) {
            arrivalsMode = true;
            infoHeader.setTitle(bundle.getString("viewdeclare.arrival.header"));
        } else {
            arrivalsMode = false;
            infoHeader.setTitle(bundle.getString("viewdeclare.dispatch.header"));
        }
        
        // reference periods are read from fixed positions of the tip text
        if (tip != null) {
        	// A tip longer than 41 characters is read as holding two periods in MM/yy form, at
        	// characters 28 to 32 and 36 to 40. The first gets "/01" and the second the last day
        	// of its month appended, so both parse with the MM/yy/dd pattern.
        	if (tip.length() > 41) {
                String refper1 = tip.substring(28, 33);            
                refper1 += "/01";
                
                String refper2 = tip.substring(36, 41);            
                refper2 += "/" + lastDayOfMonth(refper2);
        	
                try {
        			DateFormat formatter = new SimpleDateFormat("MM/yy/dd");       			
        			
        			Date formattedDate;
        			
        			// Parsed dates are appended to selectedRefPeriods, which this method does not
        			// clear. On a parse failure, only the dates parsed before it are kept.
        			formattedDate = formatter.parse(refper1);   
        			selectedRefPeriods.add(formattedDate);
        			
        			formattedDate = formatter.parse(refper2);   
        			selectedRefPeriods.add(formattedDate);
        			
        		} catch (ParseException e) {
        			e.printStackTrace();
        		}        	
            }
        	
        	// A tip of exactly 28 characters is read as holding one period, at characters 22 to
        	// 26. It is used twice, once with day 01 and once with the last day of its month. Tips of any other
        	// length add no periods.
        	if (tip.length() == 28) {
                String refper1 = tip.substring(22, 27);            
                refper1 += "/01";
                
                String refper2 = tip.substring(22, 27);            
                refper2 += "/" + lastDayOfMonth(refper2);
        	
                try {
        			DateFormat formatter = new SimpleDateFormat("MM/yy/dd");       			
        			
        			Date formattedDate;
        			
        			formattedDate = formatter.parse(refper1);   
        			selectedRefPeriods.add(formattedDate);
        			
        			formattedDate = formatter.parse(refper2);   
        			selectedRefPeriods.add(formattedDate);
        		} catch (ParseException e) {
        			e.printStackTrace();
        		}        	
            }        	
        }
        
        // All buttons are disabled because the new rows start with no selection; valueChanged
        // enables them again once a row is picked.
        model.clearData();        
        viewButton.setEnabled(false);        
        correctButton.setEnabled(false);
        regularButton.setEnabled(false);        
        exportButton.setEnabled(false);
        ledgerButton.setEnabled(false);
        printButton.setEnabled(false);        
        goToExportEnvelopeButton.setEnabled(false);
        
        ModelAction action = parent.getMediator().getFindDeclarationResultAction();
        for (int i = 0; i < data.size(); i++) {
        	List<Integer> ids = data.get(i).getDeclarationIds();
        	if (ids.size() > 0) {
	        	for (int j = 0; j < ids.size(); j++) {
		            // Each id is looked up on its own. Failed lookups are skipped, so the table
		            // can hold fewer rows than there were ids.
		            ModelEvent event = action.execute(ids.get(j));
		            if (event.isSuccess()) {
		                DeclarationResultDTO dto = (DeclarationResultDTO) event.getData();
		                // bulstat and operator come from the summary, so every row built from one
		                // summary shows the same operator text in the first column.
		                dto.setBulstat(data.get(i).getBulstat());
		                dto.setOperator(data.get(i).getOperator());
		                model.getResults().add(dto);
		            }
	        	}
        	}
        }
        model.dataChanged();
    }
    
    /**
     * Returns the number of days in the month given as MM/yy text, or 30 when it does not parse.
     */
    private String lastDayOfMonth(String monthYear) {
    	Calendar cal = Calendar.getInstance();
    	try {
    		cal.setTime(new SimpleDateFormat("MM/yy").parse(monthYear));
    	} catch (ParseException e) {
    		return "30";
    	}
    	return String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * Writes one INSTAT envelope covering every row ticked in the ledger column. A name is
     * suggested only when exactly one row is ticked; getDefaultExportFileName builds it from that
     * ticked row. The chooser starts in its own default
     * directory, not the "env.path" one.
     */
    private void doExportLedger() {    	
    	boolean error = false;
    	List<DeclarationResultDTO> selected = model.getSelectedDeclarationExports();
		JFileChooser fc = new JFileChooser();
		if (selected.size() == 1) {
			fc.setSelectedFile(new File(getDefaultExportFileName((fc.getCurrentDirectory()).toString(), "LEDG", selected.get(0))));			
		}
		int result = fc.showSaveDialog(this);
    	if(result != JFileChooser.APPROVE_OPTION) {
    	    return;
    	}

    	// Follows the same overwrite check, extension handling and close sequence as doExport, but
    	// shows the envelope export message on success.
    	File dir = fc.getCurrentDirectory();
    	File[] allFiles = dir.listFiles();
    	String newFileName = fc.getSelectedFile().getName();
    	if (!newFileName.toLowerCase().endsWith(".xml")) {
    		newFileName = newFileName + ".xml";
    	}
    	boolean fileNameExists = false;
    	for (int i=0; i<allFiles.length; i++) {
    		String dirFileName= allFiles[i].getName();
    		if (dirFileName.equals(newFileName)) {
    	    	fileNameExists = true;
    	    	break;
    		}
    	}
    	int answer = JOptionPane.YES_NO_OPTION;
    	if(fileNameExists) {
    	   	answer = JOptionPane.showConfirmDialog(null,
    	    		bundle.getString("viewdeclare.invalid.filename"),
    				bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
    	}
    	
    	if (answer == 0) {
    		JXStatusPanel.setBusyState(true);
	    	File file = fc.getSelectedFile();
	    	Document doc = buildLedgerXML();
	    	if (doc == null) {
	    		JXStatusPanel.setBusyState(false);
	    		JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
	    		return;
	    	}
	    	FileOutputStream fos = null;	    	
	    	try {
	    		String fullPath = file.getCanonicalPath();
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
	    		JXStatusPanel.notifyMessage(bundle.getString("envelope.exportok"));
	    		JOptionPane.showMessageDialog(null, bundle.getString("envelope.exportok"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
	    	} else {
	    		JOptionPane.showMessageDialog(this, bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
	    	}
    	}
    }
    
    /**
     * Runs doCalculations first, so a row must be selected. The list returned is the panel's own
     * list, not a copy.
     */
    public List<Date> getRefPeriods() {
    	doCalculations();
    	return this.selectedRefPeriods;    	
    }
    
    /**
     * The list is stored as given, and later initData calls append their parsed periods to it.
     */
    public void setSelectedRefPeriods(List<Date> periods) {
    	this.selectedRefPeriods = periods;
    }
    
    public List<String> getSelectedFlows() {
    	return this.selectedFlows;
    }
    
    public int getSelectedOperator() {
    	return this.selectedOperator;
    }
    
    public int getSelectedDeclarationId() {
    	return this.selectedDeclarationId;
    }
    
    /**
     * Records the ISO id the selected declaration was created for. While the envelope button is
     * enabled, which valueChanged ties to having a selection, it also records the row's flow and
     * declaration id. Each such call appends one more flow to selectedFlows.
     */
    public void doCalculations() {
    	DeclarationResultDTO selected = model.getResults().get(table.getSelectedRow());    	
        
		if (goToExportEnvelopeButton.isEnabled() == true) {
			int selectedIndex = table.getSelectedRow();
			DeclarationResultDTO dto = model.getResults().get(selectedIndex);
			this.selectedFlows.add(dto.getFlow());
			this.selectedDeclarationId = dto.getId();
		}
        
        ModelEvent decEvent = parent.getMediator().getFindDeclarationAction().execute(selected.getId());
        if (!decEvent.isSuccess()) {
        	return;
        }
	    DeclarationDTO d = (DeclarationDTO) decEvent.getData();		
		this.selectedOperator = d.getIsdCreatedForISOId();		
    }
    
    /**
     * Builds INSTAT/Envelope containing a DateTime element, a Party for the default operator when
     * that read succeeds, one Declaration per ticked row, and finally numberOfDeclarations. Each
     * declaration is reloaded in full and paired with the identifier of the operator it was
     * created for. When that lookup fails, an empty OperatorIdentifierDTO is used instead.
     */
    private Document buildLedgerXML() {
    	List<DeclarationResultDTO> selected = model.getSelectedDeclarationExports();
    	int decCount = 0;
    	Element root = new Element("INSTAT");	
    	Element envelope = new Element("Envelope");
    	envelope.addContent(buildTimeXML());
    	ModelEvent event = parent.getMediator().getModifyOperatorAction().execute("READ_MODE", Constants.DEFAULT_OPERATOR_ID);
    	if (event.isSuccess()) {
    		OperatorDTO o = (OperatorDTO) event.getData();
    		envelope.addContent(buildOperatorXML(o));    		
    	}
    	for (int i = 0; i < selected.size(); i++) {
    		DeclarationResultDTO dr = selected.get(i);
    		ModelEvent decEvent = parent.getMediator().getFindDeclarationAction().execute(dr.getId());
    		if (!decEvent.isSuccess()) {
    			return null;
    		}
    		DeclarationDTO d = (DeclarationDTO) decEvent.getData();
    		ModelEvent eventOperate = parent.getMediator().getFindOperatorIdentifierAction().execute(d.getIsdCreatedForISOId());
    		
    		OperatorIdentifierDTO oper = new OperatorIdentifierDTO();
    		
    		if (eventOperate.isSuccess()) {    			
    			oper = (OperatorIdentifierDTO) eventOperate.getData();
    		}
    		
    		Element declaration = buildDeclarationXML(d, oper);
    		decCount++;
    		
    		// The transaction number advances only for transactions not in new-edit state; a
    		// transaction in that state reuses the current number. For example, states false,
    		// true, false are numbered 1, 1, 2, and a leading true gets 0.
    		int count = 0;
    		for (TransactionViewDTO t : d.getTransactions()) {
    			if (t.isNewEditState() == false) {
    				count++;
    			}
        		declaration.addContent(TransactionXMLTool.build(t, count, "INSTAT"));
        	}
    		envelope.addContent(declaration);
    	}
    	//count of declarations
    	Element element1 = new Element("numberOfDeclarations");
    	// decCount always ends equal to the number of ticked rows, because every ticked row adds
    	// exactly one declaration.
    	element1.setText(new Integer(decCount).toString());
    	envelope.addContent(element1);
		root.addContent(envelope);		
		Document doc = new Document(root);
		return doc;
    }
    
    /**
     * Date and time are both formatted from one Date taken once, so the two values always describe
     * the same instant. That Date is also kept in the date field.
     */
    public Element buildTimeXML() {
    	date = new Date();
    	Element dateTime = new Element("DateTime");
		
		Element element;
		element = new Element("date");
		element.setText(exportCreationDateFormatter.format(date));
		dateTime.addContent(element);
		
		element = new Element("time");
		element.setText(exportCreationTimeFormatter.format(date));
		dateTime.addContent(element);
		
		return dateTime;
    }
    
    /**
     * Writes the summary elements of one ledger declaration. flowCode is the upper-cased first
     * letter of the flow, so ARRIVAL gives A; PSIIdType keeps only the first character of the code
     * type. totalNumberDetailedLines counts every transaction in the list, including those in
     * new-edit state that share a number in buildLedgerXML.
     */
    public Element buildDeclarationXML(DeclarationDTO dto, OperatorIdentifierDTO oper) {    	
		Element declaration = new Element("Declaration");
		
		Element element;
		element = new Element("declarationId");
		element.setText(dto.getId().toString());
		declaration.addContent(element);
		
		element = new Element("referencePeriod");
		element.setText(exportRefFormatter.format(dto.getRefPeriod()));
		declaration.addContent(element);
		
		element = new Element("PSIId");
		element.setText(oper.getBulstat());
		declaration.addContent(element);
		
		element = new Element("PSIIdType");
		element.setText(((oper.getCodeType()).toString()).substring(0, 1));
		declaration.addContent(element);
		
		element = new Element("Function");
		element.setText("LEDGER");
		declaration.addContent(element);
		
		element = new Element("flowCode");
		element.setText((dto.getFlow()).substring(0, 1).toUpperCase());
		declaration.addContent(element);
		
		element = new Element("currencyCode");
		element.setText(dto.getCurrencyCode());
		declaration.addContent(element);
		
		element = new Element("totalNetMass");
		element.setText(dto.getTotalNetMass().toString());
		declaration.addContent(element);
		
		element = new Element("totalInvoicedAmount");
		element.setText(dto.getTotalInvAmount().toString());
		declaration.addContent(element);
		
		element = new Element("totalStatisticalValue");
		element.setText(dto.getTotalStatValue().toString());
		declaration.addContent(element);
		
//		 count of transaction
		element = new Element("totalNumberDetailedLines");
		element.setText(new Integer(dto.getTransactions().size()).toString());
		declaration.addContent(element);
		
		return declaration;
    }
    
    /**
     * Party holds the id, the id type (first character of the code type), an Address and a
     * ContactPerson. The contact address reuses the operator's street, city and postal code; only
     * phone, mobile and e-mail come from the contact fields. The contact name joins first and last
     * name with one space.
     */
    public Element buildOperatorXML(OperatorDTO dto) {
    	Element party = new Element("Party");
    	
    	Element element;
		element = new Element("partyId");
		element.setText(dto.getBulstat());
		party.addContent(element);
		
		element = new Element("partyIdType");
		element.setText(dto.getCodeType().substring(0, 1));
		party.addContent(element);					
		
		Element address = new Element("Address");
		
		element = new Element("streetNumber");
		element.setText(dto.getAddress());
		address.addContent(element);
		
		element = new Element("city");
		element.setText(dto.getCity());
		address.addContent(element);
		
		element = new Element("postalCode");
		element.setText(dto.getPostCode());
		address.addContent(element);
		
		element = new Element("phoneNumber");
		element.setText(dto.getPhone());
		address.addContent(element);
		
		element = new Element("faxNumber");
		element.setText(dto.getFax());
		address.addContent(element);
		
		party.addContent(address);
		
		Element contactPerson = new Element("ContactPerson");
		
		element = new Element("contactPersonName");
		element.setText(dto.getContactFirstname() + " " + dto.getContactLastname());
		contactPerson.addContent(element);
		
		Element contactPersonAddress = new Element("ContactPersonAddress");		
		
		element = new Element("contactStreetNumber");
		element.setText(dto.getAddress());
		contactPersonAddress.addContent(element);
		
		element = new Element("contactCity");
		element.setText(dto.getCity());
		contactPersonAddress.addContent(element);
		
		element = new Element("contactPostalCode");
		element.setText(dto.getPostCode());
		contactPersonAddress.addContent(element);
		
		element = new Element("phoneNumber");
		element.setText(dto.getContactPhone());
		contactPersonAddress.addContent(element);
		
		element = new Element("mobilePhoneNumber");
		element.setText(dto.getContactMobilePhone());
		contactPersonAddress.addContent(element);
		
		element = new Element("e-mail");
		element.setText(dto.getContactEmail());
		contactPersonAddress.addContent(element);
		
		contactPerson.addContent(contactPersonAddress);
		
		party.addContent(contactPerson);
		
		return party;
    }

    /**
     * Serves rows from a list of DeclarationResultDTO rather than DefaultTableModel's own row
     * vectors. All cell reads and the ledger tick go through results.
     */
    class ResultTableModel extends DefaultTableModel {

        final int BULSTAT_COLUMN = 0;
        final int PERIOD_COLUMN = 1;
        final int VALUE_COLUMN = 2;
        final int STAT_VALUE_COLUMN = 3;
        final int LEDGER_COLUMN = 4;

        /**
         * Titles are read when the model is constructed, which relies on the outer constructor
         * having set bundle first.
         */
        private String[] columnNames = {
            bundle.getString("viewdeclare.bulstat"),
            bundle.getString("viewdeclare.refperiod"),
            bundle.getString("viewdeclare.value"),
            bundle.getString("viewdeclare.statvalue"),
            bundle.getString("viewdeclare.ledger")
        };
        
        /**
         * The list is shared with callers: initData adds rows straight through getResults().
         */
        private List<DeclarationResultDTO> results;
        
        public ResultTableModel() {
            results = new ArrayList<DeclarationResultDTO>();
        }
        
        public void dataChanged() {
            fireTableDataChanged();
        }
        
        public void clearData() {
        	results.clear();
            fireTableDataChanged();
        }
        
        public List<DeclarationResultDTO> getResults() {
            return results;
        }

        /**
         * Keeps the caller's list itself as the backing list rather than copying it, then
         * announces that all data changed.
         */
        public void setResults(List<DeclarationResultDTO> codes) {
            this.results = codes;
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int col) {
            // Declaring Boolean for the ledger column makes JTable render and edit it as a check
            // box. That is how a tick reaches setValueAt.
            Class result = Object.class;
            if (col == BULSTAT_COLUMN) {
                result = String.class;
            } else if (col == VALUE_COLUMN || col == STAT_VALUE_COLUMN) {
                result = BigDecimal.class;
            } else if (col == PERIOD_COLUMN) {
                result = String.class;
            }
            else if (col == LEDGER_COLUMN) {
                result = Boolean.class;
            }
            return result;
        }
        
        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        /**
         * Tolerates a null list, such as one left by setResults(null), by reporting no rows.
         */
        @Override
        public int getRowCount() {
            int result = 0;
            if (results != null) {
                result = results.size();
            }
            return result;
        }
        
        @Override
        public int getColumnCount() {
             return columnNames.length;
        }
        
        @Override
        public Object getValueAt(int row, int col) {
            // Any column outside the five defined ones yields null.
            Object result = null;
            if (col == BULSTAT_COLUMN) {
            	result = results.get(row).getOperator();
            } else if (col == VALUE_COLUMN) {
                result = results.get(row).getTotalInvAmount();
            } else if (col == STAT_VALUE_COLUMN) {
            	result = results.get(row).getTotalStatAmount();
            } else if (col == PERIOD_COLUMN) {
                // The period is shown as formatted text with a two-digit year, not as a Date.
                result = dateFormatter.format(results.get(row).getRefPeriod());
            }
            else if (col == LEDGER_COLUMN) {
                result = results.get(row).isLedgerExport();
            }
            return result;
        }
        
        /**
         * Only the ledger column is editable, so the value is always the ledger flag's Boolean.
         * The ledger button is refreshed before the cell update is announced.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            DeclarationResultDTO dto = results.get(row);
            dto.setLedgerExport((Boolean)aValue);
            checkSelections();
            fireTableCellUpdated(row, column);
        }
        
        @Override
        public boolean isCellEditable(int row, int col) {
            boolean result = false;
            if (col == LEDGER_COLUMN) {
                result = true;
            }
            return result;
        }
        
        /**
         * Returns a new list of the ticked rows in table order; it is empty when nothing is
         * ticked.
         */
        public List<DeclarationResultDTO> getSelectedDeclarationExports() {
            List<DeclarationResultDTO> selected = new ArrayList<DeclarationResultDTO>();
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).isLedgerExport() == true) {
                    selected.add(results.get(i));
                }
            }
            return selected;
        }
        
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		basePanel = new JPanel();
		scrollPane = new JScrollPane();
		table = new JTable();
		topPanel = new JPanel();
		toolBar = new JToolBar();
		viewButton = new JButton();
		regularButton = new JButton();
		correctButton = new JButton();
		exportButton = new JButton();
		ledgerButton = new JButton();
		printButton = new JButton();
		goToExportEnvelopeButton = new JButton();

		// BorderLayout lets initHeader place the header at NORTH, with basePanel filling CENTER.
		setLayout(new BorderLayout());

		//======== basePanel ========
		{
			basePanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
			basePanel.setLayout(new BorderLayout());

			//======== scrollPane ========
			{
				// Putting the table in a scroll pane makes it show its column headers and scroll
				// long result lists.
				scrollPane.setViewportView(table);
			}
			basePanel.add(scrollPane, BorderLayout.CENTER);

			//======== topPanel ========
			{
				topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
				topPanel.setLayout(new BorderLayout());

				//======== toolBar ========
				{
					// The toolbar cannot be dragged off the panel, and rollover highlights a
					// button under the mouse.
					toolBar.setFloatable(false);
					toolBar.setRollover(true);

					//---- viewButton ----
					viewButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/dialog.png")));
					viewButton.setFocusPainted(false);
					// A non-focusable button does not take keyboard focus when clicked, so focus
					// can stay on the table.
					viewButton.setFocusable(false);
					viewButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					viewButton.setMargin(new Insets(2, 2, 2, 2));
					viewButton.setMinimumSize(new Dimension(26, 24));
					viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(viewButton);

					//---- regularButton ----
					regularButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/page_gear.png")));
					regularButton.setFocusPainted(false);
					regularButton.setFocusable(false);
					regularButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					regularButton.setMargin(new Insets(2, 2, 2, 2));
					regularButton.setMinimumSize(new Dimension(26, 24));
					regularButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(regularButton);

					//---- correctButton ----
					correctButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/page_error.png")));
					correctButton.setFocusPainted(false);
					correctButton.setFocusable(false);
					correctButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					correctButton.setMargin(new Insets(2, 2, 2, 2));
					correctButton.setMinimumSize(new Dimension(26, 24));
					correctButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(correctButton);

					//---- exportButton ----
					exportButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/disk.png")));
					exportButton.setFocusPainted(false);
					exportButton.setFocusable(false);
					exportButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					exportButton.setMargin(new Insets(2, 2, 2, 2));
					exportButton.setMinimumSize(new Dimension(26, 24));
					exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(exportButton);

					//---- ledgerButton ----
					ledgerButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/script_save.png")));
					ledgerButton.setFocusPainted(false);
					ledgerButton.setFocusable(false);
					ledgerButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					ledgerButton.setMargin(new Insets(2, 2, 2, 2));
					ledgerButton.setMinimumSize(new Dimension(26, 24));
					ledgerButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(ledgerButton);

					//---- printButton ----
					printButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/printer.png")));
					printButton.setFocusPainted(false);
					printButton.setFocusable(false);
					printButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					printButton.setMargin(new Insets(2, 2, 2, 2));
					printButton.setMinimumSize(new Dimension(26, 24));
					printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(printButton);

					//---- goToExportEnvelopeButton ----
					goToExportEnvelopeButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/disk.png")));
					goToExportEnvelopeButton.setFocusPainted(false);
					goToExportEnvelopeButton.setFocusable(false);
					goToExportEnvelopeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
					goToExportEnvelopeButton.setMargin(new Insets(2, 2, 2, 2));
					goToExportEnvelopeButton.setMinimumSize(new Dimension(26, 24));
					goToExportEnvelopeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
					toolBar.add(goToExportEnvelopeButton);
				}
				// The toolbar sits at the bottom of topPanel, directly above the table.
				topPanel.add(toolBar, BorderLayout.SOUTH);
			}
			basePanel.add(topPanel, BorderLayout.NORTH);
		}
		add(basePanel, BorderLayout.CENTER);
	}
}
