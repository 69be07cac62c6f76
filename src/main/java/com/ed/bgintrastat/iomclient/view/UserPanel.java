/*
 * A Swing panel for viewing and editing the single stored operator record. It holds the company,
 * address and contact fields, the identifier with its code type, and a choice among three mutually
 * exclusive options: TDP, ISO, or both. initData reads the record with action in READ_MODE and
 * fills the edit form and the radio buttons. Edits to documents, radio buttons or the type combo
 * mark the panel dirty, which enables save and revert. doSave validates the form, then decides
 * from the stored option pair, the new selection and whether any declarations exist if it must ask
 * for confirmation and run cleanup through the mediator's actions. It then copies the form into
 * user and writes it in WRITE_MODE on a SwingWorker. initData must succeed before save, undo or a
 * type change, because user stays null until then.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * The panel listens to its own buttons, its radio buttons, the form's type combo and the form's
 * text documents. Every user change therefore ends up in actionPerformed or in the document
 * callbacks below.
 */
public class UserPanel extends javax.swing.JPanel implements ActionListener, PersistenceView, DocumentListener {

    /**
     * Taken from the mediator. Every label, tooltip, dialog text and the special type value
     * "user.type5" is read from it.
     */
    private ResourceBundle bundle;
    /**
     * Supplies the mediator, and receives the operator-availability and suitable-operator state
     * after a save.
     */
    private MainFrame parent;
    /**
     * Executed with "READ_MODE" to load the operator and with "WRITE_MODE" plus the operator to
     * store it.
     */
    private ModelAction action;
    /**
     * The last loaded or saved operator. It is the baseline that undo restores, and doSave
     * compares the form against it to detect identifier, type and option changes.
     */
    private OperatorDTO user;
    private UserEditPanel formPanel;
    /**
     * Mirrored by the enabled state of the save and undo buttons whenever it changes through
     * setDirty.
     */
    private boolean dirty;

    /**
     * The order of the calls matters. initComponents creates the buttons and basePanel, initForm
     * adds the edit form into basePanel, and initHeader uses the bundle fetched just before. No
     * data is loaded here; initData does that separately.
     */
    public UserPanel(MainFrame parent, ModelAction action) {
        this.parent = parent;
        this.action = action;

        bundle = parent.getMediator().getBundle();

        // Must run first, because initForm adds to basePanel and the setup lines below configure
        // buttons that are created here.
        initComponents();
        initForm(parent);
        initHeader();

        saveButton.setToolTipText(bundle.getString("common.save"));
        saveButton.setText(bundle.getString("common.save"));
        saveButton.addActionListener(this);
        undoButton.setToolTipText(bundle.getString("common.revert"));
        undoButton.setText(bundle.getString("common.revert"));
        undoButton.addActionListener(this);
        // Any text edit in the form is reported to insertUpdate/removeUpdate, and combo actions
        // come back into actionPerformed.
        formPanel.addDocumentListener(this);
        formPanel.addActionListener(this);
        tdpRadioButton.setText(bundle.getString("user.tdp"));
        // The radio buttons already carry the listeners added in initComponents; this adds the
        // panel as a second listener, and that listener does the dirty tracking.
        tdpRadioButton.addActionListener(this);
        isoRadioButton.setText(bundle.getString("user.iso"));
        isoRadioButton.addActionListener(this);
        tdpIsoRadioButton.setText(bundle.getString("user.tdp.iso"));
        tdpIsoRadioButton.addActionListener(this);
    }

    public JPanel getPanel() {
        return this;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The save and undo buttons are enabled exactly when there is something to save or revert.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        saveButton.setEnabled(dirty);
        undoButton.setEnabled(dirty);
    }

    /**
     * Dispatches on the event source. The sources are distinct components, so one event matches at
     * most one of the independent if blocks below.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(saveButton)) {
            doSave();
        }

        if (e.getSource().equals(undoButton)) {
            // doUndo returns true on every path shown, so a revert always ends with the panel
            // clean. setDirty(false) comes after the form is refilled, so it overrides any dirty
            // flag set by document events that the refill raises.
            if (doUndo()) {
                undoButton.setEnabled(false);
                saveButton.setEnabled(false);
                setDirty(false);
            }
        }

        // Any click on an option marks the panel dirty, even when it re-selects the option already
        // stored in user.
        if (e.getSource().equals(tdpRadioButton)) {
            setDirty(true);
        }
        if (e.getSource().equals(isoRadioButton)) {
            setDirty(true);
        }
        if (e.getSource().equals(tdpIsoRadioButton)) {
            setDirty(true);
        }
        // When the form's type equals the "user.type5" text, the identifier is not required: it is
        // cleared and disabled, its background is reset and its label switches to the
        // non-mandatory text. For any other type it is re-enabled, and an empty value is tinted
        // light red (255, 216, 216) to flag it as required.
        if (e.getSource().equals(formPanel.getTypeComboBox())) {
            if (bundle.getString("user.type5").equals(formPanel.getType())) {
                formPanel.setBulstat("");
                formPanel.getBulstatField().setEnabled(false);
                formPanel.getBulstatLabel().setEnabled(false);
                formPanel.getBulstatField().setBackground(formPanel.getBackground());
                formPanel.getBulstatLabel().setText(bundle.getString("user.bulstat.nonmandatory"));
            } else {
                formPanel.getBulstatField().setEnabled(true);
                formPanel.getBulstatLabel().setEnabled(true);
                if (formPanel.getBulstat() == null || "".equals(formPanel.getBulstat())) {
                    formPanel.getBulstatField().setBackground(new Color(255, 216, 216));
                }
                formPanel.getBulstatLabel().setText(bundle.getString("user.bulstat"));
            }
            // A selected type that differs from user's stored code type marks the panel dirty.
            // Selecting the stored type clears the flag only when no earlier change had set it.
            if(!user.getCodeType().equals(formPanel.getType()) || dirty){
                setDirty(true);
            } else{
                setDirty(false);
            }
        }
    }

    /**
     * Collects every problem into one buffer and shows them together in one error dialog, so the
     * user sees all failures at once. Checks run in this order: required fields, then digit-only
     * fields, then the email. Numeric fields that are empty fail both checks; an empty post code,
     * for example, adds both the "mandpostcode" line and the "wrongpostcode" line.
     */
    private boolean validateInput() {
        boolean ok = true;
        StringBuffer messages = new StringBuffer();

        String bulstat = null;
        if (formPanel.getBulstat() != null) {
            bulstat = formPanel.getBulstat();
        }

        // The identifier is mandatory only when the type is not the "user.type5" value, the same
        // rule actionPerformed applies to the field's enabled state.
        if (!bundle.getString("user.type5").equals(formPanel.getType())) {
            isFieldEmpty(bulstat, messages, "operatoredit.mandbulstat");
        }
        isFieldEmpty(formPanel.getCompany(), messages, "operatoredit.mandcompany");
        isFieldEmpty(formPanel.getAddress(), messages, "operatoredit.mandaddress");
        isFieldEmpty(formPanel.getCity(), messages, "operatoredit.mandcity");
        isFieldEmpty(formPanel.getPostCode(), messages, "operatoredit.mandpostcode");
        isFieldEmpty(formPanel.getPhone(), messages, "operatoredit.mandtel");
        isFieldEmpty(formPanel.getContactFirstName(), messages, "operatoredit.mandcontfirst");
        isFieldEmpty(formPanel.getContactLastName(), messages, "operatoredit.mandcontlast");
        isFieldEmpty(formPanel.getContactAddress(), messages, "operatoredit.mandcontaddress");
        isFieldEmpty(formPanel.getContactCity(), messages, "operatoredit.mandcontcity");
        isFieldEmpty(formPanel.getContactPostCode(), messages, "operatoredit.mandcontpostcode");
        isFieldEmpty(formPanel.getContactPhone(), messages, "operatoredit.mandconttel");
        isFieldEmpty(formPanel.getContactEmail(), messages, "operatoredit.mandcontemail");

        if (!bundle.getString("user.type5").equals(formPanel.getType())) {
            isValidNumber(bulstat, messages, "operatoredit.wrongbulstat");
        }
        isValidNumber(formPanel.getPostCode(), messages, "operatoredit.wrongpostcode");
        isValidNumber(formPanel.getPhone(), messages, "operatoredit.wrongtel");
        isValidNumber(formPanel.getContactPhone(), messages, "operatoredit.wrongconttel");
        isValidNumber(formPanel.getContactPostCode(), messages, "operatoredit.wrongcontpostcode");

        isValidEmailAddress(formPanel.getContactEmail(), messages, "operatoredit.wrongcontemail");

        if (messages.length() > 0) {
            ok = false;
            JOptionPane.showMessageDialog(this, messages.toString(), bundle.getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
        return ok;
    }

    /**
     * An empty or null value fails. Otherwise every character must satisfy Character.isDigit.
     * "1000" passes, while "+359 2" fails at the '+'. Unlike isFieldEmpty there is no trim, so a
     * leading or trailing space also fails. At most one message is appended, because the method
     * returns at the first offending character.
     */
    private boolean isValidNumber(String field, StringBuffer messages, String errorText) {
        boolean result = true;
        if (field == null || field.length() == 0) {
            result = false;
            messages.append(bundle.getString(errorText));
            messages.append("\n");
            return result;
        }
        for (int i = 0; i < field.length(); i++) {
            if (!Character.isDigit(field.charAt(i))) {
                result = false;
                messages.append(bundle.getString(errorText));
                messages.append("\n");
                return result;
            }
        }
        return result;
    }

    private boolean isValidEmailAddress(String field, StringBuffer messages, String errorText) {
        boolean valid = false;
        if(field != null && countCharInString('@', field) == 1) {
            int index = field.indexOf('@');
            if(field.length() > 1 && field.length() > index + 1 && countCharInString('.', field.substring(index+1, field.length()-1)) > 0) {
                valid = true;
            }
        }
        if(!valid) {
            messages.append(bundle.getString(errorText));
            messages.append("\n");
        }
        return valid;
    }

    /**
     * Returns 0 for a null string. The boxed Character is unboxed in the comparison, so characters
     * are compared by value, not by identity.
     */
    private int countCharInString(Character c, String str) {
        int count=0;
        if(str != null) {
            for (int i=0; i < str.length(); i++) {
                if(str.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A value of only whitespace counts as empty because of the trim. Each empty field adds one
     * bundle message line.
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
     * Returns false when validation fails or the write reports failure. Returns true when the user
     * declines confirmation, in which case the form is reverted and nothing is written, and also
     * when cleanup fails and nothing is written. The cleanup chosen before the write can delete
     * operators or declaration data through the mediator, so the order is: decide, confirm, clean
     * up, write.
     */
    public boolean doSave() {
        boolean result = true;

        result = validateInput();
        if (result) {

            try {
                boolean proceed = false;
                int answer = -1;
                DeclarationDAO declDAO = new DeclarationDAO();
                // Only the emptiness of the result is used. Confirmation and cleanup are
                // considered only when at least one declaration is stored. An SQLException here
                // skips the rest and is logged by the outer catch.
                List<DeclarationDTO> dto = declDAO.selectAllCustomQuery("SELECT * FROM INTRASTAT_DECLARATION");
                boolean declarationsExist = !dto.isEmpty();
                String message = "";
                boolean showConfirmDialog = false;
                DeclarationsAction declarationsAction = null;
                // A placeholder. It is replaced by a copy of user only for
                // SAVE_DECLARATIONS_FOR_OLD_USER.
                OperatorDTO oldUser = new OperatorDTO();
                // A decision table keyed by the option pair stored in user, the newly selected
                // radio button, and whether the identifier or type differs from user. If the
                // stored pair has both flags false, none of the branches match, and the save
                // proceeds without a dialog.
                if (formPanel.getBulstat() != null && declarationsExist) {
                    // Stored as ISO only. Switching to TDP deletes all declarations after
                    // confirmation. Switching to both keeps them: unchanged identifier and type
                    // give SAVE_ALL_DECLARATIONS, while changed ones give
                    // SAVE_DECLARATIONS_FOR_OLD_USER. Staying ISO with a changed identifier or
                    // type only asks for confirmation.
                    if (user.getIso() && !user.getTdp()) { // init TDP=false and ISO=true
                        if (tdpRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            declarationsAction = DeclarationsAction.DELETE_ALL_DECLARATIONS;
                            message = bundle.getString("user.deletequestion");
                        } else if (tdpIsoRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.savedeclarations.isotdp");
                            if (formPanel.getBulstat().equals(user.getBulstat()) && formPanel.getType().equals(user.getCodeType())) {
                                declarationsAction = DeclarationsAction.SAVE_ALL_DECLARATIONS;
                            } else {
                                declarationsAction = DeclarationsAction.SAVE_DECLARATIONS_FOR_OLD_USER;
                            }
                        } else if (!formPanel.getBulstat().equals(user.getBulstat()) || !formPanel.getType().equals(user.getCodeType())) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.savedeclarations.self");
                        }
                    } else if (user.getTdp() && !user.getIso()) { // init TDP=true and ISO=false
                        if (isoRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            declarationsAction = DeclarationsAction.DELETE_ALL_DECLARATIONS;
                            message = bundle.getString("user.deletequestion");

                        } else if (tdpIsoRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.savedeclarations.others");
                            declarationsAction = DeclarationsAction.SAVE_ALL_DECLARATIONS;
                        } else if (!formPanel.getBulstat().equals(user.getBulstat()) || !formPanel.getType().equals(user.getCodeType())) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.savedeclarations.self");
                        }
                    } else if (user.getTdp() && user.getIso()) {// init TDP=true and ISO=true
                        if (isoRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.deletedeclarations.others");
                            declarationsAction = DeclarationsAction.DELETE_OTHER_ISOS;
                        } else if (tdpRadioButton.isSelected()) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.deletedeclarations.self");
                            declarationsAction = DeclarationsAction.KEEP_ONLY_OTHER_ISOS_DECLARATIONS;
                        } else if (!formPanel.getBulstat().equals(user.getBulstat()) || !formPanel.getType().equals(user.getCodeType())) {
                            showConfirmDialog = true;
                            message = bundle.getString("user.savedeclarations.self");
                        }
                    }
                }

                // answer stays -1 when no dialog is shown. The next test also requires
                // showConfirmDialog, so skipping the dialog never counts as a refusal.
                if (showConfirmDialog) {
                    answer = JOptionPane.showConfirmDialog(parent, message, bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
                }

                // A refusal restores the form from user and clears the dirty flag. No cleanup or
                // write runs.
                if(answer != JOptionPane.YES_OPTION && showConfirmDialog) {
                    doUndo();
                    setDirty(false);
                    result = true;
                    proceed = false;
                } else if(declarationsAction == DeclarationsAction.DELETE_ALL_DECLARATIONS) {
                     proceed = deleteAllDeclarations();
                } else if(declarationsAction == DeclarationsAction.SAVE_DECLARATIONS_FOR_OLD_USER) {
                    // The copy must be taken here, before user is overwritten from the form below.
                    // It is marked TDP only, and it is written as a new operator only after the
                    // main write succeeds.
                    oldUser = user.getCopy();
                    oldUser.setIso(false);
                    oldUser.setTdp(true);
                    proceed = true;
                } else if(declarationsAction == DeclarationsAction.DELETE_OTHER_ISOS) {
                    // Loads the operator list and deletes every operator whose id is not 1,
                    // stopping at the first failed delete with proceed false. If the list cannot
                    // be fetched, proceed stays false; an empty list leaves it true.
                    ModelEvent modEvent = parent.getMediator()
                                        .getOperatorViewListAction().execute();
                                if (modEvent.isSuccess()) {
                                    proceed = true;
                                    List<OperatorViewDTO> ops
                                            = (List<OperatorViewDTO>) modEvent.getData();
                                    for (OperatorViewDTO operator : ops) {
                                        if (operator.getId() != 1) {
                                            ModelEvent event = parent.getMediator()
                                                    .getDeleteOperatorAction().execute(operator);
                                            if (!event.isSuccess()) {
                                                proceed = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                } else if(declarationsAction == DeclarationsAction.KEEP_ONLY_OTHER_ISOS_DECLARATIONS) {
                    // proceed becomes true only if both the default operator's lookup by
                    // Constants.DEFAULT_OPERATOR_ID and the deletion of its data succeed.
                    ModelEvent event = parent.getMediator()
                                            .getFindOperatorAction().execute(Constants.DEFAULT_OPERATOR_ID);
                                    if (event.isSuccess()) {
                                        OperatorDTO operator = (OperatorDTO) event.getData();
                                        ModelEvent deleteData = parent.getMediator()
                                                .getDeleteDataForOperatorAction().execute(operator.getId());
                                        if (deleteData.isSuccess()) {
                                            proceed = true;
                                        }
                                    }
                } else{
                    // Reached with no cleanup action, and also for SAVE_ALL_DECLARATIONS, which
                    // has no branch of its own and needs no cleanup.
                    proceed = true;
                }

                // When proceed is false, nothing is written and the dirty flag is left as it was.
                if (proceed) {

                // The busy state set here is cleared in the worker's done method.
                JXStatusPanel.setBusyState(true);

                // Maps the radio buttons back to the two flags: TDP for "tdp" or "both", and ISO
                // for "iso" or "both".
                user.setTdp(tdpRadioButton.isSelected() || tdpIsoRadioButton.isSelected());
                user.setIso(isoRadioButton.isSelected() || tdpIsoRadioButton.isSelected());
                user.setAddress(formPanel.getAddress());
                user.setCity(formPanel.getCity());
                user.setPostCode(formPanel.getPostCode());
                user.setBulstat(formPanel.getBulstat());
                user.setCodeType(formPanel.getType());
                user.setCompany(formPanel.getCompany());
                user.setContactAddress(formPanel.getContactAddress());
                user.setContactCity(formPanel.getContactCity());
                user.setContactPostCode(formPanel.getContactPostCode());
                user.setContactEmail(formPanel.getContactEmail());
                user.setContactFirstname(formPanel.getContactFirstName());
                user.setContactLastname(formPanel.getContactLastName());
                user.setContactMobilePhone(formPanel.getContactMobilePhone());
                user.setContactPhone(formPanel.getContactPhone());
                user.setFax(formPanel.getFax());
                user.setPhone(formPanel.getPhone());

                // The write runs in doInBackground. done shows a single error message when there
                // is exactly one, a generic system error for a severe event with one message, and
                // on success updates the parent's operator action from whether the TDP side is
                // selected.
                SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

                    @Override
                    public ModelEvent doInBackground() {
                        ModelEvent event = action.execute("WRITE_MODE", user);
                        return event;
                    }

                    @Override
                    public void done() {
                        ModelEvent event = null;
                        try {
                            event = get();
                            if (event.isError() && event.getMessages().size() == 1) {
                                JOptionPane.showMessageDialog(UserPanel.this,
                                        event.getMessages().get(0), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                            } else if (event.isSevere() && event.getMessages().size() == 1) {
                                JOptionPane.showMessageDialog(UserPanel.this,
                                        bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                            } else if (event.isSuccess()) {
                                parent.setOperatorActionAvailable(tdpRadioButton.isSelected() || tdpIsoRadioButton.isSelected());
                            }
                        } catch (InterruptedException ex) {
                            Logger.getLogger(LoginDialog.class.getName()).log(Level.SEVERE, ex.getMessage());
                        } catch (ExecutionException ex) {
                            Logger.getLogger(LoginDialog.class.getName()).log(Level.SEVERE, ex.getMessage());
                        }
                        JXStatusPanel.setBusyState(false);
                    }
                };
                worker.execute();

                ModelEvent event = null;
                try {
                    // Waits for the worker's result, so the outcome below and doSave's return
                    // value reflect the finished write.
                    event = worker.get();
                } catch (InterruptedException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
                } catch (ExecutionException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
                }
                // A write that returns an unsuccessful event keeps the panel dirty so the user can
                // retry. Any other outcome follows the success path.
                if (event != null && !event.isSuccess()) {
                    result = false;
                    setDirty(true);
                    ModelEvent stored = action.execute("READ_MODE");
                    if (stored.isSuccess() && stored.getData() != null) {
                        user = (OperatorDTO) stored.getData();
                    }

                } else {
                    // The old operator copy is written only after the edited user has been stored.
                    if(declarationsAction == DeclarationsAction.SAVE_DECLARATIONS_FOR_OLD_USER){
                        writeNewOperatorForAllPreviousDeclarations(oldUser);
                    }
                    
                    setDirty(false);
                    JXStatusPanel.notifyMessage(bundle.getString("common.successsave"));
                    JOptionPane.showMessageDialog(null, bundle.getString("common.successsave"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                    // After every successful save the parent's suitable-operator state is
                    // refreshed. If the existence check itself fails, the state is left unchanged.
                    ModelEvent existsEvent = parent.getMediator().getExistsSuitableOperatorAction().execute();

                    // Verify only whether there is suitable operator still and set the state accordingly
                    if (existsEvent.isSuccess() && !(Boolean) existsEvent.getData()) {

                        JOptionPane.showMessageDialog(UserPanel.this,
                                bundle.getString("user.operatorerror"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                        parent.setSuitableOperatorState(false);
                    } else if (existsEvent.isSuccess() && (Boolean) existsEvent.getData()) {
                        parent.setSuitableOperatorState(true);
                    }
                }
                }

            } catch (SQLException ex) {
                Logger.getLogger(UserPanel.class.getName()).log(Level.SEVERE, null, ex);
                result = false;
                JOptionPane.showMessageDialog(this,
                        bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return result;
    }

    /**
     * Copies user back into the form. Both flags select "both", ISO alone selects "iso", and any
     * pair without ISO selects "tdp". This differs from initData, which selects nothing directly
     * for a pair with both flags false. Returns true on every path.
     */
    public boolean doUndo() {
        boolean result = false;

        JXStatusPanel.setBusyState(true);

        if (user.getIso()) {
            if (user.getTdp()) {
                tdpIsoRadioButton.setSelected(true);
            } else {
                isoRadioButton.setSelected(true);
            }
        } else {
            tdpRadioButton.setSelected(true);
        }
        formPanel.setAddress(user.getAddress());
        formPanel.setCity(user.getCity());
        formPanel.setPostCode(user.getPostCode());
        formPanel.setBulstat(user.getBulstat());
        formPanel.setType(user.getCodeType());
        formPanel.setCompany(user.getCompany());
        formPanel.setContactAddress(user.getContactAddress());
        formPanel.setContactCity(user.getContactCity());
        formPanel.setContactPostCode(user.getContactPostCode());
        formPanel.setContactEmail(user.getContactEmail());
        formPanel.setContactFirstName(user.getContactFirstname());
        formPanel.setContactLastName(user.getContactLastname());
        formPanel.setContactMobilePhone(user.getContactMobilePhone());
        formPanel.setContactPhone(user.getContactPhone());
        formPanel.setFax(user.getFax());
        formPanel.setPhone(user.getPhone());

        JXStatusPanel.setBusyState(false);
        result = true;
        return result;
    }

    /**
     * On success with data, stores the operator as user and fills the radio buttons and form from
     * it. An error or severe event with exactly one message shows a dialog. Other outcomes are
     * silent and leave user unchanged. The panel is always marked clean at the end.
     */
    public void initData() {

        JXStatusPanel.setBusyState(true);

        ModelEvent event = action.execute("READ_MODE");
        if (event.isSuccess() && event.getData() != null) {
            user = (OperatorDTO) event.getData();

            // Exactly one of these is set to true when at least one flag is true, matching the
            // three radio options.
            isoRadioButton.setSelected(user.getIso() && !user.getTdp());
            tdpRadioButton.setSelected(user.getTdp() && !user.getIso());
            tdpIsoRadioButton.setSelected(user.getTdp() && user.getIso());

            formPanel.setAddress(user.getAddress());
            formPanel.setCity(user.getCity());
            formPanel.setPostCode(user.getPostCode());
            formPanel.setBulstat(user.getBulstat());
            formPanel.setType(user.getCodeType());
            formPanel.setCompany(user.getCompany());
            formPanel.setContactAddress(user.getContactAddress());
            formPanel.setContactCity(user.getContactCity());
            formPanel.setContactPostCode(user.getContactPostCode());
            formPanel.setContactEmail(user.getContactEmail());
            formPanel.setContactFirstName(user.getContactFirstname());
            formPanel.setContactLastName(user.getContactLastname());
            formPanel.setContactMobilePhone(user.getContactMobilePhone());
            formPanel.setContactPhone(user.getContactPhone());
            formPanel.setFax(user.getFax());
            formPanel.setPhone(user.getPhone());
        } else if (event.isError() && event.getMessages().size() == 1) {
            JOptionPane.showMessageDialog(this,
                    event.getMessages().get(0), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
        } else if (event.isSevere() && event.getMessages().size() == 1) {
            JOptionPane.showMessageDialog(this,
                    bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
        }

        setDirty(false);
        JXStatusPanel.setBusyState(false);
    }

    /**
     * basePanel already exists from initComponents. The form sits in its centre, below topPanel at
     * its north.
     */
    private void initForm(MainFrame parent) {
        formPanel = new UserEditPanel(parent);
        basePanel.add(formPanel, BorderLayout.CENTER);
    }

    /**
     * Placed at the north of this panel's BorderLayout, above basePanel, which initComponents puts
     * at LINE_START.
     */
    private void initHeader() {
        JXHeaderPanel headerPanel = new JXHeaderPanel(bundle.getString("user.header"),
                bundle.getString("user.tip"));
        add(headerPanel, BorderLayout.NORTH);
    }

    /**
     * Any insert or remove in a form document marks the panel dirty, without comparing the text
     * against user.
     */
    public void insertUpdate(DocumentEvent e) {
        setDirty(true);
    }

    public void removeUpdate(DocumentEvent e) {
        setDirty(true);
    }

    /**
     * Attribute changes do not count as edits, so the dirty flag is left untouched here.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Walks the operator list. An operator whose id is not 1 is deleted entirely; the operator
     * with id 1 is kept, but its data is deleted. The loop stops at the first failure and returns
     * false. For ids [1, 4], deleting data for 1 gives true and deleting operator 4 gives true, so
     * it returns true. An empty list or a failed list fetch returns false.
     */
    private boolean deleteAllDeclarations() {
        boolean proceed = false;

        ModelEvent modEvent = parent.getMediator()
                .getOperatorViewListAction().execute();
        if (modEvent.isSuccess()) {
            List<OperatorViewDTO> ops
                    = (List<OperatorViewDTO>) modEvent.getData();
            for (OperatorViewDTO operator : ops) {
                if (operator.getId() != 1) {
                    modEvent = parent.getMediator()
                            .getDeleteOperatorAction().execute(operator);
                    if (!modEvent.isSuccess()) {
                        proceed = false;
                        break;
                    }
                    proceed = true;
                } else { //delete the declarations of this operator
                    ModelEvent d_event = parent.getMediator().getDeleteDataForOperatorAction().execute(operator.getId());
                    if (!d_event.isSuccess()) {
                        proceed = false;
                        break;
                    }
                    proceed = true;
                }
            }
        }

        return proceed;
    }

    /**
     * Writes op as a new operator in WRITE_NEW_MODE on a worker and returns immediately. The
     * returned event is filled in by done when the worker finishes, so its data and status are not
     * yet set when the method returns.
     */
    private ModelEvent writeNewOperatorForAllPreviousDeclarations(OperatorDTO op) throws SQLException {
        final ModelEvent result = new ModelEvent();
        final OperatorDTO operator = op;
        SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

            @Override
            public ModelEvent doInBackground() {
                String actionMode = "WRITE_NEW_MODE";
                ModelEvent event = parent.getMediator().getModifyOperatorAction().
                        execute(actionMode, operator);
                return event;
            }

            @Override
            public void done() {
                ModelEvent event = null;
                try {
                    event = get();
                    // On success, it re-checks whether a suitable operator exists and updates the
                    // parent the same way doSave does. The returned event is marked SUCCESS only
                    // when a suitable operator exists and the stored declarations and their results
                    // are moved to the new operator.
                    if (event.isSuccess()) {
                        result.setData(operator);
                        ModelEvent existsEvent = parent.getMediator().getExistsSuitableOperatorAction().execute();
                        // Verify only whether there is suitable operator still and set the state accordingly
                        if (existsEvent.isSuccess() && !(Boolean) existsEvent.getData()) {

                            JOptionPane.showMessageDialog(UserPanel.this,
                                    bundle.getString("user.operatorerror"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                            parent.setSuitableOperatorState(false);
                        } else if (existsEvent.isSuccess() && (Boolean) existsEvent.getData()) {
                            parent.setSuitableOperatorState(true);

                            ModelEvent updateId = parent.getMediator().getUpdateOperatorIdForAllOperatorDataAction().execute(result.getData());
                            if (updateId.isSuccess()) {
                                result.setStatus(ModelEvent.Status.SUCCESS);
                            }
                        }
                    } else if (event.isError() && event.getMessages().size() == 1) {

                        result.setStatus(ModelEvent.Status.ERROR);
                        JOptionPane.showMessageDialog(UserPanel.this,
                                event.getMessages().get(0), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                    } else if (event.isSevere() && event.getMessages().size() == 1) {

                        result.setStatus(ModelEvent.Status.SEVERE);
                        JOptionPane.showMessageDialog(UserPanel.this,
                                bundle.getString("common.systemerror"), bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
                } catch (ExecutionException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage());
                }
            }
        };
        worker.execute();

        return result;
    }

    /**
     * The cleanup chosen by doSave's decision table. SAVE_ALL_DECLARATIONS has no dedicated
     * branch; it proceeds straight to the write.
     */
    private enum DeclarationsAction {

        DELETE_ALL_DECLARATIONS,
        SAVE_DECLARATIONS_FOR_OLD_USER,
        SAVE_ALL_DECLARATIONS,
        DELETE_OTHER_ISOS,
        KEEP_ONLY_OTHER_ISOS_DECLARATIONS
    }

    private javax.swing.JPanel basePanel;
    private javax.swing.JRadioButton isoRadioButton;
    /**
     * Holds all three radio buttons, so selecting one deselects the other two.
     */
    private javax.swing.ButtonGroup isoTdpButtonGroup;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JRadioButton tdpIsoRadioButton;
    private javax.swing.JRadioButton tdpRadioButton;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JPanel topPanel;
    private javax.swing.JButton undoButton;

    /**
     * Builds the static layout. The toolbar and leftPanel, which holds the ISO and TDP options, go
     * in topPanel. The combined option sits at topPanel's LINE_END rather than in the grid.
     * topPanel sits at the north of basePanel, and basePanel at LINE_START of this panel. Texts
     * and the panel's own listeners are attached later by the constructor.
     */
    private void initComponents() {

        isoTdpButtonGroup = new javax.swing.ButtonGroup();
        basePanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        saveButton = new javax.swing.JButton();
        undoButton = new javax.swing.JButton();
        leftPanel = new javax.swing.JPanel();
        isoRadioButton = new javax.swing.JRadioButton();
        tdpRadioButton = new javax.swing.JRadioButton();
        tdpIsoRadioButton = new javax.swing.JRadioButton();

        setLayout(new java.awt.BorderLayout());

        basePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 0, 0));
        basePanel.setLayout(new java.awt.BorderLayout());

        topPanel.setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/save.gif"))); // NOI18N
        saveButton.setToolTipText("");
        saveButton.setFocusPainted(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        saveButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(saveButton);

        undoButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/arrow_undo.png"))); // NOI18N
        undoButton.setFocusPainted(false);
        undoButton.setFocusable(false);
        undoButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        undoButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        undoButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(undoButton);

        topPanel.add(toolBar, java.awt.BorderLayout.NORTH);

        // Two rows and as many columns as needed, so the ISO option sits above the TDP option.
        leftPanel.setLayout(new java.awt.GridLayout(2, 0));

        isoTdpButtonGroup.add(isoRadioButton);
        isoRadioButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        isoRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                isoRadioButtonActionPerformed(evt);
            }
        });
        leftPanel.add(isoRadioButton);

        isoTdpButtonGroup.add(tdpRadioButton);
        tdpRadioButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        tdpRadioButton.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        tdpRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tdpRadioButtonActionPerformed(evt);
            }
        });
        leftPanel.add(tdpRadioButton);

        topPanel.add(leftPanel, java.awt.BorderLayout.WEST);
        leftPanel.getAccessibleContext().setAccessibleParent(topPanel);

        isoTdpButtonGroup.add(tdpIsoRadioButton);
        tdpIsoRadioButton.setActionCommand("");
        tdpIsoRadioButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        tdpIsoRadioButton.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        topPanel.add(tdpIsoRadioButton, java.awt.BorderLayout.LINE_END);
        tdpIsoRadioButton.getAccessibleContext().setAccessibleParent(leftPanel);

        basePanel.add(topPanel, java.awt.BorderLayout.NORTH);

        add(basePanel, java.awt.BorderLayout.LINE_START);
    }

    /**
     * Radio clicks are handled in actionPerformed, which the constructor registers as a second
     * listener. This handler has no body.
     */
    private void isoRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void tdpRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }
}
