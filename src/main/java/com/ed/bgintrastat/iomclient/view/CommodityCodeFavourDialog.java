/*
 * Shows a modal dialog listing an operator's favourite commodity codes for a reference year and
 * returns the choice through a ModelEvent. display creates the event, loads favourites through the
 * mediator's favourite action and keeps only eight-character codes. It then adds a header naming
 * the year and blocks on setVisible until the dialog is disposed. OK or a double click stores the
 * selected code as event data, and cancel sets an error status. Remove asks for confirmation,
 * deletes the favourite through another mediator action and drops the row from the model. After
 * any button command the first row is selected again if rows remain and none is selected.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CommodityCodeFavourDialog extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * A new event is made on each display call and returned once the dialog closes; the button
	 * handlers write the outcome into it, so they rely on display having run first.
	 */
	private ModelEvent event;
	private ModelAction action;
	private ResourceBundle bundle;
	private MainFrame parent;
	private CommodityCodeTableModel model;
	private OperatorResultDTO operator;	
	/**
	 * Set by display and sent with removal requests, so a removal targets the year the list was
	 * loaded for.
	 */
	private int refYear = 0;
	
	private static final String OK_ACTION = "OK_ACTION";
	private static final String CANCEL_ACTION = "CANCEL_ACTION";
	private static final String REMOVE_ACTION = "REMOVE_ACTION";

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable table;

    public CommodityCodeFavourDialog(final MainFrame parent, final OperatorResultDTO operator) {
        // Modal, so setVisible in display blocks until a handler or the window closes the dialog.
        super(parent, true);
        this.parent = parent;
        this.operator = operator;
        action = parent.getMediator().getCommodityCodeFavourAction();
        bundle = parent.getMediator().getBundle();
        initComponents();
        initText ();
        initActions();
        initTable();
        pack();
        setLocationRelativeTo(parent);
        // Enter triggers OK, which uses the selected row.
        getRootPane().setDefaultButton(okButton);
        
        table.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		// A double click on a row picks it the same way as OK.
        		if (e.getClickCount() == 2) {
        			doOK();
        		}
        	}
        });
    }
    
    
    /**
     * Selects row 0 only when rows exist and none is selected, so an existing selection is kept.
     */
    private void selectResult() {
    	if (table.getRowCount() > 0 && table.getSelectedRow() == -1) {
			table.setRowSelectionInterval(0, 0);
    	}
    }    
    
    /**
     * Keeps only codes exactly eight characters long: a code of length 8 stays, one of length 4 or
     * 6 is dropped. Order is kept and the input list is not modified.
     */
    private List<CommodityCodeDTO> processResults(final List<CommodityCodeDTO> input) {
		List<CommodityCodeDTO> out = new ArrayList<CommodityCodeDTO>();
		for (CommodityCodeDTO dto : input) {
			if (dto.getCode().length() == 8) {
				out.add(dto);
			}
		}
		return out;
    }
    
    public void actionPerformed(final ActionEvent e) {
        final String act = e.getActionCommand();
        if (act.equals(OK_ACTION)) {
            doOK();
        } else if (act.equals(CANCEL_ACTION)) {
            doCancel();
        } else if (act.equals(REMOVE_ACTION)) {
        	doRemove();
        }
        // Runs after every command, so after a removal row 0 is selected again if rows remain and
        // none is selected.
        selectResult();
    }    
    
    private void doRemove() {
  		// The operator's toString is put in as argument 0 of the confirmation text.
  		final String q = MessageFormat.format(bundle.getString("favourcode.confirmfavour"), new Object[] {operator.toString()});
		final int answer = JOptionPane.showConfirmDialog(parent, q, bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			FavouriteDTO input = new FavouriteDTO();
			input.setOperatorID(operator.getId());
			// The selected table row is used directly as an index into the model's code list.
			input.setCommodityId(model.getCodes().get(table.getSelectedRow()).getId());
			input.setYear(refYear);
			// The removal action runs first; the row is then taken out of the model list, and
			// dataChanged refreshes the table.
			parent.getMediator().getRemoveFavouriteAction().execute(input);
        	model.getCodes().remove(table.getSelectedRow());
        	model.dataChanged();
		}
    }
    
    private void doCancel() {
        // The error status lets the caller tell a cancel from a choice; the editor takes a code
        // only on success with data.
        event.setStatus(ModelEvent.Status.ERROR);
        dispose();
    }

    private void doOK() {
    	// Only the data is set, so the event keeps the status it had when display created it.
    	event.setData(model.getCodes().get(table.getSelectedRow()));
        dispose();
    }
  
	/**
	 * Both buttons start disabled in initActions and are switched here according to the table's
	 * selected row.
	 */
	public void valueChanged(ListSelectionEvent e) {
		final int selectedIndex = table.getSelectedRow();
		if (selectedIndex > -1) {
			okButton.setEnabled(true);
			removeButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}    

    private void initTable() {
    	model = new CommodityCodeTableModel(bundle);
    	table.setModel(model);
        // String cells use CommodityCodeRenderer; single selection means OK and remove each act on
        // one row.
        table.setDefaultRenderer(String.class, new CommodityCodeRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        final TableColumnModel columnModel = table.getColumnModel();
        // The first column is held at 80 pixels, so the extra width goes to the other columns.
        TableColumn col = columnModel.getColumn(0);
        col.setPreferredWidth(80);
        col.setMaxWidth(80);


    }
    
    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this); 
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);  
        removeButton.setActionCommand(REMOVE_ACTION);
        removeButton.addActionListener(this);
		// Links the help button to a help topic through the main frame.
		parent.setHelpOnButton(helpButton, "chapter2favourcc");
		// Stays disabled until a selection event reaches valueChanged.
		okButton.setEnabled(false);
        removeButton.setEnabled(false);
    }
    
    private void initText () {
        setTitle(bundle.getString("favourcode.title"));
        okButton.setText(bundle.getString("favourcode.useselected"));
        removeButton.setText(bundle.getString("common.delete"));
        cancelButton.setText(bundle.getString("common.cancel"));
        helpButton.setText(bundle.getString("frame.help"));
    }
    
    private void initHeader(final int year) {
        String tip = bundle.getString("favourcode.tip");
        // For a year y, the tip becomes the bundle text, a space, y and a period.
        tip = tip + " " + String.valueOf(year) + ".";
        final JXHeaderPanel headerPanel = new JXHeaderPanel(bundle.getString("favourcode.header"), tip); 
        getContentPane().add(headerPanel, BorderLayout.NORTH);
    }
    
    private void initData (final int year) {
        // On failure the model keeps the codes it had from initTable.
        final ModelEvent initEvent = action.execute(operator.getId(), year);
        if (initEvent.isSuccess()) {
            // The unchecked cast relies on the action returning a list of CommodityCodeDTO.
            model.setCodes(processResults((List<CommodityCodeDTO>) initEvent.getData()));
            selectResult();
        }
    }
    
    /**
     * The event must exist before the dialog is shown, and refYear is set before any removal can
     * run. Because the dialog is modal, the returned event already holds the outcome.
     */
    public ModelEvent display(final int year) {
        event = new ModelEvent();
        initData(year);
        refYear = year;
        initHeader(refYear);
        setVisible(true);
        return event;
    }
    
    private void initComponents() {
        dataPanel = new javax.swing.JPanel();
        separator = new javax.swing.JSeparator();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        controlPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        // Closing from the window frame only disposes the dialog, so the event is left with no
        // data and its initial status.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        dataPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 0, 11));
        dataPanel.setLayout(new BorderLayout(0, 11));
        dataPanel.add(separator, BorderLayout.SOUTH);
        scrollPane.setMinimumSize(new Dimension(300, 200));
        scrollPane.setPreferredSize(new Dimension(400, 250));
        scrollPane.setViewportView(table);
        dataPanel.add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(dataPanel, BorderLayout.CENTER);
        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        okButton.setMnemonic('S');
        controlPanel.add(okButton);
        removeButton.setMnemonic('D');
        controlPanel.add(removeButton);
        helpButton.setMnemonic('H');
        controlPanel.add(helpButton);
        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);
        getContentPane().add(controlPanel, BorderLayout.SOUTH);
    }
    
}
