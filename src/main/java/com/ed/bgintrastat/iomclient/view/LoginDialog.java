/*
 * Modal login dialog that collects a user name and password and passes them, on a background
 * worker, to the ModelAction supplied by the caller. OK and Cancel reach actionPerformed through
 * their action commands, and the window close button goes straight to doCancel. OK first checks
 * that both fields are filled, then runs the action. On success it shows the returned text in the
 * status panel, sets result to TRUE and disposes. Cancel and window close set result to FALSE.
 * Because the dialog is modal, a caller's setVisible(true) blocks until dispose, after which
 * getResult tells how the dialog ended.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Modal login dialog.
 */
public class LoginDialog extends JDialog implements ActionListener {

    private ResourceBundle bundle;
    private MainFrame parent;
    /**
     * Action commands set on the buttons in initActions. actionPerformed matches on these strings,
     * ignoring case.
     */
    private static final String OK_ACTION = "OK_ACTION";
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    /**
     * Login action given by the caller and run with user and password. Its event decides whether
     * the dialog closes.
     */
    private ModelAction action;
    /**
     * Outcome of the dialog: null while it is open, TRUE after a successful login, FALSE after
     * Cancel or window close.
     */
    private Boolean result;
    private JButton cancelButton;
    private JPanel controlPanel;
    private JPanel dataPanel;
    private JButton okButton;
    private JLabel passLabel;
    private JPasswordField passwordField;
    private JLabel positionLabel;
    private JSeparator separator;
    private JLabel userLabel;
    private JTextField userTextField;

    /** Creates new form LoginDialog */
    public LoginDialog(MainFrame parent, ModelAction action) {
        // The true argument makes the dialog modal to the main frame.
        super(parent, true);
        this.parent = parent;
        this.action = action;
        this.bundle = parent.getMediator().getBundle();

        initComponents();
        initHeader();
        initText();
        initActions();

        // The size is fixed before pack, so pack lays out the form area at 350 by 120.
        dataPanel.setMinimumSize(new Dimension(350, 120));
        dataPanel.setPreferredSize(new Dimension(350, 120));

        pack();
        setLocationRelativeTo(parent);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(okButton);
        setAlwaysOnTop(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String act = e.getActionCommand();
        // Commands other than the two constants are ignored.
        if (OK_ACTION.equalsIgnoreCase(act)) {
            doOK();
        } else if (CANCEL_ACTION.equalsIgnoreCase(act)) {
            doCancel();
        }
    }

    /**
     * Meant to be read after the dialog has closed. It is null until either a login succeeds or
     * the dialog is cancelled.
     */
    public Boolean getResult() {
        return result;
    }

    /**
     * Process OK button press.
     */
    private void doOK() {
        if (validateInput()) {
            // The name is trimmed exactly as in validateInput, so the value that was checked is
            // the value that is sent.
            final String user = userTextField.getText().trim();
            // The action is called with a String, so the password array is copied into one.
            final String pass = new String(passwordField.getPassword());

            SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

                @Override
                public ModelEvent doInBackground() {
                    // Runs off the event thread, so a slow login does not freeze the dialog.
                    ModelEvent event = action.execute(user, pass);
                    return event;
                }

                @Override
                public void done() {
                    ModelEvent event = null;
                    try {
                        // done runs on the event thread. get returns the action's event, or throws
                        // if the action threw or the wait was interrupted.
                        event = get();
                        if (event.isSuccess()) {
                            // On success the event's data must be a String. It becomes the status
                            // text before the dialog closes.
                            JXStatusPanel.setStateText((String) event.getData());
                            result = Boolean.TRUE;
                            dispose();
                        } else if (event.isError() && event.getMessages().size() == 1) {
                            JOptionPane.showMessageDialog(LoginDialog.this,
                                event.getMessages().get(0),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);

                        } else if (event.isSevere() && event.getMessages().size() == 1) {
                            JOptionPane.showMessageDialog(LoginDialog.this,
                                bundle.getString("common.systemerror"),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (InterruptedException | ExecutionException ex) {
                        // Exceptions are logged and reported, and the dialog remains open.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                        JOptionPane.showMessageDialog(LoginDialog.this,
                            bundle.getString("common.systemerror"),
                            bundle.getString("common.error"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Process Cancel button press.
     */
    private void doCancel() {
        // Setting FALSE before dispose lets the caller tell a cancel from a success.
        result = Boolean.FALSE;
        dispose();
    }

    /**
     * Check login data.
     */
    private boolean validateInput() {
        // Gathers every problem into one message so both missing fields are reported in a single
        // dialog. For example, an empty user name and an empty password give both texts on
        // separate lines.
        boolean result = true;
        String user = userTextField.getText().trim();
        // Only the array's length is checked; the characters are not read here.
        char[] pass = passwordField.getPassword();
        StringBuffer errors = new StringBuffer();

        if (user.length() == 0) {
            errors.append(bundle.getString("login.userrequired"));
            result = false;
        }

        if (pass.length == 0) {
            // The newline is added only when the user text was already appended, so a lone
            // password error has no leading blank line.
            if (!result) {
                errors.append("\n");
            }
            errors.append(bundle.getString("login.passrequired"));
            result = false;
        }

        // Errors are reported here, so doOK simply stops when this returns false.
        if (!result) {
            JOptionPane.showMessageDialog(this,
                errors.toString(),
                bundle.getString("common.error"),
                JOptionPane.ERROR_MESSAGE);
        }

        return result;
    }

    private void initText() {
        okButton.setText(bundle.getString("login.ok"));
        cancelButton.setText(bundle.getString("common.cancel"));
        userLabel.setText(bundle.getString("login.user"));
        passLabel.setText(bundle.getString("login.password"));
        setTitle(bundle.getString("login.title"));
    }

    private void initHeader() {
        JXHeaderPanel headerPanel = new JXHeaderPanel(
                bundle.getString("login.header"),
                bundle.getString("login.tip"));
        getContentPane().add(headerPanel, BorderLayout.NORTH);
    }

    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        // Closing the window counts as Cancel. With DO_NOTHING_ON_CLOSE set in initComponents,
        // this listener is what actually closes the dialog.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });
    }

    /** Creates the form's components and lays them out. */
    private void initComponents() {
        // Builds a GridBagLayout form with user and password rows, a filler label and a separator,
        // and puts a right-aligned button row in the south.
        dataPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        passLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        separator = new javax.swing.JSeparator();
        positionLabel = new javax.swing.JLabel();
        controlPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing is left to the window listener, so result is set before every dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        dataPanel.setLayout(new java.awt.GridBagLayout());

        // setLabelFor lets the mnemonic move focus to the linked field.
        userLabel.setDisplayedMnemonic('U');
        userLabel.setLabelFor(userTextField);
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 11, 5);
        dataPanel.add(userLabel, gridBagConstraints);

        userTextField.setMinimumSize(new java.awt.Dimension(100, 22));
        userTextField.setPreferredSize(new java.awt.Dimension(150, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 11, 11);
        dataPanel.add(userTextField, gridBagConstraints);

        passLabel.setDisplayedMnemonic('P');
        passLabel.setLabelFor(passwordField);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 11, 5);
        dataPanel.add(passLabel, gridBagConstraints);

        passwordField.setMinimumSize(new java.awt.Dimension(100, 22));
        passwordField.setPreferredSize(new java.awt.Dimension(150, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 11);
        dataPanel.add(passwordField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 0, 11);
        dataPanel.add(separator, gridBagConstraints);

        // The filler on row 2 takes all spare height, which pushes the separator on row 3 to the
        // bottom of the form.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        dataPanel.add(positionLabel, gridBagConstraints);

        getContentPane().add(dataPanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setMnemonic('S');
        controlPanel.add(okButton);

        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);
    }
}
