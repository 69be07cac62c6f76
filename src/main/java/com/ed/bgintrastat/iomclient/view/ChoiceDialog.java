/*
 * Modal dialog offering five choice buttons, laid out two per row across three toolbars, plus a
 * Close button. The constructor builds the components, sets localized text and the title from the
 * parent frame's bundle, adds a header, wires Close, fixes the size and shows the dialog. Because
 * the dialog is modal and setVisible(true) is the constructor's last step, creating it blocks the
 * caller until the dialog is disposed. actionPerformed disposes the dialog on any event, and in
 * this class only closeButton is registered to it.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Choice dialog
 * 
 */
public class ChoiceDialog extends JDialog implements ActionListener {
	/** === Instance fields === */
	private ResourceBundle message;
	
	/** === Constants === */
	private static final String CLOSE_ACTION = "CLOSE";

	/** === Presentation fields === */
	private JPanel centerPanel;
	private JPanel choicePanel;
	private JButton closeButton;
	private JPanel controlPanel;
	private JButton declareButton;
	private JButton editDeclareButton;
	private JButton envelopeButton;
	private JToolBar oneToolBar;
	private JButton operatorButton;
	private JToolBar.Separator separator;
	private JToolBar threeToolBar;
	private JToolBar twoToolBar;
	private JButton userProfileButton;

	/**
	 * Creates new form ChoiceDialog
	 */
	public ChoiceDialog(MainFrame parent) {
		// true makes the dialog modal, so it blocks input to the parent while shown.
		super(parent, true);
		
		message = parent.getMediator().getBundle();
		
		// The order matters: initChoices, initHeader and initActions all use components created by
		// initComponents.
		initComponents();
		initChoices();
		initHeader();
		initActions();
		
		// No pack() is called; setting the minimum size enlarges the window to 480x300, and
		// setResizable(false) in initComponents keeps it at that size.
		setMinimumSize(new Dimension(480, 300));
		setPreferredSize(new Dimension(480, 300));
		
		// Must follow the sizing above so the dialog is centred using its final 480x300 size.
		setLocationRelativeTo(parent);
		// Being modal, this call returns only after the dialog is disposed, and so does the
		// constructor.
		setVisible(true);
	}

	private void initActions() {		
		// The command is set, but actionPerformed does not read it and disposes on any event.
		closeButton.setActionCommand(CLOSE_ACTION);
		closeButton.addActionListener(this);
	}

	private void initChoices() {
		// Replaces each toolbar's own layout with one row of two equal cells and 5-pixel gaps, so
		// the two buttons in a row share the width evenly.
		oneToolBar.setLayout(new GridLayout(1, 2, 5, 5));
		twoToolBar.setLayout(new GridLayout(1, 2, 5, 5));
		threeToolBar.setLayout(new GridLayout(1, 2, 5, 5));
		// The third row has only one button; this blank label fills the second cell so
		// editDeclareButton is half width like the buttons above it.
		threeToolBar.add(new JLabel());
		
		userProfileButton.setText(message.getString("choice.userprof"));
		envelopeButton.setText(message.getString("choice.envelope"));
		declareButton.setText(message.getString("choice.declare"));
		operatorButton.setText(message.getString("choice.operator"));
		editDeclareButton.setText(message.getString("choice.editdeclare"));
		closeButton.setText(message.getString("common.close"));

		setTitle(message.getString("choice.title"));
	}
	
	/**===================================================================================
	 * 	Action Listener Methods
	 * ===================================================================================*/	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any event received closes the dialog; this matches DISPOSE_ON_CLOSE, so the window's
		// close control and the Close button act the same way.
		dispose();
	}
	
	/**
	 * Initialize the header panel
	 */
	private void initHeader() {
		JXHeaderPanel headerPanel = new JXHeaderPanel(
				message.getString("choice.header"),
				message.getString("choice.tip"));
		// The header takes NORTH of the content pane; initComponents has already placed the
		// choices in CENTER and the Close button in SOUTH.
		getContentPane().add(headerPanel, BorderLayout.NORTH);
	}
	
	/** 
 	 * ===================================================================================
  	 * 	Visual Components
	 * ===================================================================================*/
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {//GEN-BEGIN:initComponents
        centerPanel = new javax.swing.JPanel();
        choicePanel = new javax.swing.JPanel();
        oneToolBar = new javax.swing.JToolBar();
        userProfileButton = new javax.swing.JButton();
        envelopeButton = new javax.swing.JButton();
        twoToolBar = new javax.swing.JToolBar();
        declareButton = new javax.swing.JButton();
        operatorButton = new javax.swing.JButton();
        threeToolBar = new javax.swing.JToolBar();
        editDeclareButton = new javax.swing.JButton();
        separator = new javax.swing.JToolBar.Separator();
        controlPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();

        // Closing the window disposes it, which also lets the blocked constructor return.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        centerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 0, 11));
        centerPanel.setLayout(new java.awt.BorderLayout());

        // One row per toolbar, each row with the same height.
        choicePanel.setLayout(new java.awt.GridLayout(3, 1));

        oneToolBar.setFloatable(false);
        oneToolBar.setRollover(true);
        userProfileButton.setMnemonic('U');
        userProfileButton.setFocusPainted(false);
        userProfileButton.setFocusable(false);
        userProfileButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        userProfileButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // All five choice buttons share this margin and left alignment, so their text lines up in
        // both columns.
        userProfileButton.setMargin(new java.awt.Insets(2, 24, 2, 14));
        userProfileButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        oneToolBar.add(userProfileButton);

        envelopeButton.setMnemonic('N');
        envelopeButton.setFocusPainted(false);
        envelopeButton.setFocusable(false);
        envelopeButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        envelopeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        envelopeButton.setMargin(new java.awt.Insets(2, 24, 2, 14));
        envelopeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        oneToolBar.add(envelopeButton);

        choicePanel.add(oneToolBar);

        twoToolBar.setFloatable(false);
        twoToolBar.setRollover(true);
        declareButton.setMnemonic('D');
        declareButton.setFocusPainted(false);
        declareButton.setFocusable(false);
        declareButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        declareButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        declareButton.setMargin(new java.awt.Insets(2, 24, 2, 14));
        declareButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        twoToolBar.add(declareButton);

        operatorButton.setMnemonic('O');
        operatorButton.setFocusPainted(false);
        operatorButton.setFocusable(false);
        operatorButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        operatorButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        operatorButton.setMargin(new java.awt.Insets(2, 24, 2, 14));
        operatorButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        twoToolBar.add(operatorButton);

        choicePanel.add(twoToolBar);

        threeToolBar.setFloatable(false);
        threeToolBar.setRollover(true);
        editDeclareButton.setMnemonic('E');
        editDeclareButton.setFocusPainted(false);
        editDeclareButton.setFocusable(false);
        editDeclareButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        editDeclareButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        editDeclareButton.setMargin(new java.awt.Insets(2, 24, 2, 14));
        editDeclareButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        threeToolBar.add(editDeclareButton);

        choicePanel.add(threeToolBar);

        centerPanel.add(choicePanel, java.awt.BorderLayout.CENTER);

        // The separator sits under the choice grid, between it and the Close button.
        centerPanel.add(separator, java.awt.BorderLayout.SOUTH);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        // The Close button is right-aligned in the bottom strip of the dialog.
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        closeButton.setMnemonic('C');
        closeButton.setFocusable(false);
        closeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        closeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        controlPanel.add(closeButton);

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents
    
}
