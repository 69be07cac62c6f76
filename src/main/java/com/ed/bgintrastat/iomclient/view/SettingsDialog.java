/*
 * Shows a modal dialog where the user picks a directory for the env.path setting and can trigger a
 * one-off insertion of goods codes through FavouriteDAO. The constructor builds the widgets and
 * fills their texts from the mediator's resource bundle. It then loads the current path from the
 * mediator's settings, wires every button to actionPerformed and shows the dialog. The chosen
 * directory is held in envPathValue and is only written to settings and stored when OK is pressed;
 * browsing alone persists nothing. Close disposes the dialog, while OK leaves it open after
 * confirming the save.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.FavouriteDAO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class SettingsDialog extends JDialog implements
		ActionListener {
	
	private MainFrame parent;
	private ResourceBundle bundle;
	
	/**
	 * Directory path waiting to be saved: loaded from settings in initText, replaced by a
	 * canonical path on browse, and written back only on OK.
	 */
	private String envPathValue;

	private JButton cancelButton;

	private JPanel centerPanel;

	private JPanel controlPanel;

	private JPanel dataPanel;

	private JButton envPathButton;

	private JLabel envPathLabel;

	private JTextField envPathTextField;

	private JButton okButton;

	private javax.swing.JButton goodsCodesAddButton;

	private javax.swing.JLabel positionLabel;
	private javax.swing.JSeparator separator;

	private javax.swing.JLabel addGoodsCodesLabel;

	/**
	 * Order matters: initComponents must run before initText, initHeader and initActions, because
	 * they use the fields it creates. Since the dialog is modal, setVisible(true) blocks, so the
	 * constructor returns only after the dialog is disposed.
	 */
	public SettingsDialog(MainFrame parent) {
		super(parent, true);
		this.parent = parent;
		bundle = parent.getMediator().getBundle();
		initComponents();
		initText();
		initHeader();
		// Pressing Enter anywhere in the dialog triggers OK and so saves the pending path.
		getRootPane().setDefaultButton(okButton);
		initActions();
		pack();
		// Adds 100 pixels of slack to the packed size in each direction, e.g. a packed 400x250
		// dialog opens at 500x350.
		setSize(getWidth() + 100, getHeight() + 100);
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void initActions() {

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		envPathButton.addActionListener(this);
		goodsCodesAddButton.addActionListener(this);
	}

	private void initText() {
		envPathLabel.setText(bundle.getString("settings.envpath"));
		addGoodsCodesLabel.setText(bundle
				.getString("settings.add.goods.codes.label"));
		envPathButton.setText(bundle.getString("settings.browse"));
		okButton.setText(bundle.getString("common.ok"));
		goodsCodesAddButton.setText(bundle.getString("settings.add.codes"));
		cancelButton.setText(bundle.getString("common.close"));

		setTitle(bundle.getString("settings.title"));

		// Seeds the pending value, so pressing OK without browsing saves the current setting again
		// unchanged.
		envPathValue = parent.getMediator().getSettings().getString("env.path");
		envPathTextField.setText(envPathValue);
	}

	private void initHeader() {

		JXHeaderPanel headerPanel = new JXHeaderPanel();
		headerPanel.setTitle(bundle.getString("settings.header"));
		headerPanel.setTip(bundle.getString("settings.tip"));
		getContentPane().add(headerPanel, java.awt.BorderLayout.NORTH);

	}

	/**
	 * Dispatches on the event source, because this one listener serves all four buttons.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(okButton)) {

			parent.getMediator().getSettings().setString("env.path",
					envPathValue);
			// Persists the updated settings before the confirmation message is shown; the dialog
			// stays open afterwards.
			parent.getMediator().getSettings().store();
			JOptionPane.showMessageDialog(null,
					bundle.getString("settings.path.success"),
					bundle.getString("common.info"),
					JOptionPane.INFORMATION_MESSAGE);

		} else if (e.getSource().equals(cancelButton)) {
			dispose();
		} else if (e.getSource().equals(envPathButton)) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Returns APPROVE_OPTION only when the user confirms a directory; cancelling leaves
			// the pending value untouched.
			int answer = chooser.showOpenDialog(this);
			if (answer == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				try {
					envPathValue = file.getCanonicalPath();
				} catch (IOException ex) {
					Logger.getLogger(this.getClass().getName()).log(
							Level.SEVERE, ex.getMessage());
				}
				envPathTextField.setText(envPathValue);
			}

		} else if (e.getSource().equals(goodsCodesAddButton)) {
			
			// flag stays false unless the DAO call returns true, so an SQLException shows the
			// error message followed by the not-added message.
			boolean flag = false;
			FavouriteDAO dao = new FavouriteDAO();
			try {
				flag = dao.insertCodesToNewYear();
			} catch (SQLException ex) {
				Logger.getLogger(SettingsDialog.class.getName()).log(Level.SEVERE, null, ex);
				JOptionPane.showMessageDialog(null,
						bundle.getString("settings.add.error"),
						bundle.getString("common.error"),
						JOptionPane.INFORMATION_MESSAGE);
			}
			if (flag) {
				JOptionPane.showMessageDialog(null,
						bundle.getString("settings.add.success"),
						bundle.getString("common.info"),
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(null,
						bundle.getString("settings.no.add"),
						bundle.getString("common.info"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

	}

	private void initComponents() {

		controlPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		centerPanel = new JPanel();
		separator = new JSeparator();
		dataPanel = new JPanel();
		envPathLabel = new JLabel();
		envPathTextField = new JTextField();
		envPathButton = new JButton();
		goodsCodesAddButton = new JButton();
		positionLabel = new JLabel();
		addGoodsCodesLabel = new JLabel();
		// Closing through the window frame disposes the dialog just like the Close button does.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		okButton.setMnemonic('O');

		cancelButton.setMnemonic('C');
		// Only Close sits in the bottom bar; OK is placed in the data row next to the Browse
		// button.
		controlPanel.add(cancelButton);

		getContentPane().add(controlPanel, BorderLayout.PAGE_END);

		centerPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(separator, BorderLayout.PAGE_END);

		dataPanel.setLayout(new GridBagLayout());

		envPathLabel.setLabelFor(envPathTextField);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 11, 5);
		dataPanel.add(envPathLabel, gridBagConstraints);

		// Read-only, so the path can only change through the Browse chooser, which yields a
		// canonical directory path.
		envPathTextField.setEditable(false);
		envPathTextField.setMinimumSize(new Dimension(200, 20));
		envPathTextField.setPreferredSize(new Dimension(250, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 11, 5);
		dataPanel.add(envPathTextField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 11, 0);
		dataPanel.add(envPathButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 11, 0);
		dataPanel.add(okButton, gridBagConstraints);
		
		// Negative insets pull the goods-codes row back under the path row
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(100, -620, 0, 0);
		dataPanel.add(addGoodsCodesLabel, gridBagConstraints);
		

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(100, -150, 0, 0);
		dataPanel.add(goodsCodesAddButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		// An empty label at column 3, row 1 with weights of 1.0 takes up the spare space and keeps
		// the other cells packed towards the top-left.
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		dataPanel.add(positionLabel, gridBagConstraints);
		centerPanel.add(dataPanel, BorderLayout.CENTER);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

	}

}
