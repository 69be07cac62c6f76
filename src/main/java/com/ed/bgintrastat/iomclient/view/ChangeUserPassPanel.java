/*
 * Lets the signed-in user change their username and password. The constructor builds the form,
 * sets its text from the parent frame's resource bundle, adds a header and wires the save button
 * and two document listeners. initData loads the user through the action's "READ_MODE", fills the
 * username and clears all password fields. Pressing save runs doSave(), which checks that a user
 * is loaded, then validateInput, then the private doSave that writes the edits into the loaded
 * user and sends it through "UPDATE_MODE". The dirty flag, raised by typing in the username or
 * new-password field, is what enables or disables the save button.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.UserDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for changing current user's password.
 */
public class ChangeUserPassPanel extends JPanel implements ActionListener, PersistenceView, DocumentListener {
	/** === Instance fields === */
	private ResourceBundle bundle;
	/**
	 * Runs the panel's model operations by mode name: "READ_MODE" returns the user as event data,
	 * and "UPDATE_MODE" receives the edited user; each result is checked through isSuccess.
	 */
	private ModelAction action;
	/**
	 * Null until a successful initData, and doSave() refuses to run while it is null. The same
	 * object is edited in place on save, so after a successful update it holds the new username
	 * and password.
	 */
	private UserDTO user;
	/**
	 * Follows the save button's enabled state; setDirty is the only writer, so the two stay in
	 * step.
	 */
	private boolean dirty;
	
	/** === Presentation fields === */
	private javax.swing.JPanel basePanel;
	private javax.swing.JLabel confirmLabel;
	private javax.swing.JPasswordField confirmPasswordField;
	private javax.swing.JLabel currentLabel;
	private javax.swing.JPasswordField currentPasswordField;
	private javax.swing.JPanel dataPanel;
	private javax.swing.JLabel newLabel;
	private javax.swing.JPasswordField newPasswordField;
	private javax.swing.JLabel positionLabel;
	private javax.swing.JButton saveButton;
	private javax.swing.JSeparator separator;
	private javax.swing.JToolBar toolBar;
	private javax.swing.JLabel userLabel;
	private javax.swing.JTextField userTextField;

	/**
	 * Creates new form ChangeUserPassPanel
	 */
	public ChangeUserPassPanel(MainFrame parent, ModelAction action) {
		super();
		
		// The bundle must be set before initText and initHeader, which read every label from it.
		bundle = parent.getMediator().getBundle();
		this.action = action;
		// initComponents must run first, because initText, initHeader and the listener calls below
		// all use the components it creates.
		initComponents();
		initText();
		initHeader();
		
		saveButton.addActionListener(this);
		// Only the username and new-password documents mark the panel dirty, so typing only in the
		// current or confirm password field leaves the save button as it was.
		userTextField.getDocument().addDocumentListener(this);
		newPasswordField.getDocument().addDocumentListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The boolean result is dropped here; validation problems are already shown in a dialog.
		doSave();
	}
	

	/**===================================================================================
	 * 	Operations
	 * ===================================================================================*/
	/**
	 * Validates data on the screen. Presents message if data is not valid.
	 * 
	 * @return true if data is valid, false otherwise 
	 */
	private boolean validateInput() {
		boolean ok = true;
		StringBuffer messages = new StringBuffer();

		// Every check runs and appends to one buffer, so the user sees all problems in a single
		// dialog; the checks' own return values are ignored and only a non-empty buffer means
		// failure. Example: a blank username plus a wrong current password gives two lines.
		isFieldEmpty(userTextField.getText(), messages, "changeuserpass.manduser");
		isFieldEmpty(new String(currentPasswordField.getPassword()), messages, "changeuserpass.mandcurrpass");
		isNewPassValid(messages);
		isDifferentPass(messages);
		isCurrentPassValid(messages);
			
		if (messages.length() > 0) {
			ok = false;
			JOptionPane.showMessageDialog(this, messages.toString(), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
		}
		
		return ok;
	}
	
	/**
	 * Validates current password.
	 * If necessary, holds a message.
	 * 
	 * @param messages the buffer that holds detail messages.
	 * @return true if validation is successful, false otherwise.
	 */
	private boolean isCurrentPassValid(StringBuffer messages) {
		boolean ok = true;
		String currPass = new String(currentPasswordField.getPassword());

		// A blank current password is skipped here because isFieldEmpty has already reported it;
		// otherwise the typed text must equal the loaded user's password exactly, with no
		// trimming.
		if (currPass != null && currPass.trim().length() > 0 && !currPass.equals(user.getPassword())) {
			ok = false;
			messages.append(bundle.getString("changeuserpass.incorrectcurrpass"));
			messages.append("\n");
		}
		return ok;
	}
	
	/**
	 * Checks for empty field(username or current password)
	 * 
	 * @param field the field that needs to be validated
	 * @param messages the buffer that holds the detail messages
	 * @param text the resource key of the message for the field
	 * @return true if field is empty, false otherwise
	 */
	private boolean isFieldEmpty(String field, StringBuffer messages, String text) {
		boolean empty = false;
		
		if (field == null || field.trim().length() == 0) {
			empty = true;
			messages.append(bundle.getString(text));
			messages.append("\n");
		}
		
		return empty;			
	}

	/**
	 * Validates new password.
	 * If necessary, holds a message
	 * 
	 * @param messages the buffer that holds detail messages
	 * @return true if validation is successful, false otherwise
	 */
	private boolean isNewPassValid(StringBuffer messages) {
		boolean ok = true;
		String newPass = new String(newPasswordField.getPassword());
		String confirmPass = new String(confirmPasswordField.getPassword());
		
		if (newPass != null && confirmPass != null) {
			// Both blank is accepted, which lets a save change only the username; exactly one
			// blank is an error. Blankness is judged after trimming. Example: new "abc" with
			// confirm "" yields the mandconfirmpass message.
			if ((newPass.trim().length() == 0) && (confirmPass.trim().length() > 0)) {
				ok = false;
				messages.append(bundle.getString("changeuserpass.mandnewpass"));
				messages.append("\n");				
			}
			else if ((newPass.trim().length() > 0) && (confirmPass.trim().length() == 0)) {
				ok = false;
				messages.append(bundle.getString("changeuserpass.mandconfirmpass"));
				messages.append("\n");				
			}
		}
		
		return ok;
	}

	/**
	 * Checks if new and confirmation password differ.
	 * If necessary, holds a message.
	 * 
	 * @param messages the buffer that holds detail messages
	 * @return false if both are given and differ, true otherwise
	 */
	private boolean isDifferentPass(StringBuffer messages) {
		boolean ok = true;
		String newPass = new String(newPasswordField.getPassword());
		String confirmPass = new String(confirmPasswordField.getPassword());
		
		// Runs only when both fields are non-empty, so a missing side is left to isNewPassValid
		// and one blank field never produces both messages. Example: "abc" against "abd" yields
		// diffnewpass.
		if (newPass != null && newPass.length() > 0 && 
				confirmPass != null && confirmPass.length() > 0 &&
				!newPass.equals(confirmPass)) {
			ok = false;
			messages.append(bundle.getString("changeuserpass.diffnewpass"));
			messages.append("\n");				
		}
		
		return ok;
	}
	
	/**
	 * Loads data from persistence storage into the panel fields.
	 * Sets initial state for data fields.
	 */
	public void initData() {
		JXStatusPanel.setBusyState(true);
				
		// On failure user keeps its previous value, which is null on the first call, and the
		// username field is left unchanged.
		ModelEvent event = action.execute("READ_MODE");
		if (event.isSuccess()) {
			user = (UserDTO) event.getData();
			userTextField.setText(user.getUsername());
		}
		
		// Clearing the fields fires document events on the listened fields, which set the panel
		// dirty.
		currentPasswordField.setText("");
		newPasswordField.setText("");
		confirmPasswordField.setText("");
		
		// Must come after the setText calls above, whose listener calls set dirty; this resets it
		// so a freshly loaded panel starts with save disabled.
		setDirty(false);
		
		JXStatusPanel.setBusyState(false);
	}
	

	private void doSave(String username, String password) {		
		JXStatusPanel.setBusyState(true);

		// Writes straight into the shared user. Only the password is rolled back on failure, so
		// after a rejected update the user object keeps the edited username.
		user.setUsername(userTextField.getText().trim());
		String oldPassword = user.getPassword();
		
		// An empty new-password field keeps the existing password, so a save with both
		// new-password fields blank updates only the username.
		if (newPasswordField.getPassword().length > 0) {
			user.setPassword(new String(newPasswordField.getPassword()));
		}		
		
		ModelEvent event = action.execute("UPDATE_MODE", user);
		if (!event.isSuccess()) {
			// Restoring the old password keeps later current-password checks comparing against the
			// stored value rather than the rejected one.
			user.setPassword(oldPassword);
			// Exactly one message from the update is shown as it is; zero or several are replaced
			// by the generic system error text.
			if (event.getMessages().size() == 1) {
				JOptionPane.showMessageDialog(
					this,
					event.getMessages().get(0),
					bundle.getString("common.error"),
					JOptionPane.ERROR_MESSAGE
				);
			}
			else {
				JOptionPane.showMessageDialog(
					this,
					bundle.getString("common.systemerror"),
					bundle.getString("common.error"),
					JOptionPane.ERROR_MESSAGE
				);
			}
		}
		else {
			// Success disables the save button again and reports twice: in the status panel and in
			// a modal information dialog.
			setDirty(false);
			JXStatusPanel.notifyMessage(bundle.getString("common.successsave"));
			JOptionPane.showMessageDialog(null, bundle.getString("common.successsave"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Reached on both branches, so the busy state set at the start is always cleared once the
		// dialogs close.
		JXStatusPanel.setBusyState(false);
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// The save button is enabled only while the panel holds unsaved edits.
		saveButton.setEnabled(dirty);
	}

	/**
	 * Initializes text for all the fields, buttons and labels on the panel.
	 */
	private void initText() {
		userLabel.setText(bundle.getString("changeuserpass.user"));		
		currentLabel.setText(bundle.getString("changeuserpass.currentpass"));		
		newLabel.setText(bundle.getString("changeuserpass.newpass"));		
		confirmLabel.setText(bundle.getString("changeuserpass.confirmpass"));						

		saveButton.setToolTipText(bundle.getString("common.save"));		
		saveButton.setText(bundle.getString("common.save"));
	}

	/**
	 * Initialize the header panel
	 */
	private void initHeader() {
		JXHeaderPanel headerPanel = new JXHeaderPanel(
				bundle.getString("changeuserpass.header"),
				bundle.getString("changeuserpass.tip"));
		// Goes to NORTH of the BorderLayout installed by initComponents, above basePanel in
		// CENTER, so it must run after initComponents.
		add(headerPanel, BorderLayout.NORTH);
	}

 	/** 
 	 * ===================================================================================
  	 * 	Persistence - View Interface Methods
	 * ===================================================================================*/
	/**
	 * Action save operation.
	 * Validates data and invokes action to save new password.
	 */
	@Override
	public boolean doSave() {
		// With no loaded user, validation is skipped and false is returned without any message.
		// Otherwise the result reflects validation only, not whether the update then succeeded.
		boolean result = user != null && validateInput();
		if (result) {			
			doSave(userTextField.getText().trim(), new String(newPasswordField.getPassword()));
		}
		return result;
	}	
	
	/**
	 * Returns boolean value that indicates if the state of panel is dirty(inconsistent with underlying data).
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns this panel.
	 */
	@Override
	public JPanel getPanel() {
		return this;
	}

 	/** 
 	 * ===================================================================================
  	 * 	DocumentListener Interface Methods
	 * ===================================================================================*/
	/**
	 * Reaction to document change. User is changing data in the fields.
	 * Puts panel state to dirty.
	 */
	public void insertUpdate(DocumentEvent e) {
		setDirty(true);
	}

	/**
	 * Reaction to document change. User is changing data in the fields.
	 * Puts panel state to dirty.
	 */
	public void removeUpdate(DocumentEvent e) {
		setDirty(true);
	}

	/**
	 * Attribute changes are ignored.
	 */
	public void changedUpdate(DocumentEvent e) {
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
        java.awt.GridBagConstraints gridBagConstraints;

        basePanel = new javax.swing.JPanel();
        dataPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        currentLabel = new javax.swing.JLabel();
        currentPasswordField = new javax.swing.JPasswordField();
        newLabel = new javax.swing.JLabel();
        newPasswordField = new javax.swing.JPasswordField();
        confirmLabel = new javax.swing.JLabel();
        confirmPasswordField = new javax.swing.JPasswordField();
        positionLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        toolBar = new javax.swing.JToolBar();
        saveButton = new javax.swing.JButton();

        // The outer BorderLayout gets basePanel in CENTER here and the header in NORTH later from
        // initHeader.
        setLayout(new java.awt.BorderLayout());

        basePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 0, 0));
        basePanel.setLayout(new java.awt.BorderLayout());

        // Grid rows: 0 username, 1 current password, 2 separator, 3 new password, 4 confirm
        // password, 5 an empty filler label. gridx stays RELATIVE, so in each row the label lands
        // in column 0 and the field in column 1.
        dataPanel.setLayout(new java.awt.GridBagLayout());

        userLabel.setDisplayedMnemonic('U');
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 5);
        dataPanel.add(userLabel, gridBagConstraints);

        // GridBagLayout uses the preferred 120x20 size and falls back to the 100x20 minimum when
        // the panel is too narrow.
        userTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        userTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        dataPanel.add(userTextField, gridBagConstraints);

        currentLabel.setDisplayedMnemonic('C');
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 5);
        dataPanel.add(currentLabel, gridBagConstraints);

        currentPasswordField.setMinimumSize(new java.awt.Dimension(100, 20));
        currentPasswordField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 11);
        dataPanel.add(currentPasswordField, gridBagConstraints);

        newLabel.setDisplayedMnemonic('N');
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 5);
        dataPanel.add(newLabel, gridBagConstraints);

        newPasswordField.setMinimumSize(new java.awt.Dimension(100, 20));
        newPasswordField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 11);
        dataPanel.add(newPasswordField, gridBagConstraints);

        confirmLabel.setDisplayedMnemonic('N');
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 5);
        dataPanel.add(confirmLabel, gridBagConstraints);

        confirmPasswordField.setMinimumSize(new java.awt.Dimension(100, 20));
        confirmPasswordField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 11);
        dataPanel.add(confirmPasswordField, gridBagConstraints);

        // The empty label spans both columns and takes all spare weight in both directions, so the
        // form rows stay packed at the top left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        dataPanel.add(positionLabel, gridBagConstraints);

        // Separator spans both columns and stretches across row 2, between the current-password
        // row and the new-password rows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 11);
        dataPanel.add(separator, gridBagConstraints);

        basePanel.add(dataPanel, java.awt.BorderLayout.CENTER);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // The icon is read from the classpath, and the image must be present there for the panel
        // to be built.
        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/save.gif")));
        // This empty tooltip is replaced by initText, which the constructor runs after this
        // method.
        saveButton.setToolTipText("");
        saveButton.setFocusPainted(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        saveButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(saveButton);

        // The toolbar sits at PAGE_START of basePanel, above the form grid.
        basePanel.add(toolBar, java.awt.BorderLayout.PAGE_START);

        add(basePanel, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
}
