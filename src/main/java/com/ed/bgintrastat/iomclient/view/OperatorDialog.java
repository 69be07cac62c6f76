/*
 * Shows a modal dialog for adding, editing or viewing one operator record, and reports the outcome
 * through the ModelEvent that display returns. The private constructor is reached through three
 * factory methods; it builds the components, then applies the header, title, visibility and data
 * for the chosen mode. Loading and saving go through the supplied ModelAction on a SwingWorker
 * background thread. Each worker's done applies its results to the form and to the shared operator
 * DTO on the event dispatch thread. OK validates the form and writes the operator; cancel or
 * closing the window marks the result as ERROR and disposes the dialog, which ends the blocking
 * display call.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.jdesktop.swingworker.SwingWorker;

public class OperatorDialog extends javax.swing.JDialog implements ActionListener {

    private ResourceBundle bundle;
    private static final String OK_ACTION = "OK_ACTION";
    private static final String CANCEL_ACTION = "CANCEL_ACTION";
    /**
     * Mode constants select header, title, button layout and which ModelAction command is sent.
     */
    private static final int ADD_MODE = 0;
    private static final int EDIT_MODE = 1;
    private static final int DETAIL_MODE = 2;
    private OperatorEditPanel formPanel;
    private ModelAction action;
    private MainFrame parent;
    /**
     * Starts empty for add mode. In edit and detail mode it is replaced by the loaded DTO, so any
     * field the form doesn't set keeps its loaded value when written back.
     */
    private OperatorDTO operator = new OperatorDTO();
    private int mode;
    /**
     * Null in add mode; otherwise the key passed with READ_MODE.
     */
    private Integer id;
    /**
     * Returned by display. Its status is set by doCancel or by a finished write.
     */
    private ModelEvent result = new ModelEvent();
    private JTextField activeTextField;
    private JPanel basePanel;
    private JButton cancelButton;
    private JPanel controlPanel;
    private JButton okButton;
    private JSeparator separator;
    private JCheckBox statusCheckBox;
    private JPanel topPanel;

    /** Creates new form OperatorDialog */
    private OperatorDialog(MainFrame parent, int mode, ModelAction action, Integer id) {
        // Modal, so the setVisible call in display blocks until the dialog is disposed.
        super(parent, true);
        this.parent = parent;
        this.mode = mode;
        this.action = action;
        this.id = id;

        bundle = parent.getMediator().getBundle();

        // initComponents must come first, because the later init steps use the panels, buttons,
        // checkbox and activeTextField it creates.
        initComponents();
        initForm(parent);
        initHeader();
        initText();
        initActions();
        // Runs last, after components and listeners exist, because in edit and detail mode it
        // starts a load that fills the form later.
        initOperator();

        // Packs again, since the form and header were added after initComponents packed.
        pack();
        setLocationRelativeTo(parent);
        // Makes Enter trigger OK.
        getRootPane().setDefaultButton(okButton);
    }

    public static OperatorDialog getEditMode(MainFrame parent, ModelAction action, Integer id) {
        return new OperatorDialog(parent, EDIT_MODE, action, id);
    }

    public static OperatorDialog getAddMode(MainFrame parent, ModelAction action) {
        return new OperatorDialog(parent, ADD_MODE, action, null);
    }

    public static OperatorDialog getDetailMode(MainFrame parent, ModelAction action, Integer id) {
        return new OperatorDialog(parent, DETAIL_MODE, action, id);
    }

    public ModelEvent display() {
        // Returns only after dispose, with the status set by cancel or by a successful or failed
        // write.
        setVisible(true);
        return result;
    }

    public void actionPerformed(ActionEvent e) {
        String guiAction = e.getActionCommand();

        // OK is ignored in detail mode, where the OK button is hidden and the cancel button acts
        // as OK.
        if (guiAction.equals(OK_ACTION) && mode != DETAIL_MODE) {
            if (validateInput()) {
                writeOperator();
            }
        } else if (guiAction.equals(CANCEL_ACTION)) {
            doCancel();
        }
    }

    private void initHeader() {
        String header = "";
        String tip = "";

        if (this.mode == ADD_MODE) {
            header = bundle.getString("operatoredit.addheader");
            tip = bundle.getString("operatoredit.addtip");

            // The status text is hidden when adding; edit mode hides it too in initEditMode, and
            // detail mode shows it.
            activeTextField.setVisible(false);
        }

        if (this.mode == EDIT_MODE) {
            header = bundle.getString("operatoredit.editheader");
            tip = bundle.getString("operatoredit.edittip");
        }

        if (this.mode == DETAIL_MODE) {
            header = bundle.getString("operatoredit.detailheader");
            tip = bundle.getString("operatoredit.detailtip");

            activeTextField.setVisible(true);
        }

        JXHeaderPanel headerPanel = new JXHeaderPanel(header, tip);
        // The header takes the content pane's NORTH area; basePanel sits in CENTER and the buttons
        // in PAGE_END.
        add(headerPanel, BorderLayout.NORTH);
    }

    private boolean validateInput() {
        // Runs every check and collects all messages, then shows a single dialog listing them one
        // per line.
        boolean ok = true;

        // instantiate the message buffer
        StringBuffer messages = new StringBuffer();

        String bulstat = null;

        if (formPanel.getBulstat() != null) {
            bulstat = formPanel.getBulstat();
        }

        // Bulstat checks are skipped when the selected type equals the text of bundle key
        // user.type5.
        if (!bundle.getString("user.type5").equals(formPanel.getType())) {
            isFieldEmpty(bulstat, messages, "operatoredit.mandbulstat");
        }

        isFieldEmpty(formPanel.getCompany(), messages, "operatoredit.mandcompany");
        isFieldEmpty(formPanel.getAddress(), messages, "operatoredit.mandaddress");
        isFieldEmpty(formPanel.getCity(), messages, "operatoredit.mandcity");
        isFieldEmpty(formPanel.getPostCode(), messages, "operatoredit.mandpostcode");
        isFieldEmpty(formPanel.getPhone(), messages, "operatoredit.mandtel");

        // isValidNumber also reports empty input, so a blank post code yields both the mandatory
        // and the wrong-number message.
        if (!bundle.getString("user.type5").equals(formPanel.getType())) {
            isValidNumber(bulstat, messages, "operatoredit.wrongbulstat");
        }

        isValidNumber(formPanel.getPostCode(), messages, "operatoredit.wrongpostcode");
        isValidNumber(formPanel.getPhone(), messages, "operatoredit.wrongtel");

        if (messages.length() > 0) {
            ok = false;
            JOptionPane.showMessageDialog(this,
                    messages.toString(),
                    bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
        }

        return ok;

    }

    /**
     * Accepts only strings made entirely of digits, as Character.isDigit judges them. For "12a3"
     * it stops at index 2 and adds one message. Null or empty input also adds the message.
     */
    private boolean isValidNumber(String field, StringBuffer messages, String errorText) {
        boolean result = true;

        if (field != null && field.length() != 0) {
            for (int i = 0; i < field.length(); i++) {
                if (!Character.isDigit(field.charAt(i))) {
                    result = false;
                    messages.append(bundle.getString(errorText));
                    messages.append("\n");
                    return result;
                }
            }
        } else {
            result = false;
            messages.append(bundle.getString(errorText));
            messages.append("\n");
            return result;
        }

        return result;
    }

    private boolean isValidEmailAddress(String field, StringBuffer messages, String errorText) {
        boolean valid = false;

        if (field != null && countCharInString('@', field) == 1) {
            int index = field.indexOf('@');
            if (countCharInString('.', field.substring(index + 1, field.length() - 1)) > 0) {
                valid = true;
            }
        }

        if (!valid) {
            messages.append(bundle.getString(errorText));
            messages.append("\n");
        }

        return valid;
    }

    private int countCharInString(Character c, String str) {
        int count = 0;

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Whitespace-only text counts as empty. validateInput relies only on the messages buffer, not
     * on the returned flag.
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
     * ERROR status lets the caller tell a cancel apart from a successful save.
     */
    private void doCancel() {
        result.setStatus(ModelEvent.Status.ERROR);
        dispose();
    }

    private void initForm(MainFrame parent) {
        formPanel = new OperatorEditPanel(parent);
        formPanel.setUserTitle(bundle.getString("user.operator.usertitle"));
        // The form fills basePanel's centre, between topPanel and the separator.
        basePanel.add(formPanel, BorderLayout.CENTER);
    }

    private void initOperator() {
        if (this.mode == EDIT_MODE) {
            initEditMode();
        }

        if (this.mode == ADD_MODE) {
            // A new operator starts with the active checkbox selected.
            setActive(true);
        }

        if (this.mode == DETAIL_MODE) {
            initDetailMode();
        }
    }

    private void initActions() {
        okButton.setActionCommand(OK_ACTION);
        okButton.addActionListener(this);

        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        // Because the close operation is DO_NOTHING_ON_CLOSE, closing the window comes here, so
        // the result status is set before the dialog is disposed.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });

    }

    private void initEditMode() {
        // Edit mode hides the status text and lets the checkbox show the state instead.
        activeTextField.setVisible(false);

        SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

            @Override
            public ModelEvent doInBackground() {

                // The read runs off the event dispatch thread so the modal dialog stays
                // responsive.
                ModelEvent event = action.execute("READ_MODE", id);

                return event;
            }

            @Override
            public void done() {
                ModelEvent event = null;

                try {

                    // get rethrows a failure in doInBackground as ExecutionException. That case is
                    // logged and reported, and OK is disabled so the blank form cannot be written.
                    event = get();
                    // A failed read leaves the form blank too, so OK is disabled then as well.
                    okButton.setEnabled(event.isSuccess());

                    if (event.isSuccess()) {
                        // Replaces the DTO, so a later writeOperator updates this loaded object
                        // rather than a new one.
                        operator = (OperatorDTO) event.getData();

                        formPanel.setAddress(operator.getAddress());
                        formPanel.setCity(operator.getCity());
                        formPanel.setPostCode(operator.getPostCode());
                        formPanel.setBulstat(operator.getBulstat());
                        formPanel.setType(operator.getCodeType());
                        formPanel.setCompany(operator.getCompany());
                        formPanel.setFax(operator.getFax());
                        formPanel.setPhone(operator.getPhone());

                        // A null active flag leaves the checkbox unchanged and marks the DTO
                        // inactive.
                        setActive(operator.getActive());

                        if (getActive()) {
                            activeTextField.setText(bundle.getString("operator.status") + " : " +
                                    bundle.getString("operator.active"));
                        } else {
                            activeTextField.setText(bundle.getString("operator.status") + " : " +
                                    bundle.getString("operator.inactive"));
                        }

                    } else if (event.isError() && event.getMessages().size() == 1) {
                        // Read errors with exactly one message show that message text directly.
                        // Severe results show a generic system error instead.
                        JOptionPane.showMessageDialog(OperatorDialog.this,
                                event.getMessages().get(0),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (event.isSevere() && event.getMessages().size() == 1) {
                        JOptionPane.showMessageDialog(OperatorDialog.this,
                                bundle.getString("common.systemerror"),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                            ex.getMessage());
                } catch (ExecutionException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                            ex.getMessage());
                    okButton.setEnabled(false);
                    JOptionPane.showMessageDialog(OperatorDialog.this,
                            bundle.getString("common.systemerror"),
                            bundle.getString("common.error"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        worker.execute();
    }

    private void initDetailMode() {
        // The load is asynchronous, so the fields are filled by the worker after they have been
        // made uneditable here.
        initEditMode();
        formPanel.setUneditable();
        okButton.setVisible(false);

        formPanel.modifyTextField(activeTextField);
        activeTextField.setFont(new Font("Tahoma", 1, 11));
        activeTextField.setVisible(true);
        statusCheckBox.setVisible(false);

        // The relabelled cancel button still runs doCancel, so closing a detail view always
        // returns ERROR status.
        cancelButton.setText("OK");
    }

    private void initText() {
        okButton.setText(bundle.getString("common.ok"));
        cancelButton.setText(bundle.getString("common.cancel"));
        statusCheckBox.setText(bundle.getString("operatoredit.active"));


        // Only add and edit mode set a title; detail mode gets none here.
        if (this.mode == ADD_MODE) {
            setTitle(bundle.getString("operatoredit.addtitle"));
        } else if (this.mode == EDIT_MODE) {
            setTitle(bundle.getString("operatoredit.edittitle"));
        }
    }

    private void writeOperator() {
        // The DTO is filled on the event dispatch thread before the worker starts, so the
        // background write sees a complete object.
        operator.setAddress(formPanel.getAddress());
        operator.setCity(formPanel.getCity());
        operator.setPostCode(formPanel.getPostCode());
        operator.setBulstat(formPanel.getBulstat());
        operator.setCodeType(formPanel.getType());
        operator.setCompany(formPanel.getCompany());
        operator.setFax(formPanel.getFax());
        operator.setPhone(formPanel.getPhone());
        operator.setActive(getActive());

        SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

            @Override
            public ModelEvent doInBackground() {
                // A new operator is sent with WRITE_NEW_MODE; edit mode sends WRITE_UPDATE_MODE.
                String actionMode = "WRITE_NEW_MODE";

                if (mode == EDIT_MODE) {
                    actionMode = "WRITE_UPDATE_MODE";
                }

                ModelEvent event = action.execute(actionMode, operator);

                return event;
            }

            @Override
            public void done() {
                ModelEvent event = null;

                try {

                    event = get();

                    if (event.isSuccess()) {
                        result.setStatus(ModelEvent.Status.SUCCESS);
                        // In edit mode, an Integer returned by the write replaces the DTO's id.
                        if (mode == EDIT_MODE &&
                                event.getData() != null && event.getData() instanceof Integer) {
                            operator.setId((Integer) event.getData());
                        }
                        result.setData(operator);

                        // The suitability check runs synchronously inside done, on the event
                        // dispatch thread. If the check itself fails, the parent's
                        // suitable-operator state is left unchanged.
                        ModelEvent existsEvent = parent.getMediator().getExistsSuitableOperatorAction().
                                execute();

                        if (existsEvent.isSuccess() && !(Boolean) existsEvent.getData()) {
                            JOptionPane.showMessageDialog(OperatorDialog.this,
                                    bundle.getString("user.operatorerror"),
                                    bundle.getString("common.info"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            // When no suitable operator exists, the user is told, and the parent
                            // is flagged so it can react.
                            parent.setSuitableOperatorState(false);
                        } else if (existsEvent.isSuccess() && (Boolean) existsEvent.getData()) {
                            parent.setSuitableOperatorState(true);
                        }

                        // The dialog closes only on success. On error it stays open, so the user
                        // can correct the input or cancel.
                        dispose();
                    } else if (event.isError() && event.getMessages().size() == 1) {
                        result.setStatus(ModelEvent.Status.ERROR);
                        // Here the single message is used as a bundle key, unlike the read path,
                        // which shows the message text directly.
                        JOptionPane.showMessageDialog(OperatorDialog.this,
                                bundle.getString(event.getMessages().get(0)),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                    } else if (event.isSevere() && event.getMessages().size() == 1) {
                        result.setStatus(ModelEvent.Status.SEVERE);
                        JOptionPane.showMessageDialog(OperatorDialog.this,
                                bundle.getString("common.systemerror"),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                            ex.getMessage());
                } catch (ExecutionException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                            ex.getMessage());
                }
            }
        };

        worker.execute();
    }

    public void setActive(Boolean active) {

        // Null leaves the checkbox as it is and stores FALSE on the DTO.
        if (active != null) {
            statusCheckBox.setSelected(active.booleanValue());
        } else {
            operator.setActive(Boolean.FALSE);
        }
    }

    public Boolean getActive() {
        // Wraps the checkbox state, so the result is never null.
        return new Boolean(statusCheckBox.isSelected());
    }

    private void initComponents() {
        controlPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        basePanel = new JPanel();
        separator = new JSeparator();
        topPanel = new JPanel();
        statusCheckBox = new JCheckBox();
        activeTextField = new JTextField();

        // Leaves window closing to the windowClosing listener added in initActions.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setMnemonic('O');
        controlPanel.add(okButton);

        cancelButton.setMnemonic('C');
        controlPanel.add(cancelButton);

        getContentPane().add(controlPanel, BorderLayout.PAGE_END);

        basePanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 11));
        basePanel.setLayout(new BorderLayout());
        // basePanel stacks topPanel at the top, the form in the centre and the separator at the
        // bottom.
        basePanel.add(separator, BorderLayout.PAGE_END);

        topPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(statusCheckBox);

        activeTextField.setAlignmentX(0.0F);
        activeTextField.setPreferredSize(new Dimension(150, 19));
        // The status text shares the top row with the checkbox. Detail mode shows the text and
        // hides the checkbox; add and edit show the checkbox.
        topPanel.add(activeTextField);

        basePanel.add(topPanel, BorderLayout.PAGE_START);

        getContentPane().add(basePanel, BorderLayout.CENTER);

        pack();
    }
}
