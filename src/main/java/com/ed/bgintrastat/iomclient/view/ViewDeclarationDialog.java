/*
 * Non-modal dialog that shows a declaration's header and transactions read-only, with a title bar,
 * a tip, a notice and a Close button. The constructor lays out the components, and
 * displayArrivalMode or displayDispatchMode must then be called to set the mode, load the data,
 * fill the header and show the dialog. Close, Enter through the default button, and the window
 * close control all dispose the dialog. findReferenceTrack runs the mediator's find reference
 * track action and returns its DeclarationDTO, or null.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public class ViewDeclarationDialog extends JDialog implements ActionListener {
	private DeclarationHeaderPanel headerPanel;
	private TransactionPanel transactionPanel;
	private ResourceBundle bundle;
	private DeclarationDTO declaration;
	private JXHeaderPanel infoHeader;
	private boolean declare;
	private MainFrame parent;
	private JPanel basePanel;
	private JButton closeButton;
	private JPanel controlPanel;
	private JSeparator separator;
	private JPanel separatorPanel;

	public ViewDeclarationDialog(MainFrame parent, boolean declare, AbstractAction goToMonthDecAction, AbstractAction createNilDeclarationAction) {
		
		super(parent, false);
		
		this.declare = declare;
		this.parent = parent;

		// The bundle must be loaded before initText runs.
		bundle = parent.getMediator().getBundle();
		
		// initComponents must come first, because closeButton and basePanel are created there and
		// used on the next lines.
		initComponents();		
		closeButton.addActionListener(this);
			
		 headerPanel = new DeclarationHeaderPanel(parent, false);
		 transactionPanel = new TransactionPanel(parent, headerPanel,goToMonthDecAction, createNilDeclarationAction);					
		 basePanel.add(headerPanel,BorderLayout.NORTH);
		 basePanel.add(transactionPanel,BorderLayout.CENTER);		
		
		initHeader();		
		initText();
		getRootPane().setDefaultButton(closeButton);		
	}


	public void actionPerformed(ActionEvent e) {
		dispose();
	}
	
	private void initText() {
		closeButton.setText(bundle.getString("common.close"));	
		
		if (declare) {
			setTitle(bundle.getString("viewdeclarepop.declaretitle"));		
		} else {
			setTitle(bundle.getString("viewdeclarepop.monthtitle"));
		}
	}
	
		
	private void initData(DeclarationDTO declaration) {
	 this.declaration = declaration;
		
	 	headerPanel.initEditModeData(declaration);	 	
	 	
			// Declared non-monthly declarations use the declaration view, but only for REGULAR and
			// CORRECTIVE. Any other func leaves the transaction panel unloaded. Monthly
			// declarations, and all of them when declare is false, use initEditModeData.
			if (declare && !declaration.getFunc().equals("MONTH")) {	
				if (declaration.getFunc().equals("REGULAR")) {						
					transactionPanel.initDeclarationViewData(declaration);
				} else if (declaration.getFunc().equals("CORRECTIVE")) {					
					transactionPanel.initDeclarationViewData(declaration);
				}
			} else {
				transactionPanel.initEditModeData(declaration);
			}
	}
	
	public DeclarationDTO findReferenceTrack(DeclarationDTO dto) {
		DeclarationDTO result = null;
		ModelEvent event = parent.getMediator().getFindReferenceTrackAction().execute(dto);
		// Returns null when the action fails or returns no data.
		if (event.isSuccess() && event.getData() != null) {
			result = (DeclarationDTO) event.getData();
		}
		return result;
	}
	
	public void displayArrivalMode(DeclarationDTO declaration) {
		// The panel mode is set before initData so the data is loaded under arrival mode.
		this.transactionPanel.initArrivalMode();
		initData(declaration);
		infoHeader.setTitle(bundle.getString("viewdeclarepop.arrival.header"));
		
		String tip = bundle.getString("viewdeclarepop.monthtip");					
		// A declared declaration's tip shows its id in the message pattern; otherwise the monthly
		// tip is used.
		if (declare) {
			tip = MessageFormat.format(bundle.getString("viewdeclarepop.tip"), declaration.getId().toString());
		}		
		
		infoHeader.setTip(tip);
		infoHeader.setMassage(bundle.getString("attention.data.bgn.euro"));
		headerPanel.initArrivalMode();
		headerPanel.initViewMode();
		transactionPanel.initArrivalMode();
		display();
	}
	
	public void displayDispatchMode(DeclarationDTO declaration) {
		this.transactionPanel.initDispatchMode();
		initData(declaration);
		infoHeader.setTitle(bundle.getString("viewdeclarepop.dispatch.header"));
		
		String tip = bundle.getString("viewdeclarepop.monthtip");
		if (declare) {
			tip = MessageFormat.format(bundle.getString("viewdeclarepop.tip"), declaration.getId().toString());
		}
		
		infoHeader.setTip(tip);
		infoHeader.setMassage(bundle.getString("attention.data.bgn.euro"));
		headerPanel.initViewMode();
		transactionPanel.initDispatchMode();
		display();
	}
	
	/**
	 * Sizes the dialog to 80 percent of the screen in each direction, so 1920x1080 gives 1536x864,
	 * and places it at (20, 20).
	 */
	private void display() {
		this.transactionPanel.setViewMode(true);		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();		
		double percent = .8;
		this.setSize((int)(screenSize.width*percent),(int)(screenSize.height*percent));
		this.setLocation(20, 20);
		this.setVisible(true);
	}
	
	private void initHeader() {
		infoHeader = new JXHeaderPanel();
		
		// add on a JDialog forwards to the content pane, so this title bar sits above basePanel,
		// which is in CENTER.
		add(infoHeader, BorderLayout.NORTH);
	}
	
	private void initComponents() {
		basePanel = new JPanel();
		separatorPanel = new JPanel();
		separator = new JSeparator();
		controlPanel = new JPanel();
		closeButton = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		basePanel.setLayout(new BorderLayout());

		// Insets the separator to 12 pixels on the left and 11 on the right, and places it at the
		// bottom of basePanel, below the transaction panel.
		separatorPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 11));
		separatorPanel.setLayout(new BorderLayout());
		separatorPanel.add(separator, BorderLayout.SOUTH);

		basePanel.add(separatorPanel, BorderLayout.SOUTH);

		getContentPane().add(basePanel, BorderLayout.CENTER);

		controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		closeButton.setMnemonic('C');
		controlPanel.add(closeButton);

		getContentPane().add(controlPanel, BorderLayout.SOUTH);
	}
}
