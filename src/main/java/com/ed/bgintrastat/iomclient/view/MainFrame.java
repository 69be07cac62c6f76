/*
 * Runs the application's main window: a card-layout frame that owns every panel and menu command
 * and routes them through inner Action classes to the RequestMediator, the DAO classes and the
 * hosted panels. The constructor builds actions, menus, panels and JavaHelp in that order. It then
 * blocks on a modal login and sets menu availability from the TDP-state and suitable-operator
 * checks. Navigation actions share one pattern: ask the PersistenceManager whether the current
 * view may be left, register the new view, initialise the target panel, set its help topic, then
 * show its card. Declarations are told apart by the strings ARRIVAL/DISPATCH and
 * REGULAR/CORRECTIVE/MONTH passed to panels and DAOs.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.AbstractDAO;
import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.EnvelopesIsdDAO;
import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationSummaryDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.action.ImportResultsAction;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceManager;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Takes basePanel and the menu and menu-item fields from BaseMainFrame. initActions binds actions
 * to those items, and initPanels fills basePanel, whose layout showPanel treats as a CardLayout.
 * Every inner action reads bundle, mediator and the panel fields of this instance, so they only
 * work once the constructor has assigned them.
 */
public final class MainFrame extends BaseMainFrame{

    /**
     * Overwritten as the constructor's first step, so the actions never use the instance created
     * here. setMediator can swap it later, after which every action's mediator calls go to the new
     * object.
     */
    private RequestMediator mediator = new RequestMediator();

    // actions
    private ArrivalAction arrivalAction;
    /**
     * Each action is created once in initActions and kept here, so menu items, panels and the
     * execute* wrappers all share the same instance. Enabling or disabling one, as
     * setOperatorActionAvailable does for operatorProfileAction, changes every component bound to
     * it.
     */
    private DispatchAction dispatchAction;
    private EditArrivalsModeAction editArrivalsModeAction;
    private EditDispatchesModeAction editDispatchesModeAction;
    private ShowEditableArrivalsAction showEditableArrivalsAction;
    private ShowEditableDispatchesAction showEditableDispatchesAction;
    private CorrectArrivalsModeAction correctArrivalsModeAction;
    private CorrectDispatchesModeAction correctDispatchesModeAction;
    private ShowCorrectableArrivalsAction showCorrectableArrivalsAction;
    private ShowCorrectableDispatchesAction showCorrectableDispatchesAction;
    private ViewArrivalAction viewArrivalAction;
    private ViewDispatchAction viewDispatchAction;
    private ExportLedgerArrivalsAction exportLedgerArrivalsAction;
    private ExportLedgerDispatchesAction exportLedgerDispatchesAction;
    private ExitAction exitAction;
    private ViewReadyDeclareAction viewReadyDeclareAction;
    private ViewInsresDeclarationAction viewInsresDeclarationAction;
    private ViewLedgersAction viewLedgersAction;
    private UserProfileAction userProfileAction;
    private OperatorProfileAction operatorProfileAction;
    private EnvelopeAction envelopeAction;
    private GoToExportAction goToExportAction;
    private ViewGoToDeclaration viewGoToDeclaration;
    private EditGoToDeclaration editGoToDeclaration;
    private NewDeclarationNilAction newDeclarationNilAction;
    private EditDeclarationNilAction editDeclarationNilAction;
    private ExportLogAction exportLogAction;
    private AboutAction aboutAction;
    private SettingsAction settingsAction;
    private PasswordAction passwordAction;
    private ComplianceAction complianceAction;
    private ResultsAction resultsAction;
    private ThresholdAction thresholdAction;
    private CommodityAction commodityAction;
    private CountryAction countryAction;
    private ChoiceAction choiceAction;
    private ViewResultsAction viewResultsAction;
    // jpanel
    private ChoicePanel choicePanel;
    /**
     * Each panel is built once in initPanels, added to basePanel under its card name, and then
     * reused. Navigation re-runs the panel's initData instead of building a new panel.
     */
    private OperatorPanel operatorPanel;
    private UserPanel userPanel;
    private ChangeUserPassPanel changeUserPassPanel;
    private NewMonthPanel newDeclarationPanel;
    private EditMonthPanel editDeclarationPanel;
    private ViewDeclarationPanel viewDeclarationPanel;
    private ViewReadyDeclarationPanel viewReadyDeclarationPanel;
    private ViewLedgersPanel viewLedgersPanel;
    private ExportEnvelopePanel exportEnvelopePanel;
    private ResultsPanel resultsPanel;
    private CompliancePanel compliancePanel;
    private ThresholdPanel thresholdPanel;
    private LoadCommodityCodePanel loadCommodityCodePanel;

    // model
    private PersistenceManager persistenceManager;
    /**
     * Read from the mediator before initActions runs, because every action constructor and
     * initMenus take their labels and tooltips from it. It is not refreshed when setMediator is
     * called.
     */
    private ResourceBundle bundle;

    /**
     * Assigned only when initHelp loads the help set. showcorrective, setHelpOnButton and
     * setDefaultHelpContext call helpBroker directly, so they depend on that load having worked.
     */
    private HelpSet helpSet;
    private HelpBroker helpBroker;

    // panels
    private static final String CHOICE_PANEL = "CHOICE_PANEL";
    /**
     * Card names for basePanel's CardLayout. The same string must be used in basePanel.add inside
     * initPanels and in showPanel, because CardLayout.show does nothing for a name it does not
     * know and the current card simply stays visible.
     */
    private static final String OPERATOR_PANEL = "OPERATOR_PANEL";
    private static final String USER_PANEL = "USER_PANEL";
    private static final String CHANGE_USER_PASS_PANEL = "CHANGE_USER_PASS_PANEL";
    private static final String NEW_DECLARATION_PANEL = "NEW_DECLARATION_PANEL";
    private static final String EDIT_DECLARATION_PANEL = "EDIT_DECLARATION_PANEL";
    private static final String VIEW_DECLARATION_PANEL = "VIEW_DECLARATION_PANEL";
    private static final String EXPORT_ENVELOPE_PANEL = "EXPORT_ENVELOPE_PANEL";
    private static final String RESULTS_PANEL = "RESULTS_PANEL";
    private static final String READY_DECLARE_PANEL = "READY_DECLARE_PANEL";
    private static final String LEDGERS_PANEL = "LEDGERS_PANEL";
    private static final String EXPORT_LEDGER_PANEL = "EXPORT_LEDGER_PANEL";
    private static final String COMPLIANCE_PANEL = "COMPLIANCE_PANEL";
    private static final String THRESHOLD_PANEL = "THRESHOLD_PANEL";
    private static final String LOAD_CC_PANEL = "LOAD_CC_PANEL";

    /**
     * Source tags for gotoCreateNilDeclaration and goToDeclarationView. They pick whether header
     * and transaction data come from newDeclarationPanel or from editDeclarationPanel; any other
     * string matches neither branch.
     */
    private static final String EDIT_MONTH = "editMonth";
    private static final String NEW_MONTH = "newMonth";

    /**
     * Initialisation order is required. Actions must exist before initPanels, since the
     * declaration panels receive viewGoToDeclaration, editGoToDeclaration, newDeclarationNilAction
     * and goToExportAction. choicePanel must exist before the login-time calls to
     * setOperatorActionAvailable and setSuitableOperatorState, which both touch it. initMenus
     * gives helpMenuItem its text and F1 accelerator before initHelp attaches the listener that
     * opens help.
     */
    public MainFrame(RequestMediator mediator){
        this.mediator=mediator;
        this.bundle = mediator.getBundle();
        // change delay
        ToolTipManager.sharedInstance().setDismissDelay(20000);

        new WaitingDialog(this);
        initActions();
        initMenus();
        initPanels();
        initHelp();

        // Width and height are each 97% of the screen, truncated by the int cast. A 1920x1080
        // screen gives 1920*0.97 = 1862.4, truncated to 1862, and 1080*0.97 = 1047.6, truncated to
        // 1047. setLocationRelativeTo(null) then centres that size on the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double percent = 0.97d;

        // The icon is loaded with Class.getResource, so the path counts from the classpath root
        // and needs its leading slash. The help-set path in initHelp goes through the class loader
        // instead and has none.
        this.setIconImage(new ImageIcon(this.getClass().
                getResource("/com/ed/bgintrastat/iomclient/img/nra_logo_16x16.png")).getImage());
        this.setSize((int) (screenSize.width * percent), (int) (screenSize.height * percent));
        this.setLocationRelativeTo(null);
        // The dialog is modal, so setVisible(true) blocks the constructor until the dialog is
        // closed. getResult is read only afterwards and decides between exiting and continuing.
        LoginDialog loginDialog = new LoginDialog(this,getMediator().getLoginAction());
        loginDialog.setModal(true);
        loginDialog.setVisible(true);

        // A false result runs exitAction, which shuts down the DAO layer and calls System.exit(0)
        // only when canLeaveCurrentPersistenceView returns true. The dialog is disposed explicitly
        // only on the success path.
        if (!loginDialog.getResult()) {
            exitAction.actionPerformed(null);
        } else {
            loginDialog.dispose();
        }

        // The data is cast to Boolean and unboxed, so the TDP-state action must put a non-null
        // Boolean in its event. The value switches operatorProfileAction and the choice panel's
        // operator control together.
        boolean result = (Boolean)getMediator().getFindTDPStateAction().execute().getData();
        setOperatorActionAvailable(result);

        // check for existence of suitable operator
        ModelEvent existsEvent = getMediator().getExistsSuitableOperatorAction().execute();
        // Menu state changes only when the check itself succeeds; on failure the menus keep the
        // enabled state they had. With data false the user is told first and the declaration menus
        // are then disabled. Because the data is a Boolean, the else-if branch is reached exactly
        // when it is true.
        if (existsEvent.isSuccess()) {
            if (!(Boolean) existsEvent.getData()) {
                JOptionPane.showMessageDialog(this, bundle.getString("user.operatorerror"),
                        bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                setSuitableOperatorState (false);
            } else if ((Boolean) existsEvent.getData()) {
                setSuitableOperatorState(true);
            }
        }
    }
/**
* Инициализация на помощния раздел
 */
    private void initHelp() {
        // Resolved through the class loader, so the path is relative to the classpath root and has
        // no leading slash.
        String helpHS = "com/ed/bgintrastat/iomclient/help/iom_helpset.hs";
        ClassLoader classLoader = getClass().getClassLoader();

        // load
        try {
            URL hsURL = HelpSet.findHelpSet(classLoader, helpHS);
            helpSet = new HelpSet(null, hsURL);
            helpBroker = helpSet.createHelpBroker();
            // F1 and the help menu item open the topic set for the component that fired the event.
            // CSH.DisplayHelpFromSource looks that topic up through helpBroker.
            helpMenuItem.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));

        } catch (Exception ex) {
            // Any failure while locating or loading the help set is only logged. The frame still
            // opens, but helpSet and helpBroker stay unset.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Makes the given help ID the frame's context-sensitive topic, so F1 opens it. Every
     * navigation action calls this with the chapter ID of the card it is about to show, and
     * ChoiceAction restores the default through setDefaultHelpContext.
     */
    void showcorrective(String context) {
        helpBroker.enableHelp(this, context, helpSet);
    }

    /**
     * Attaches a help topic to one button, so that pressing the button opens that topic through
     * the broker.
     */
    void setHelpOnButton(JButton button, String context) {
        helpBroker.enableHelpOnButton(button, context, null);
    }

    /**
     * Restores the intro.main topic for the whole frame. ChoiceAction calls it before returning to
     * the choice card.
     */
    void setDefaultHelpContext() {
        helpBroker.enableHelp(this, "intro.main", helpSet);
    }

    public RequestMediator getMediator() {
        return mediator;
    }

    /**
     * Only the field is replaced. bundle, and the user and password actions handed to userPanel
     * and changeUserPassPanel in initPanels, still come from the previous mediator.
     */
    public void setMediator(RequestMediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Returns false while no PersistenceManager exists, which is the case until initPanels creates
     * it. After that the decision is delegated to the manager, which every navigation action also
     * consults.
     */
    public boolean canLeaveCurrentPersistenceView() {
        if (this.persistenceManager != null) {
            return persistenceManager.canLeaveCurrentPersistenceView();
        }
        return false;
    }

    /**
     * The execute* wrappers let panels trigger the frame's actions directly. Each action's
     * actionPerformed ignores its event argument, so null is passed.
     */
    void executeUserProfileAction() {
        userProfileAction.actionPerformed(null);
    }

    void executeOperatorProfileAction() {
        operatorProfileAction.actionPerformed(null);
    }

    void executeArrivalAction() {
        arrivalAction.actionPerformed(null);
    }

    void executeDispatchAction() {
        dispatchAction.actionPerformed(null);
    }

    void executeEditArrivalsModeAction() {
        editArrivalsModeAction.actionPerformed(null);
    }

    void executeEditDispatchesModeAction() {
        editDispatchesModeAction.actionPerformed(null);
    }

    /**
     * Picks one of four show actions from two states of the edit panel: REGULAR or CORRECTIVE
     * mode, and the flow, where anything other than ARRIVAL counts as dispatch. Example: mode
     * CORRECTIVE with flow DISPATCH runs showCorrectableDispatchesAction. Nothing happens when no
     * flow is set, when the current view may not be left, or when the mode is neither literal. The
     * show actions do not check canLeaveCurrentPersistenceView themselves, so on this path this
     * test is their gate.
     */
    void executeShowEditableResultsAction() {
        if (editDeclarationPanel.getFlow() != null && canLeaveCurrentPersistenceView()) {
            if (editDeclarationPanel.getRegularOrCorrective().equals("REGULAR")) {
                if ("ARRIVAL".equals(editDeclarationPanel.getFlow())) {
                    showEditableArrivalsAction.actionPerformed(null);
                } else {
                    showEditableDispatchesAction.actionPerformed(null);
                }
            }
            else if(editDeclarationPanel.getRegularOrCorrective().equals("CORRECTIVE")) {
                if ("ARRIVAL".equals(editDeclarationPanel.getFlow())) {
                    showCorrectableArrivalsAction.actionPerformed(null);
                } else {
                    showCorrectableDispatchesAction.actionPerformed(null);
                }
            }
        }
    }

    void executeCorrectArrivalsModeAction() {
        correctArrivalsModeAction.actionPerformed(null);
    }

    void executeCorrectDispatchesModeAction() {
        correctDispatchesModeAction.actionPerformed(null);
    }

    void executeEnvelopeAction() {
        envelopeAction.actionPerformed(null);
    }

    void executeGoToExportAction() {
        goToExportAction.actionPerformed(null);
    }

    /**
     * newLedgerMenu's enabled flag serves as the record of the current state: if it already equals
     * the requested state, nothing is touched. This relies on every listed item, the choice panel
     * and correctMenu having last been set together with it.
     */
    void setSuitableOperatorState(boolean state) {
        if (this.newLedgerMenu.isEnabled() != state) {
            this.newLedgerMenu.setEnabled(state);
            this.editLedgerMenu.setEnabled(state);
            this.viewReadyDeclareMenuItem.setEnabled(state);
            this.viewInsresMenuItem.setEnabled(state);
            this.viewResultsMenuItem.setEnabled(state);
            this.exportEnvelopeMenuItem.setEnabled(state);

            this.choicePanel.setSuitableOperatorState(state);
            this.correctMenu.setEnabled(state);
        }
    }

    /**
     * Opens a given declaration in the edit panel, always in corrective mode. The DTO's flow picks
     * dispatch mode for DISPATCH and arrival mode for anything else. Unlike the menu actions, it
     * neither asks canLeaveCurrentPersistenceView nor toggles the busy indicator, and it registers
     * editDeclarationPanel as the persistence view before initialising it.
     */
    void executeEditMonth(DeclarationDTO month) {
        persistenceManager.setCurrentPersistenceView(editDeclarationPanel);

                    if (month.getFlow().equals("DISPATCH")) {

                        editDeclarationPanel.initDispatchMode("CORRECTIVE");
                    } else {

                        editDeclarationPanel.initArrivalMode("CORRECTIVE");
                    }

                    // In corrective editing the nil-declaration button is hidden, as in
                    // CorrectArrivalsModeAction and CorrectDispatchesModeAction. The transaction
                    // panel is also told it is not in new-month mode.
                    editDeclarationPanel.getTransactionPanel().getNilButton().setVisible(false); 
                    editDeclarationPanel.getTransactionPanel().setIsNewMonthPanel(false);
                    editDeclarationPanel.initData(month);
                    showcorrective("chapter2edit");
                    showPanel(EDIT_DECLARATION_PANEL);
    }

    /**
     * Creates the one PersistenceManager the whole frame uses, then every panel, each added to
     * basePanel under its card name. Panels that take actions receive the instances built in
     * initActions, so that method must run first. The choice panel is shown last, so the frame
     * opens on it.
     */
    private void initPanels() {
        persistenceManager = new PersistenceManager(bundle);

        choicePanel = new ChoicePanel(this);
        basePanel.add(CHOICE_PANEL, choicePanel);

        operatorPanel = new OperatorPanel(this);
        basePanel.add(OPERATOR_PANEL, operatorPanel);

        userPanel = new UserPanel(this, mediator.getUserAction());
        basePanel.add(USER_PANEL, userPanel);

        changeUserPassPanel = new ChangeUserPassPanel(this, mediator.getChangeUserPassAction());
        basePanel.add(CHANGE_USER_PASS_PANEL, changeUserPassPanel);

        newDeclarationPanel = new NewMonthPanel(this, viewGoToDeclaration, newDeclarationNilAction);
        basePanel.add(NEW_DECLARATION_PANEL, newDeclarationPanel);

        editDeclarationPanel = new EditMonthPanel(this, editGoToDeclaration, editDeclarationNilAction);
                basePanel.add(EDIT_DECLARATION_PANEL,editDeclarationPanel);

        viewDeclarationPanel = new ViewDeclarationPanel(this, editGoToDeclaration, newDeclarationNilAction,
                goToExportAction);
        basePanel.add(VIEW_DECLARATION_PANEL,viewDeclarationPanel);

        exportEnvelopePanel = new ExportEnvelopePanel(this, null, null);
        basePanel.add(EXPORT_ENVELOPE_PANEL,exportEnvelopePanel);

        resultsPanel = new ResultsPanel(this);
        basePanel.add(RESULTS_PANEL,resultsPanel);

        compliancePanel = new CompliancePanel(this);
        basePanel.add(COMPLIANCE_PANEL,compliancePanel);

        viewReadyDeclarationPanel = new ViewReadyDeclarationPanel(this, null, null);
        basePanel.add(READY_DECLARE_PANEL,viewReadyDeclarationPanel);

        viewLedgersPanel = new ViewLedgersPanel(this, null, null);
        basePanel.add(LEDGERS_PANEL,viewLedgersPanel);

        thresholdPanel = new ThresholdPanel(this);
        basePanel.add(THRESHOLD_PANEL,thresholdPanel);

        loadCommodityCodePanel = new LoadCommodityCodePanel(this);
        basePanel.add(LOAD_CC_PANEL, loadCommodityCodePanel);

        // show current
        showPanel(CHOICE_PANEL);
    }

    /**
     * Casts basePanel's layout to CardLayout, so BaseMainFrame must give basePanel a CardLayout.
     * The name must be one that was passed to basePanel.add in initPanels.
     */
    public void showPanel(String name) {
        ((CardLayout) basePanel.getLayout()).show(basePanel, name);
    }

    /**
     * Operator-profile availability is kept in two places, the shared action and the choice panel,
     * and both are set together here.
     */
    void setOperatorActionAvailable(boolean state) {
        operatorProfileAction.setEnabled(state);
        choicePanel.setOperatorActionAvailable(state);
    }

    /**
     * Actions must exist before initPanels, which passes several of them to panels. Binding with
     * setAction copies each action's name, tooltip and mnemonic onto its menu item and ties the
     * item's enabled state to the action, so disabling an action also disables its item.
     */
    private void initActions() {
        arrivalAction = new ArrivalAction();
        dispatchAction = new DispatchAction();
        editArrivalsModeAction = new EditArrivalsModeAction();
        editDispatchesModeAction = new EditDispatchesModeAction();
        correctArrivalsModeAction = new CorrectArrivalsModeAction();
        correctDispatchesModeAction = new CorrectDispatchesModeAction();
        showEditableArrivalsAction = new ShowEditableArrivalsAction();
        showCorrectableArrivalsAction = new ShowCorrectableArrivalsAction();
        showCorrectableDispatchesAction = new ShowCorrectableDispatchesAction();
        showEditableDispatchesAction = new ShowEditableDispatchesAction();
        viewArrivalAction = new ViewArrivalAction();
        viewDispatchAction = new ViewDispatchAction();
        exportLedgerArrivalsAction = new ExportLedgerArrivalsAction();
        exportLedgerDispatchesAction = new ExportLedgerDispatchesAction();
        exitAction = new ExitAction();
        viewReadyDeclareAction = new ViewReadyDeclareAction();
        viewInsresDeclarationAction = new ViewInsresDeclarationAction();
        viewLedgersAction = new ViewLedgersAction();
        viewGoToDeclaration = new ViewGoToDeclaration();
        editGoToDeclaration = new EditGoToDeclaration();
        editDeclarationNilAction = new EditDeclarationNilAction();
        newDeclarationNilAction = new NewDeclarationNilAction();
        userProfileAction = new UserProfileAction();
        operatorProfileAction = new OperatorProfileAction();
        envelopeAction = new EnvelopeAction();
        goToExportAction = new GoToExportAction();
        exportLogAction = new ExportLogAction();
        aboutAction = new AboutAction();
        settingsAction = new SettingsAction();
        passwordAction = new PasswordAction();

        complianceAction = new ComplianceAction();
        resultsAction = new ResultsAction();
        thresholdAction = new ThresholdAction();
        
        commodityAction = new CommodityAction();
        countryAction = new CountryAction();

        choiceAction = new ChoiceAction();

        viewResultsAction = new ViewResultsAction();

        exitMenuItem.setAction(exitAction);

        viewReadyDeclareMenuItem.setAction(viewReadyDeclareAction);
        viewInsresMenuItem.setAction(viewInsresDeclarationAction);
        viewLedgersMenuItem.setAction(viewLedgersAction);

        //newLedgerMenu
        newArrivalMenuItem.setAction(arrivalAction);
        newDispatchMenuItem.setAction(dispatchAction);

        //editLedgerMenu
        editArrivalsMenuItem.setAction(editArrivalsModeAction);
        correctArrivalsMenuItem.setAction(correctArrivalsModeAction);
        correctDispatchesMenuItem.setAction(correctDispatchesModeAction);
        editDispatchesMenuItem.setAction(editDispatchesModeAction);

        userProfileMenuItem.setAction(userProfileAction);
        operatorProfileMenuItem.setAction(operatorProfileAction);

        exportEnvelopeMenuItem.setAction(envelopeAction);
        exportLogAction.setEnabled(false);

        // loadMenu is hidden here even though initMenus later sets its text, so it does not
        // appear. countryMenuItem is handled the same way below, and its action is also disabled.
        loadMenu.setVisible(false);

        aboutMenuItem.setAction(aboutAction);

        choiceMenuItem.setAction(choiceAction);
        settingsMenuItem.setAction(settingsAction);

         //toolsMenu
        passwordMenuItem.setAction(passwordAction);
        complianceMenuItem.setAction(complianceAction);
        // resultsAction is bound to both loadProtocolsMenuItem and resultsMenuItem. Both items
        // therefore run the same XML import and share one enabled state.
        loadProtocolsMenuItem.setAction(resultsAction);
        commodityMenuItem.setAction(commodityAction);
        resultsMenuItem.setAction(resultsAction);
        thresholdMenuItem.setAction(thresholdAction);
        commodityMenuItem.setAction(commodityAction);
        countryMenuItem.setAction(countryAction);
        countryAction.setEnabled(false);
        countryMenuItem.setVisible(false);

        viewResultsMenuItem.setAction(viewResultsAction);

    }

    /**
     * Only menu containers and the help item get text here; items bound to an Action in
     * initActions take their text from the action. F1 becomes the help item's accelerator, and
     * initHelp later attaches the listener that opens help.
     */
    private void initMenus() {
        fileMenu.setText(bundle.getString("frame.file"));
        profileMenu.setText(bundle.getString("frame.profile"));
        toolsMenu.setText(bundle.getString("frame.tools"));
        helpMenu.setText(bundle.getString("frame.help"));
        helpMenuItem.setText(bundle.getString("frame.help"));
        helpMenuItem.setToolTipText(bundle.getString("frame.help.tip"));
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        loadMenu.setText(bundle.getString("frame.loadnew"));
        monthDeclMenu.setText(bundle.getString("frame.monthdecl"));
        newLedgerMenu.setText(bundle.getString("frame.newmonth"));
        editLedgerMenu.setText(bundle.getString("frame.editmonth"));
        correctMenu.setText(bundle.getString("frame.correctivemenu"));
    }

    /**
     * Opens the new-declaration panel for an arrival ledger. newDeclarationPanel is registered as
     * the current persistence view before its data is reset, so the next navigation asks it
     * whether leaving is allowed. The busy indicator is switched on before the panel work and off
     * after it, all on the event thread.
     */
    private class ArrivalAction extends AbstractAction{

        ArrivalAction() {
            putValue(Action.NAME, bundle.getString("frame.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.arrivals.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if (persistenceManager.canLeaveCurrentPersistenceView()) {
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Arrivals");
                persistenceManager.setCurrentPersistenceView(newDeclarationPanel);
                newDeclarationPanel.initArrivalMode();
                newDeclarationPanel.initData();
                showcorrective("chapter2new");
                newDeclarationPanel.getTransactionPanel().setIsNewMonthPanel(true);
                showPanel(NEW_DECLARATION_PANEL);
                JXStatusPanel.setBusyState(false);
            }
        }
    }

    /**
     * Same steps as ArrivalAction, but puts newDeclarationPanel in dispatch mode. Both actions set
     * the chapter2new help topic and the new-month flag on the transaction panel before the card
     * is shown.
     */
    private class DispatchAction extends AbstractAction{

        DispatchAction() {
            putValue(Action.NAME, bundle.getString("frame.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.dispatches.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));

        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if (persistenceManager.canLeaveCurrentPersistenceView()) {
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Dispatch");
                persistenceManager.setCurrentPersistenceView(newDeclarationPanel);
                newDeclarationPanel.initDispatchMode();
                newDeclarationPanel.initData();
                showcorrective("chapter2new");
                newDeclarationPanel.getTransactionPanel().setIsNewMonthPanel(true);
                showPanel(NEW_DECLARATION_PANEL);
                JXStatusPanel.setBusyState(false);
            }
            
        }
    }

    /**
     * Prepares the edit panel for a regular arrival ledger with no declaration loaded: data is
     * reset and the transaction buttons are disabled. ShowEditableArrivalsAction enables them
     * again once a declaration has been selected and loaded.
     */
    private class EditArrivalsModeAction extends AbstractAction{
        EditArrivalsModeAction(){
            putValue(Action.NAME, bundle.getString("frame.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.editarrivals.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Edit Arrivals");
                persistenceManager.setCurrentPersistenceView(editDeclarationPanel);
                editDeclarationPanel.initArrivalMode("REGULAR");
                editDeclarationPanel.initData();
                editDeclarationPanel.getTransactionPanel().setIsNewMonthPanel(false);
                editDeclarationPanel.getTransactionPanel().getNilButton().setVisible(true);
                editDeclarationPanel.getTransactionPanel().enableButtons(false);
                showcorrective ("chapter2edit");
                JXStatusPanel.setBusyState(false);
                showPanel(EDIT_DECLARATION_PANEL);
            }

        }
    }

    /**
     * Lets the user pick a regular arrival declaration and loads it into the edit panel. The
     * selection's id is used to read its export record and fill in its regular status. The record
     * counts as exported when an envelope exists for its regular id. The declaration is then
     * looked up and, depending on those flags, its regular declaration may be deleted before
     * editing.
     */
    private class ShowEditableArrivalsAction extends AbstractAction{
        ShowEditableArrivalsAction(){
            putValue(Action.NAME, bundle.getString("frame.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.editarrivals.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JXStatusPanel.setBusyState(true);
            ModelEvent event = editDeclarationPanel.displayResults(MainFrame.this,"ARRIVAL","REGULAR");
            if(event.isSuccess()){
             DeclarationDAO dao = new DeclarationDAO();
             DeclarationResultDTO result = (DeclarationResultDTO)event.getData();
             DeclarationExportDTO expDTO = dao.selectExportById(result.getId());
             EnvelopesIsdDAO envDAO = new EnvelopesIsdDAO();
             try {                
                expDTO = dao.findRegularStatusForExport(expDTO);
                boolean isExported = envDAO.existsForDeclaration(expDTO.getRegularId())
?true:false;
                expDTO.setExported(isExported);
                } catch (SQLException ex) {
                // If reading the regular status or checking the envelope fails, the error is only
                // logged. expDTO keeps the values selectExportById returned, including its
                // exported flag, and the flow continues.
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                    
                event = mediator.getFindDeclarationAction().execute(expDTO.getId());
                if(event.isSuccess()){
                // Outcomes by flags. Exported with no insres asks the user: NO stops and disables
                // the buttons, YES deletes the regular declaration when one exists. Not exported,
                // with a regular declaration and no insres, deletes it without asking. With an
                // insres nothing is deleted. Closing the dialog returns neither YES nor NO, so
                // editing proceeds and nothing is deleted.
                boolean proceed = true;
                // ask
                if(expDTO.isExported() && !result.isWithInsres()){
                   int answer = JOptionPane.showConfirmDialog(MainFrame.this,
                            bundle.getString("editarrival.askregular"),
                            bundle.getString("common.question"),JOptionPane.YES_NO_OPTION);
                   if(answer==JOptionPane.NO_OPTION){
                       proceed = false;
                   }
                   else if(answer == JOptionPane.YES_OPTION){
                      if(result.isWithRegular()){
                       mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                      }
                   }
                }
                else if (result.isWithRegular() && !result.isWithInsres()){
                    mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                }
                // When proceed holds, the found declaration is cast to DeclarationDTO, loaded into
                // the panel and its transaction buttons are enabled; otherwise the buttons are
                // disabled.
                if(proceed){
                    DeclarationDTO dto = new DeclarationDTO();
                    dto = (DeclarationDTO)event.getData();
                    editDeclarationPanel.initData(dto);
                    editDeclarationPanel.getTransactionPanel().enableButtons(true);
                }
                else {
                    editDeclarationPanel.getTransactionPanel().enableButtons(false);
                }
                }//if(event.isSuccess)
            }
        // The busy indicator is cleared whether or not a declaration was chosen and found.
        JXStatusPanel.setBusyState(false);

        }
    }

    /**
     * Same preparation as EditArrivalsModeAction, for dispatches. Here editDeclarationPanel is
     * registered as the persistence view after it has been initialised rather than before.
     */
    private class EditDispatchesModeAction extends AbstractAction{
        EditDispatchesModeAction(){
            putValue(Action.NAME, bundle.getString("frame.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.editdispatches.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState (true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Edit Dispatch");
                editDeclarationPanel.initDispatchMode("REGULAR");
                editDeclarationPanel.initData();
                editDeclarationPanel.getTransactionPanel().setIsNewMonthPanel(false);
                editDeclarationPanel.getTransactionPanel().getNilButton().setVisible(true);
                editDeclarationPanel.getTransactionPanel().enableButtons(false);
                showcorrective("chapter2edit");
                persistenceManager.setCurrentPersistenceView(editDeclarationPanel);
                JXStatusPanel.setBusyState(false);
                showPanel(EDIT_DECLARATION_PANEL);
            }
        }
    }

    /**
     * Dispatch counterpart of ShowEditableArrivalsAction, with the same exported, regular and
     * insres decisions and the editdispatch.askregular question. Here the declaration is looked up
     * by the selection's id rather than by the export record's id.
     */
    private class ShowEditableDispatchesAction extends AbstractAction{
        ShowEditableDispatchesAction(){
            putValue(Action.NAME, bundle.getString("frame.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.editdispatches.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            JXStatusPanel.setBusyState(true);
            ModelEvent event = editDeclarationPanel.displayResults(MainFrame.this,"DISPATCH","REGULAR");
            if(event.isSuccess()){
             DeclarationDAO dao = new DeclarationDAO();
             DeclarationResultDTO result = (DeclarationResultDTO)event.getData();
             DeclarationExportDTO expDTO = dao.selectExportById(result.getId());
             EnvelopesIsdDAO envDAO = new EnvelopesIsdDAO();
             try {
                expDTO = dao.findRegularStatusForExport(expDTO);
                boolean isExported = envDAO.existsForDeclaration(expDTO.getRegularId())
?true:false;
                expDTO.setExported(isExported);
                } catch (SQLException ex) {
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                // get selected declaration
                event = mediator.getFindDeclarationAction().execute(result.getId());
                if(event.isSuccess()){
                    boolean proceed = true;
                    // ask
                    if(expDTO.isExported() && !result.isWithInsres()){
                        int answer = JOptionPane.showConfirmDialog(MainFrame.this, 
                                bundle.getString("editdispatch.askregular"),
                                bundle.getString("common.question"),JOptionPane.YES_NO_OPTION);
                   if(answer==JOptionPane.NO_OPTION){
                       proceed = false;
                   }
                   else if(answer == JOptionPane.YES_OPTION){
                      if(result.isWithRegular()){
                       mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                      }
                   }
                }
                else if (result.isWithRegular() && !result.isWithInsres()){//if the declaration has regular status without insres
                    mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                }
                if(proceed){
                    DeclarationDTO dto = new DeclarationDTO();
                    dto = (DeclarationDTO)event.getData();
                    editDeclarationPanel.initData(dto);
                    editDeclarationPanel.getTransactionPanel().enableButtons(true);

                }
                else {
                    editDeclarationPanel.getTransactionPanel().enableButtons(false);
                }
                }
            }
        JXStatusPanel.setBusyState(false);

        }
    }

    /**
     * Runs when the nil button on the new-month panel is used. It first asks whether a declaration
     * already exists for the header's operator, reference period and flow. It goes on to
     * gotoCreateNilDeclaration only when neither blocking case applies.
     */
    private class NewDeclarationNilAction extends AbstractAction{
        @Override
        public void actionPerformed(ActionEvent e){
            //check if the declaration for this month already exists
            Date refPeriod = new Date(newDeclarationPanel.getHeaderPanel().getRefYear()-1900,
                             newDeclarationPanel.getHeaderPanel().getRefMonth(), 1);
            // The flow comes from the transaction panel's arrivals flag, while the period uses the
            // header's reference year and month. The deprecated Date constructor takes the year
            // minus 1900 and a zero-based month, and the day is fixed at 1.
            String flow = newDeclarationPanel.getTransactionPanel().getIsArrivalsMode()?"ARRIVAL":"DISPATCH";
            ModelEvent event = getMediator().getExistsDeclarationAction().execute(
                             newDeclarationPanel.getHeaderPanel().getOperatorResult().getId(),
                             refPeriod, flow);
            // Only the first DeclarationResultDTO in the list is checked, and only when the panel
            // is in new-month mode, no data has been entered and the lookup succeeded. A first
            // result with a regular or an insres status shows declareheader.exists. A first result
            // with neither shows declareheader.ledger.exists. In both cases nothing is generated.
            // Any other state, such as data already entered or a failed lookup, goes straight to
            // generation.
            if (newDeclarationPanel.getTransactionPanel().getIsNewMonthPanel()
                    && !newDeclarationPanel.getTransactionPanel().isDataEntered()
                    && event.isSuccess()
                    && (List) event.getData() != null
                    && (((DeclarationResultDTO) ((List) event.getData()).get(0)).isWithRegular()
                    || ((DeclarationResultDTO) ((List) event.getData()).get(0)).isWithInsres())) {
                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.exists")
                        , bundle.getString("common.info"), JOptionPane.QUESTION_MESSAGE);
            } else if (newDeclarationPanel.getTransactionPanel().getIsNewMonthPanel()
                    && !newDeclarationPanel.getTransactionPanel().isDataEntered()
                    && event.isSuccess()
                    && (List) event.getData() != null
                    && !((DeclarationResultDTO) ((List) event.getData()).get(0)).isWithRegular()
                    && !((DeclarationResultDTO) ((List) event.getData()).get(0)).isWithInsres()) {
                JOptionPane.showMessageDialog(null, bundle.getString("declareheader.ledger.exists")
                        , bundle.getString("common.info"), JOptionPane.QUESTION_MESSAGE);
            } else {
                gotoCreateNilDeclaration(NEW_MONTH);
                }
              }
    }

    /**
     * Unlike the new-month path, runs no existence check and goes straight to
     * gotoCreateNilDeclaration for the edit panel.
     */
    private class EditDeclarationNilAction extends AbstractAction{
        @Override
        public void actionPerformed(ActionEvent e){
            gotoCreateNilDeclaration (EDIT_MONTH);
        }
    }

    /**
     * Creates a nil declaration for the operator, month and flow shown in the panel chosen by
     * source. An existing regular declaration with an insres blocks it. An existing MONTH
     * declaration is, after confirmation, deleted and replaced by an empty one; the panel then
     * generates the nil data and goToDeclarationView saves it and opens the envelope view. With no
     * regular and no MONTH declaration, the nil data is generated directly. With regular
     * declarations, no insres and no MONTH declaration, nothing is generated.
     */
    public void gotoCreateNilDeclaration(String source){
        try { 
            DeclarationDTO declaration = null;
            InsresDAO insresDAO = new InsresDAO();
            int month = 0;
            int year = 0;
            String flow = "";
            OperatorResultDTO operator = null;
            if (source.equals(NEW_MONTH)) {
                month = newDeclarationPanel.getHeaderPanel().getMonth();
                year = newDeclarationPanel.getHeaderPanel().getYear();
                flow = newDeclarationPanel.getHeaderPanel().isArrivalMode() ? "ARRIVAL" : "DISPATCH";
                operator = newDeclarationPanel.getHeaderPanel().getOperatorResult();
            } else if (source.equals(EDIT_MONTH)) {
                month = editDeclarationPanel.getHeaderPanel().getMonth();
                year = editDeclarationPanel.getHeaderPanel().getYear();
                flow = editDeclarationPanel.getHeaderPanel().isArrivalMode() ? "ARRIVAL" : "DISPATCH";
                operator = editDeclarationPanel.getHeaderPanel().getOperatorResult();
            }
            int operatorId = operator.getId();
            String func = "REGULAR";
            // cal.clear() zeroes every field first, so refPeriod is midnight on day 1 of the
            // month, using Calendar's zero-based month (0 is January). The same instant is passed
            // as both ends of the period range in the DAO queries below.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date refPeriod = cal.getTime();
            int declID;
            ResultDTO res;
            DeclarationDAO declDAO = new DeclarationDAO();
            List<Integer> idList = declDAO.selectDeclarationIds(operatorId, flow, func, refPeriod, refPeriod);
            res = new ResultDTO();
                // Regular ids are looked up in turn until one has an insres; that result, or the
                // last id's result when none has one, reaches the check below.
                if (idList.size() != 0) {
                    for (int i = 0; i < idList.size(); i++) {
                        declID = idList.get(i);
                        res = insresDAO.selectByDeclarationId(declID);
                        if (res != null && res.getId() != null) {
                            break;
                        }
                    }

                    // res starts as an empty ResultDTO, so with no regular ids the check does not
                    // stop the method. A null from selectByDeclarationId also lets the method
                    // continue.
                    if (res != null && res.getId() != null) {
                        JOptionPane.showMessageDialog(null, bundle.getString("insres.exists"));
                        return;
                    }
                }
                // func is switched to MONTH and reused both for this query and as the func of the
                // replacement declaration written below.
                func = "MONTH";
                List<Integer> idMonthList = declDAO.selectDeclarationIds(operatorId, flow, func, refPeriod, refPeriod);

                // With a MONTH declaration present, the user must confirm replacing it. Any answer
                // but YES leaves it untouched. Because idMonthList is not empty, the final
                // direct-generation branch is skipped as well.
                if (idMonthList.size() != 0) {
                    int answer = JOptionPane.showConfirmDialog(MainFrame.this,
                            bundle.getString("generatenil.askregular"),
                            bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
                    
                    if (answer == JOptionPane.YES_OPTION) {

                        // delete the existing declaration
                        DeclarationDAO dao = new DeclarationDAO();
                        // The first MONTH declaration's creation date and currency code are read
                        // before the delete, so the empty replacement keeps them. Every total
                        // starts at zero except net mass, which is set to ONE, and the transaction
                        // list is empty.
                        declaration = dao.selectById(idMonthList.get(0));
                        Date creationDate = declaration.getCreationDate();
                        String currencyCode = declaration.getCurrencyCode();
                        mediator.getDeleteDeclarationAction().execute(idMonthList.get(0));
                        
                        // create an empty declaration in its place
                        DeclarationDTO initialDeclaration = new DeclarationDTO();
                        initialDeclaration.setFlow(flow);
                        initialDeclaration.setFunc(func);
                        initialDeclaration.setIsdCreatedForISOId(operator.getId());
                        initialDeclaration.setRefPeriod(refPeriod);
                        initialDeclaration.setTotalInvAmount(BigDecimal.ZERO);
                        initialDeclaration.setTotalNetMass(BigDecimal.ONE);
                        initialDeclaration.setTotalNumLines(0);
                        initialDeclaration.setTotalStatValue(BigDecimal.ZERO);
                         List<TransactionViewDTO> emptyList = new ArrayList<TransactionViewDTO>();
                         initialDeclaration.setTransactions(emptyList);
                         initialDeclaration.setCurrencyCode(currencyCode);
                        initialDeclaration.setCreationDate(creationDate);
                        initialDeclaration.setTotalNumDetailLines(0);
                        // The new row's id is used to reload it, but declaration is then
                        // reassigned to whatever the panel's doGenerateNilDeclaration returns.
                        // Only a non-null result from that call opens the declaration view.
                        int newID = dao.writeNewDeclaration(initialDeclaration);
                        declaration = dao.selectById(newID);

                        // fill it with a minimum data 
                         if (source.equals(NEW_MONTH)) {
                             declaration = newDeclarationPanel.getTransactionPanel().doGenerateNilDeclaration();
                             if (declaration != null) {
                                 goToDeclarationView(NEW_MONTH);
                             }
                         } else if (source.equals(EDIT_MONTH)) {
                           declaration = editDeclarationPanel.getTransactionPanel().doGenerateNilDeclaration();
                             if (declaration != null) {
                                 goToDeclarationView(EDIT_MONTH);
                             }

                         }
                    }
                    
                }
                // Direct generation happens only when neither a regular nor a MONTH declaration
                // exists for this operator, flow and month.
                if (idList.size() == 0 && idMonthList.size() == 0) {
                    if (source.equals(NEW_MONTH)) {
                        declaration = newDeclarationPanel.getTransactionPanel().doGenerateNilDeclaration();
                        if (declaration != null) {
                            goToDeclarationView(NEW_MONTH);
                        }
                    } else if (source.equals(EDIT_MONTH)) {
                        declaration = editDeclarationPanel.getTransactionPanel().doGenerateNilDeclaration();
                        if (declaration != null) {
                            goToDeclarationView(EDIT_MONTH);
                        }
                    }
                }
        } catch (Exception ex) {
            // Any exception from the DAOs, the mediator or the panels is logged, and the method
            // returns with no message shown to the user.
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves the chosen panel's transactions and opens the export-envelope card for that
     * declaration's month, year, flow and operator. The current persistence view is cleared before
     * saving, and the panel is marked not dirty afterwards. The edit branch also re-enables the
     * go-to-month button. When the save returns null or a declaration without an id, no card is
     * shown, but the persistence view stays cleared.
     */
    protected void goToDeclarationView(String source) {
        DeclarationDTO declaration = null;
        int year = 0;
        int month = 0;
        OperatorResultDTO operator = new OperatorResultDTO();
        persistenceManager.setNoCurrentPersistenceView();
        if (EDIT_MONTH.equals(source)) {
            declaration = editDeclarationPanel.getTransactionPanel().doSaveDeclaration();
            month = editDeclarationPanel.getHeaderPanel().getMonth();
            year = editDeclarationPanel.getHeaderPanel().getYear();
            editDeclarationPanel.getTransactionPanel().getGoToMonthDecButton().setEnabled(true);
            operator = editDeclarationPanel.getHeaderPanel().getOperatorResult();
            editDeclarationPanel.getTransactionPanel().setDirty(false);
        } else if (NEW_MONTH.equals(source)) {
            declaration = newDeclarationPanel.getTransactionPanel().doSaveDeclaration();
            month = newDeclarationPanel.getHeaderPanel().getMonth();
            year = newDeclarationPanel.getHeaderPanel().getYear();
            operator = newDeclarationPanel.getHeaderPanel().getOperatorResult();
            newDeclarationPanel.getTransactionPanel().setDirty(false);                    
        }

        if (declaration != null && declaration.getId() != null) {
            Date date = new GregorianCalendar(year, month, 1).getTime();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
            String minText = dateFormatter.format(date);
            MessageFormat.format(bundle.getString("viewdeclare.tipsingle"), minText);
        // The envelope panel gets the header's month and year as read, together with the saved
        // declaration's flow and the header's operator.
        exportEnvelopePanel.initData(month, year, declaration.getFlow(), operator);
        showcorrective("chapter2view");
        showPanel(EXPORT_ENVELOPE_PANEL);
        }
    }

    /**
     * Carries no name or tooltip; it only routes a panel button to goToDeclarationView with the
     * NEW_MONTH tag. EditGoToDeclaration below does the same with EDIT_MONTH and is shared by the
     * edit and view declaration panels.
     */
    private class ViewGoToDeclaration extends AbstractAction{

        public ViewGoToDeclaration() {
           }

        @Override
        public void actionPerformed(ActionEvent e) {
            goToDeclarationView(NEW_MONTH);
        }
    }

    private class EditGoToDeclaration extends AbstractAction{
        public EditGoToDeclaration() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            goToDeclarationView(EDIT_MONTH);
        }

        
    }

    /**
     * Opens a selection dialog for arrival declarations. On success, the event's data is a list of
     * DeclarationSummaryDTO, and its first message is passed to the view panel as text. A failed or
     * cancelled selection keeps the current card, but the busy indicator is still cleared.
     * viewDeclarationPanel is not registered as a persistence view.
     */
    private class ViewArrivalAction extends AbstractAction{
        ViewArrivalAction(){
            putValue(Action.NAME, bundle.getString("frame.viewarrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.viewarrivals.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Arrivals");
                ModelEvent event = new SelectViewDeclarationDialog(MainFrame.this).display("ARRIVAL");
                if (event.isSuccess()) {
                    viewDeclarationPanel.initData((List<DeclarationSummaryDTO>) event.getData(),"ARRIVAL", event.getMessages().get(0));
                    showcorrective("chapter2view");
                    showPanel(VIEW_DECLARATION_PANEL);
                }
                JXStatusPanel.setBusyState(false);
            }

        }

    }

    /**
     * Dispatch counterpart of ViewArrivalAction, passing DISPATCH to both the dialog and the view
     * panel.
     */
    private class ViewDispatchAction extends AbstractAction{
        ViewDispatchAction(){
            putValue(Action.NAME, bundle.getString("frame.viewdispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.viewdispatches.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Dispatches");
                ModelEvent event = new SelectViewDeclarationDialog(MainFrame.this).display("DISPATCH");
                if (event.isSuccess()){
                    viewDeclarationPanel.initData((List<DeclarationSummaryDTO>) event.getData(),"DISPATCH", event.getMessages().get(0));
                    showcorrective("chapter2view");
                    showPanel(VIEW_DECLARATION_PANEL);
                }
                JXStatusPanel.setBusyState(false);
            }
        }
    }

    /**
     * Opens the ledger export dialog for arrivals without the leave check and without changing the
     * current card. ExportLedgerDispatchesAction does the same for dispatches.
     */
    private class ExportLedgerArrivalsAction extends AbstractAction{
        ExportLedgerArrivalsAction(){
            putValue(Action.NAME, bundle.getString("frame.export.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.readydeclare.tip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new SelectExportLedger(MainFrame.this).display("ARRIVAL");
        }
    }

    private class ExportLedgerDispatchesAction extends AbstractAction{
        ExportLedgerDispatchesAction(){
            putValue(Action.NAME, bundle.getString("frame.export.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.readydeclare.tip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new SelectExportLedger(MainFrame.this).display("DISPATCH");
        }
    }

    /**
     * Prepares the edit panel for a corrective arrival declaration. editDeclarationPanel is
     * registered as the persistence view, its data is reset, the nil button is hidden, and the
     * transaction buttons stay disabled until ShowCorrectableArrivalsAction loads a selection.
     */
    private class CorrectArrivalsModeAction extends AbstractAction{
        CorrectArrivalsModeAction(){
            putValue(Action.NAME, bundle.getString("frame.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.correctarrivals"));

        }

        @Override
        public void actionPerformed(ActionEvent e) {
        if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState (true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Correct Arrivals");
                persistenceManager.setCurrentPersistenceView(editDeclarationPanel);
                editDeclarationPanel.initArrivalMode("CORRECTIVE");
                editDeclarationPanel.initData();
                editDeclarationPanel.getTransactionPanel().getNilButton().setVisible(false);
                editDeclarationPanel.getTransactionPanel().enableButtons(false);
                showcorrective ("chapter2edit");
                JXStatusPanel.setBusyState(false);
                showPanel(EDIT_DECLARATION_PANEL);
            }
        }
    }

    /**
     * Unlike the regular show actions, there is no exported check. A selection with a regular
     * declaration and no insres always prompts: NO or closing the dialog stops and disables the
     * buttons, while YES deletes that regular declaration and loads the selected one. Without that
     * combination, the selection loads with no prompt.
     */
    private class ShowCorrectableArrivalsAction extends AbstractAction{
        ShowCorrectableArrivalsAction(){
            putValue(Action.NAME, bundle.getString("frame.arrivals"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.correctarrivals"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JXStatusPanel.setBusyState(true);
            ModelEvent event = editDeclarationPanel.displayResults(MainFrame.this,"ARRIVAL","CORRECTIVE");
            if(event.isSuccess()){
                DeclarationResultDTO result = (DeclarationResultDTO)event.getData();
                // get selected declaration
                event = mediator.getFindDeclarationAction().execute(result.getId());
                if(event.isSuccess()){
                boolean proceed = true;
                // ask
                if(result.isWithRegular() && !result.isWithInsres()){
                int answer = JOptionPane.showConfirmDialog(MainFrame.this,
                    bundle.getString("correctarrival.asktoproceed"),
                    bundle.getString("common.question"),JOptionPane.YES_NO_OPTION);
                    if(answer != JOptionPane.YES_OPTION){
                       proceed = false;
                     }
                     else {
                     mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                     }
                }
                 if(proceed){
                DeclarationDTO dto = new DeclarationDTO();
                dto = (DeclarationDTO)event.getData();
                editDeclarationPanel.initData(dto);
                editDeclarationPanel.getTransactionPanel().enableButtons(true);
                 }
                 else {
                 editDeclarationPanel.getTransactionPanel().enableButtons(false);
                 }
               }// if(event.isSuccess())
            }
            JXStatusPanel.setBusyState(false);
        }
    }

    /**
     * Corrective counterpart of CorrectArrivalsModeAction, for dispatches. The persistence view is
     * registered after the panel has been prepared.
     */
    private class CorrectDispatchesModeAction extends AbstractAction{
        CorrectDispatchesModeAction(){
            putValue(Action.NAME, bundle.getString("frame.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.correct.dispatches"));

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Correct Dispatches");
                editDeclarationPanel.initDispatchMode("CORRECTIVE");
                editDeclarationPanel.initData();
                editDeclarationPanel.getTransactionPanel().getNilButton().setVisible(false);
                editDeclarationPanel.getTransactionPanel().enableButtons(false);
                persistenceManager.setCurrentPersistenceView(editDeclarationPanel);
                showcorrective("chapter2edit");
                JXStatusPanel.setBusyState(false);
                showPanel(EDIT_DECLARATION_PANEL);
            }
        }
    }

    /**
     * Same decision as ShowCorrectableArrivalsAction, with DISPATCH passed to displayResults. The
     * confirmation uses the same correctarrival.asktoproceed text.
     */
    private class ShowCorrectableDispatchesAction extends AbstractAction{
        ShowCorrectableDispatchesAction(){
            putValue(Action.NAME, bundle.getString("frame.dispatches"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.correct.dispatches"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JXStatusPanel.setBusyState(true);
            ModelEvent event = editDeclarationPanel.displayResults(MainFrame.this,"DISPATCH","CORRECTIVE");
            if(event.isSuccess()){
                DeclarationResultDTO result = (DeclarationResultDTO)event.getData();
                // get selected declaration
                event = mediator.getFindDeclarationAction().execute(result.getId());
                if(event.isSuccess()){
                boolean proceed = true;
                // ask
                if(result.isWithRegular() && !result.isWithInsres()){
                int answer = JOptionPane.showConfirmDialog(MainFrame.this,
                    bundle.getString("correctarrival.asktoproceed"),
                    bundle.getString("common.question"),JOptionPane.YES_NO_OPTION);
                    if(answer != JOptionPane.YES_OPTION){
                       proceed = false;
                     }
                     else {
                     mediator.getDeleteDeclarationAction().execute(result.getRegularId());
                     }
                }
                 if(proceed){
                DeclarationDTO dto = new DeclarationDTO();
                dto = (DeclarationDTO)event.getData();
                editDeclarationPanel.initData(dto);
                editDeclarationPanel.getTransactionPanel().enableButtons(true);
                 }
                 else {
                 editDeclarationPanel.getTransactionPanel().enableButtons(false);
                 }
               }// if(event.isSuccess())
            }
            JXStatusPanel.setBusyState(false);
        }
    }

    /**
     * Reloads the results panel and shows it under the chapter2result help topic. resultsPanel is
     * not registered as a persistence view.
     */
    private class ViewResultsAction extends AbstractAction{
        ViewResultsAction(){
            putValue(Action.NAME, bundle.getString("frame.viewresults"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.viewresults.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_U));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Results");
                resultsPanel.initData();
                showcorrective("chapter2result");
                showPanel(RESULTS_PANEL);
                JXStatusPanel.setBusyState(false);
            }

        }

    }

    /**
     * Exit is reachable from the menu, from a failed login in the constructor and from the
     * window's close button. All three go through actionPerformed, which exits only when the
     * current view may be left.
     */
    private class ExitAction extends AbstractAction{

        ExitAction(){
            putValue(Action.NAME, bundle.getString("frame.exit"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.exit.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_X));

            // Registered once, when initActions builds the action. Inside the anonymous
            // WindowAdapter, the unqualified actionPerformed call resolves to ExitAction's own
            // method, since WindowAdapter has none.
            MainFrame.this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                actionPerformed(null);
            }
        });
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                // The DAO layer is shut down before System.exit(0), because the JVM stops right
                // after that call.
                AbstractDAO.shutdown();
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Exit\n\n");
                System.exit(0);
            }

        }
    }

    /**
     * Shows the ready-declarations card. initData(true) here and initData(false) in
     * ViewInsresDeclarationAction make the same panel serve two lists. Neither action sets the
     * busy indicator or registers a persistence view.
     */
    private class ViewReadyDeclareAction extends AbstractAction {
        ViewReadyDeclareAction(){
            putValue(Action.NAME, bundle.getString("frame.readydeclare.name"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.readydeclare.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_R));

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Declarations");
                viewReadyDeclarationPanel.initData(true);
                showcorrective("chapter2declare");
                showPanel(READY_DECLARE_PANEL);
            }
        }
    }

    /**
     * Same card as ViewReadyDeclareAction, loaded with initData(false) and the same
     * chapter2declare help topic.
     */
    private class ViewInsresDeclarationAction extends AbstractAction {
        ViewInsresDeclarationAction(){
            putValue(Action.NAME, bundle.getString("frame.readydeclara.insres"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.readydeclare.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_R));

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Declarations");
                viewReadyDeclarationPanel.initData(false);
                showcorrective("chapter2declare");
                showPanel(READY_DECLARE_PANEL);
            }
         }
    }

    /**
     * Reloads the ledgers panel and shows it under the chapter2declare help topic, which the two
     * ready-declaration views also use.
     */
    private class ViewLedgersAction extends AbstractAction {
        ViewLedgersAction() {
            putValue(Action.NAME, bundle.getString("frame.readydeclara.ledgers"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.ledger.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (persistenceManager.canLeaveCurrentPersistenceView()) {
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "View Ledgers");
                viewLedgersPanel.initData();
                showcorrective("chapter2declare");
                showPanel(LEDGERS_PANEL);
            }
        }
    }

    /**
     * userPanel is registered as the persistence view before its data is loaded, so later
     * navigation consults it through the manager.
     */
    private class UserProfileAction extends AbstractAction{
        UserProfileAction(){
            putValue(Action.NAME, bundle.getString("frame.userprof"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.userprof.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_U));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "User");
                persistenceManager.setCurrentPersistenceView (userPanel);
                userPanel.initData();
                showcorrective ("chapter2user");
                showPanel(USER_PANEL);
                JXStatusPanel.setBusyState(false);
            }
        }

    }
    /**
     * Unlike UserProfileAction, it does not register operatorPanel as a persistence view. Its
     * enabled state is set by setOperatorActionAvailable from the TDP-state check at startup.
     */
    private class OperatorProfileAction extends AbstractAction{
        OperatorProfileAction(){
            putValue(Action.NAME, bundle.getString("frame.operatorprof"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.operatorprof.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_O));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Operator Profile");
                operatorPanel.initData();
                showcorrective("chapter2operator");
                showPanel(OPERATOR_PANEL);
                JXStatusPanel.setBusyState(false);
            }
        }
    }

    /**
     * Resets the envelope panel with the no-argument initData. GoToExportAction and
     * goToDeclarationView also pass a period, flow or selection.
     */
    private class EnvelopeAction extends AbstractAction{
        EnvelopeAction(){
            putValue(Action.NAME, bundle.getString("frame.exportenvelope"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.envelope.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_E));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Generate Envelope");
                exportEnvelopePanel.initData();
                showcorrective("chapter2envelope");
                showPanel(EXPORT_ENVELOPE_PANEL);
            }
        }
    }

    /**
     * Moves from the declaration view to the export-envelope panel with the selected declaration
     * pre-filled. It derives a period range from the view's reference periods and reads the
     * selected declaration's flow. It may first offer to generate a REGULAR or CORRECTIVE
     * declaration. The envelope panel then gets the range, the single selected operator and
     * declaration id, and the flow.
     */
    private class GoToExportAction extends AbstractAction{
        GoToExportAction() {
            putValue(Action.NAME, bundle.getString("frame.exportenvelope"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.envelope.tip"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()) {
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Generate Envelope");
                
                exportEnvelopePanel.initData();
                List<Date> refPeriods = viewDeclarationPanel.getRefPeriods();
                List<Integer> declarationIDs = new ArrayList<Integer>();
                declarationIDs.add(viewDeclarationPanel.getSelectedDeclarationId());
                int declId = viewDeclarationPanel.getSelectedDeclarationId();
                List operatorIds = new ArrayList<Integer>();
                operatorIds.add(viewDeclarationPanel.getSelectedOperator());

                // Sorting puts the earliest period first and the latest last. The deprecated
                // getMonth is zero-based and getYear counts from 1900, so 1900 is added back.
                // Example: sorted periods of March and May in one year give minMonth 2 and
                // maxMonth 4, both with the same full year.
                Collections.sort(refPeriods);

                int minMonth = refPeriods.get(0).getMonth();
                int minYear = refPeriods.get(0).getYear() + 1900;

                int maxMonth = refPeriods.get(refPeriods.size() - 1).getMonth();
                int maxYear = refPeriods.get(refPeriods.size() - 1).getYear() + 1900;
                String flow = "";

                // The flow stays empty unless this lookup succeeds, and all the generation logic
                // below is skipped on failure.
                ModelEvent event = mediator.getFindMonthForDeclarationAction().execute(declId);
                if (event.isSuccess()) {
                    DeclarationDTO dto = (DeclarationDTO) event.getData();
                    flow = dto.getFlow();
                    DeclarationDAO dao = new DeclarationDAO();
                    List<Integer> ids = new ArrayList<Integer>();
                    try {
                        // MONTH declarations are searched between the earliest and the latest
                        // period after sorting, for the first selected flow.
                        ids = dao.selectDeclarationIds(viewDeclarationPanel.getSelectedOperator(),
                                viewDeclarationPanel.getSelectedFlows().get(0), "MONTH", refPeriods.get(0), refPeriods.get(refPeriods.size() - 1));
                        // The operator DTO matching the selected operator id is found by a linear
                        // scan of the operator list. It stays null when the list lookup fails or
                        // no id matches.
                        ModelEvent me = mediator.getOperatorListAction().execute();
                        OperatorResultDTO curOperator = null;
                        if (me.isSuccess()) {
                            List<OperatorResultDTO> operators = (List<OperatorResultDTO>) me.getData();
                            for (int i = 0; i < operators.size(); i++) {
                                if (operators.get(i).getId() == viewDeclarationPanel.getSelectedOperator()) {
                                    curOperator = operators.get(i);
                                    break;
                                }
                            }
                        }
                        me = mediator.getFindDeclarationResultListAction().execute(curOperator,
                                new GregorianCalendar(minYear, minMonth, 1).getTime(),
                                viewDeclarationPanel.getSelectedFlows().get(0), "MONTH");
                       List<DeclarationResultDTO> list = (List) me.getData();
                       DeclarationResultDTO regularStatus = dao.selectDeclarationResult(declId);
                        if (ids.size() != 0 ) {
                            boolean idInIds = false;
                             // idInIds becomes true exactly when the selected declaration already
                             // has a regular status. The generate question is therefore asked only
                             // when MONTH declarations exist and the selection has no regular
                             // status yet.
                             if (regularStatus.isWithRegular() == true) { // find the regular status in the found ids
                                idInIds = true;
                               }
                              if(idInIds == false) {
                                 int answer = JOptionPane.showConfirmDialog(null, bundle.getString("question.generate.declaration")
                                        , bundle.getString("common.question"), JOptionPane.YES_NO_OPTION);
                                  if (answer == JOptionPane.YES_OPTION) {
                                      // Only the first result in the list decides the kind:
                                      // without an insres a REGULAR declaration is generated, and
                                      // with one a CORRECTIVE declaration.
                                      DeclarationResultDTO temp = list.get(0);
                                      
                                      if(!temp.isWithInsres()) {
                                          viewDeclarationPanel.generateDeclarationByFunc("REGULAR");
                                      } else {
                                          viewDeclarationPanel.generateDeclarationByFunc("CORRECTIVE");
                                          }
                                  }
                            }
                        }
                    } catch (SQLException ex) {
                        // A failed DAO query is logged, and the envelope panel is still filled and
                        // shown below.
                        Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }


                // Reached whether or not the lookups succeeded, so the envelope card always opens
                // with the period range and the selected operator and declaration id. Min and max
                // are passed as a zero-based month and a full year.
                exportEnvelopePanel.setDataFromDeclarationView(minMonth, minYear, maxMonth, maxYear, operatorIds, declarationIDs, flow);

                showcorrective("chapter2envelope");
                showPanel(EXPORT_ENVELOPE_PANEL);
            }
        }
    }

    private class ExportLogAction extends AbstractAction{
        ExportLogAction(){
            putValue(Action.NAME, bundle.getString("frame.exportlog"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.exportlog.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_L));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Export Log");
            }
        }
    }

    /**
     * Runs without the leave check, because the dialog does not change the current card or the
     * persistence view.
     */
    private class AboutAction extends AbstractAction{
        AboutAction(){
            putValue(Action.NAME, bundle.getString("frame.about"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.about.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_A));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // no check
            Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "About");
            new AboutDialog(MainFrame.this);
        }
    }

    private class SettingsAction extends AbstractAction{
        SettingsAction(){
            putValue(Action.NAME, bundle.getString("frame.settings"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.settings.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_S));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Settings");
                new SettingsDialog(MainFrame.this);
            }
        }
    }

    /**
     * changeUserPassPanel is registered as the persistence view, so later navigation asks it
     * through the manager before leaving.
     */
    private class PasswordAction extends AbstractAction{
        PasswordAction(){
            putValue(Action.NAME, bundle.getString("frame.password"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.password.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_P));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Change Password");
                persistenceManager.setCurrentPersistenceView(changeUserPassPanel);
                changeUserPassPanel.initData();
                showcorrective("chapter2userpass");
                showPanel(CHANGE_USER_PASS_PANEL);
            }
        }
    }

    /**
     * Reloads the compliance panel under the chapter2compliance help topic. No persistence view is
     * registered and no busy indicator is set.
     */
    private class ComplianceAction extends AbstractAction{
        ComplianceAction(){
            putValue(Action.NAME, bundle.getString("frame.compliance"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.compliance.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_C));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){

                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Compliance");
                compliancePanel.initData();
                showcorrective("chapter2compliance");
                showPanel(COMPLIANCE_PANEL);            }
        }
    }

    /**
     * Imports a results XML file chosen by the user; cancelling the chooser does nothing. The
     * import runs through the mediator on a SwingWorker background thread. done() then runs on the
     * event thread, writes each imported ResultDTO with the write action and reports one outcome.
     */
    private class ResultsAction extends AbstractAction{

        ResultsAction(){
            putValue(Action.NAME, bundle.getString("frame.results"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.results.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_R));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Results");

                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new XMLFileChooseFilter(bundle.getString("chooser.xmlfile")));
                fileChooser.setFileView(new XMLFileChooseView());
                int result = fileChooser.showOpenDialog(MainFrame.this);

                if(result == JFileChooser.APPROVE_OPTION){
                    final File file = fileChooser.getSelectedFile();
                    JXStatusPanel.setBusyState(true);
                    JXStatusPanel.writeMessage (bundle.getString("common.wait"));
                    // The busy state and the wait message are set on the event thread before the
                    // worker starts. done() blanks the message as its first step.
                    SwingWorker worker= new SwingWorker<ModelEvent,Void>(){

                        public ModelEvent doInBackground(){
                            ModelEvent event = mediator.getImportResultsAction().execute(file);
                            return event;
                        }

                        public void done(){
                            ModelEvent event = null;
                            JXStatusPanel.writeMessage ("");
                            try{

                                // get() returns the event from doInBackground. An exception thrown
                                // by the import arrives as ExecutionException, is logged and
                                // reported to the user.
                                event = get();

                                if (event.isSuccess()) {
                                    List<ResultDTO> results = (List<ResultDTO>) event.getData();


                                    // An empty list means there is nothing new to write, and it is
                                    // reported with insres.protocol.exists.
                                    if (results.size() == 0) {
                                        JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("insres.protocol.exists"),
                                                bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);

                                    } else {

                                        // write them to database
                                        boolean success = true;
                                        // A failed write does not stop the loop; the remaining
                                        // results are still written. One failure anywhere turns
                                        // the final message into import.error.
                                        for (ResultDTO r : results) {
                                            ModelEvent writeEvent = mediator.getWriteResultsAction().execute(r);
                                            if (!writeEvent.isSuccess()) {

                                                success = false;
                                            }
                                        }

                                        if (success) {

                                            JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("import.success"),
                                                    bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                                        } else {

                                            JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("import.error"),
                                                    bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                } //if (event.isSuccess())
                                else {

                                    // Failure reporting, in order: the INVALID_FILE_ERROR and
                                    // INVALID_STATUS_ERROR markers in the event data get their own
                                    // messages. Otherwise any event messages are listed, and
                                    // failing that a generic import.error is shown.
                                    if (event.getData() != null && event.getData().equals(ImportResultsAction.INVALID_FILE_ERROR)) {
                                        JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("results.invalidfile"),
                                                bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                                    } else if ( event.getData() != null && event.getData().equals(ImportResultsAction.INVALID_STATUS_ERROR)) {
                                       String message = bundle.getString("import.error") + System.lineSeparator() +
                                                bundle.getString("import.protocol.wrongstatus");
                                        JOptionPane.showMessageDialog(MainFrame.this, message,
                                                bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                                    } else if (event.getMessages().size() != 0) {// show the errors
                                        // Example: messages a and b produce the trans.wrongtype
                                        // text, then '- a' and '- b', each followed by a line
                                        // break.
                                        String result = bundle.getString("trans.wrongtype") + " \n";

                                        for (int i = 0; i < event.getMessages().size(); i++) {
                                          result = result + "- " + event.getMessages().get(i) + " \n";
                                        }
                                        JOptionPane.showMessageDialog(null, result,
                                        bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
                                    } else
                                        JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("import.error"),
                                                bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);

                                }
                                // The busy indicator is switched off only after the outcome dialog
                                // has been closed, since showMessageDialog is modal.
                                JXStatusPanel.setBusyState (false);
                            }
                            catch (InterruptedException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
                            }
                            catch (ExecutionException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
                                JXStatusPanel.setBusyState (false);
                                JOptionPane.showMessageDialog(MainFrame.this, bundle.getString("import.error"),
                                        bundle.getString("common.error"), JOptionPane.ERROR_MESSAGE);
                            }

                        }
                    };

                    worker.execute();


                }
            }           
        }
    }

    /**
     * thresholdPanel is registered as the persistence view before initData, as the user and
     * password panels are.
     */
    private class ThresholdAction extends AbstractAction{
        ThresholdAction(){
            putValue(Action.NAME, bundle.getString("frame.threshold"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.threshold.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_T));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView() ){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Threshold");
                persistenceManager.setCurrentPersistenceView(thresholdPanel);
                thresholdPanel.initData();
                showcorrective("chapter2threshold");
                showPanel(THRESHOLD_PANEL);
            }
        }
    }

    /**
     * Loads the commodity-code panel without calling showcorrective, so the help topic stays
     * whatever the previous card set.
     */
    private class CommodityAction extends AbstractAction{
        CommodityAction(){
            putValue(Action.NAME, bundle.getString("frame.commodity"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.commodity.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_M));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
             if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Commodity");
                loadCommodityCodePanel.initData();
                showPanel(LOAD_CC_PANEL);
             }
        }
    }

    /**
     * initActions disables this action and hides its menu item. When run, it shows an XML file
     * chooser after the leave check.
     */
    private class CountryAction extends AbstractAction{
        CountryAction(){
            putValue(Action.NAME, bundle.getString("frame.country"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.country.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_C));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(persistenceManager.canLeaveCurrentPersistenceView()){
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Country");
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new XMLFileChooseFilter(bundle.getString("chooser.xmlfile")));
                fileChooser.setFileView(new XMLFileChooseView());
                int result = fileChooser.showOpenDialog(MainFrame.this);
                if(result==JFileChooser.APPROVE_OPTION){
                    fileChooser.getSelectedFile();
                }
            }
        }
    }

    /**
     * Returns to the start card: help goes back to intro.main, and the busy indicator wraps the
     * switch. The persistence view is not changed here.
     */
    private class ChoiceAction extends AbstractAction{
        ChoiceAction(){
            putValue(Action.NAME, bundle.getString("frame.choice"));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("frame.choice.tip"));
            putValue(Action.MNEMONIC_KEY,  new Integer(KeyEvent.VK_C));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
             if(persistenceManager.canLeaveCurrentPersistenceView()){
                JXStatusPanel.setBusyState(true);
                Logger.getLogger(MainFrame.class.getName()).log(Level.INFO, "Choices");
                setDefaultHelpContext();
                showPanel(CHOICE_PANEL);
                JXStatusPanel.setBusyState(false);
             }

        }
    }
}
