/*
 * Acts as one holder for the client's view actions. Each of some sixty action objects is built the
 * first time its getter is called and then kept, so every later call through the same
 * RequestMediator returns that same object. It also keeps a message ResourceBundle, loaded once
 * for the default locale when the mediator is constructed, and the Settings object obtained from
 * Settings.getInstance() at that time. The bundle is handed only to LoginAction; every other
 * action is built with its no-argument constructor. Getters marked public can be reached from any
 * package; the rest only from classes in com.ed.bgintrastat.iomclient.view.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.util.Settings;
import com.ed.bgintrastat.iomclient.view.action.AddFavouriteAction;
import com.ed.bgintrastat.iomclient.view.action.ChangeUserPassAction;
import com.ed.bgintrastat.iomclient.view.action.CheckForDatabaseUpdateAction;
import com.ed.bgintrastat.iomclient.view.action.CommodityCodeFavourAction;
import com.ed.bgintrastat.iomclient.view.action.CommodityCodeSearchAction;
import com.ed.bgintrastat.iomclient.view.action.CountryListAction;
import com.ed.bgintrastat.iomclient.view.action.DeleteDataForOperatorAction;
import com.ed.bgintrastat.iomclient.view.action.DeleteDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.DeleteOperatorAction;
import com.ed.bgintrastat.iomclient.view.action.DeliveryTermListAction;
import com.ed.bgintrastat.iomclient.view.action.ExistsCommodityAction;
import com.ed.bgintrastat.iomclient.view.action.ExistsDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.ExistsEnvelopeAction;
import com.ed.bgintrastat.iomclient.view.action.ExistsSuitableOperatorAction;
import com.ed.bgintrastat.iomclient.view.action.FindCommodityCodeByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindCommodityCodeByCodeAndYearAction;
import com.ed.bgintrastat.iomclient.view.action.FindCountryByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.FindDeclarationResultAction;
import com.ed.bgintrastat.iomclient.view.action.FindDeclarationResultListAction;
import com.ed.bgintrastat.iomclient.view.action.FindDeclarationSummariesAction;
import com.ed.bgintrastat.iomclient.view.action.FindDeliveryTermsByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindInsresResultListAction;
import com.ed.bgintrastat.iomclient.view.action.FindInsresTransactionForInsresAction;
import com.ed.bgintrastat.iomclient.view.action.FindMonthForDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.FindNatureByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindOperatorAction;
import com.ed.bgintrastat.iomclient.view.action.FindOperatorIdForBulstatAction;
import com.ed.bgintrastat.iomclient.view.action.FindOperatorIdentifierAction;
import com.ed.bgintrastat.iomclient.view.action.FindProcedureByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindReferenceTrackAction;
import com.ed.bgintrastat.iomclient.view.action.FindRegionByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.FindRegularCorrectiveAction;
import com.ed.bgintrastat.iomclient.view.action.FindTDPStateAction;
import com.ed.bgintrastat.iomclient.view.action.FindTransactionsForDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.FindTransportTypeByCodeAction;
import com.ed.bgintrastat.iomclient.view.action.GenerateCorrectiveAction;
import com.ed.bgintrastat.iomclient.view.action.GenerateRegularAction;
import com.ed.bgintrastat.iomclient.view.action.ImportCommoditiesAction;
import com.ed.bgintrastat.iomclient.view.action.ImportResultsAction;
import com.ed.bgintrastat.iomclient.view.action.LoginAction;
import com.ed.bgintrastat.iomclient.view.action.ModifyOperatorAction;
import com.ed.bgintrastat.iomclient.view.action.NatureListAction;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.action.OperatorViewListAction;
import com.ed.bgintrastat.iomclient.view.action.ProcedureListAction;
import com.ed.bgintrastat.iomclient.view.action.RegionListAction;
import com.ed.bgintrastat.iomclient.view.action.RemoveFavouriteAction;
import com.ed.bgintrastat.iomclient.view.action.SaveDeclarationAction;
import com.ed.bgintrastat.iomclient.view.action.SaveThresholdAction;
import com.ed.bgintrastat.iomclient.view.action.SaveTransactionAction;
import com.ed.bgintrastat.iomclient.view.action.ThresholdListAction;
import com.ed.bgintrastat.iomclient.view.action.TotalValueForYearAction;
import com.ed.bgintrastat.iomclient.view.action.TrackMonthAction;
import com.ed.bgintrastat.iomclient.view.action.TransportTypeListAction;
import com.ed.bgintrastat.iomclient.view.action.UpdateDatabaseAction;
import com.ed.bgintrastat.iomclient.view.action.UpdateOperatorIdForAllOperatorDataAction;
import com.ed.bgintrastat.iomclient.view.action.ViewUserAction;
import com.ed.bgintrastat.iomclient.view.action.WriteEnvelopeAction;
import com.ed.bgintrastat.iomclient.view.action.WriteResultsAction;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Declares no constructor, so the implicit no-argument one runs the field initializers. The bundle
 * lookup and then Settings.getInstance() happen each time a mediator is created, and every action
 * field begins null.
 */
public class RequestMediator {
    
    /**
     * Looked up by the slash-separated base name using the default locale current at construction,
     * so a later change to the default locale does not reload it. If no bundle for that base name
     * can be found, ResourceBundle.getBundle throws MissingResourceException and the mediator
     * cannot be created.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("com/ed/bgintrastat/iomclient/view/message", Locale.getDefault());;    
    
    /**
     * This and every action field below start null and are written only by their own getter, which
     * stores the first instance it builds. Nothing in this class clears them, so an action's
     * internal state lasts as long as the mediator does.
     */
    private LoginAction loginAction;
    
    /**
     * Stored under the name userAction, while its getter is getUserAction and its type is
     * ViewUserAction.
     */
    private ViewUserAction userAction;
    
    private ModifyOperatorAction modifyOperatorAction;
    
    private DeleteOperatorAction deleteOperatorAction;
    
    private DeleteDataForOperatorAction deleteDataForOperatorAction;
    
    private ChangeUserPassAction changeUserPassAction;
    
    private CommodityCodeSearchAction commodityCodeSearchAction;
    
    private NatureListAction natureListAction;
    
    private CountryListAction countryListAction;
    
    private OperatorListAction operatorListAction;
    
    private ProcedureListAction procedureListAction;
    
    private TransportTypeListAction transportTypeListAction;
    
    private RegionListAction regionListAction;
    
    private SaveDeclarationAction saveDeclarationAction;
    
    private SaveTransactionAction saveTransactionAction;
    
    private FindDeclarationAction findDeclarationAction;
    
    private FindDeclarationResultListAction findDeclarationResultListAction;
    
    private ExistsDeclarationAction existsDeclarationAction;
    
    private CommodityCodeFavourAction commodityCodeFavourAction;
    
    private DeliveryTermListAction deliveryTermListAction;
    
    private OperatorViewListAction operatorViewListAction;
    
    private FindDeclarationSummariesAction findDeclarationSummariesAction;
    
    private FindDeclarationResultAction findDeclarationResultAction;
    
    private GenerateRegularAction generateRegularAction;
    
    private FindRegularCorrectiveAction findRegularCorrectiveAction;
    
    private FindOperatorAction findOperatorAction;
    
    private ExistsEnvelopeAction existsEnvelopeAction;
    
    private WriteEnvelopeAction writeEnvelopeAction;
    
    private FindOperatorIdForBulstatAction findOperatorIdForBulstatAction;
    
    private FindTransactionsForDeclarationAction findTransactionsForDeclarationAction;
    
    private FindCommodityCodeByCodeAction findCommodityCodeByCodeAction;
    
    private FindCommodityCodeByCodeAndYearAction findCommodityCodeByCodeAndYearAction;
    
    private FindProcedureByCodeAction findProcedureByCodeAction;
    
    private FindTransportTypeByCodeAction findTransportTypeByCodeAction;
    
    private FindRegionByCodeAction findRegionByCodeAction;
    
    private FindDeliveryTermsByCodeAction findDeliveryTermsByCodeAction;
    
    private FindNatureByCodeAction findNatureByCodeAction;
    
    private FindCountryByCodeAction findCountryByCodeAction;
    
    private FindOperatorIdentifierAction findOperatorIdentifierAction;
    
    private WriteResultsAction writeResultsAction;
    
    private ImportResultsAction importResultsAction;
    
    private FindInsresResultListAction findInsresResultListAction;
    
    private FindInsresTransactionForInsresAction findInsresTransactionForInsresAction;
    
    private ThresholdListAction thresholdListAction;
    
    private TotalValueForYearAction totalValueForYearAction;
    
    private AddFavouriteAction addFavouriteAction;
    
    private RemoveFavouriteAction removeFavouriteAction;
    
    private DeleteDeclarationAction deleteDeclarationAction;
    
    private FindReferenceTrackAction findReferenceTrackAction;
    
    private GenerateCorrectiveAction generateCorrectiveAction;
    
    private TrackMonthAction trackMonthAction;
    
    private SaveThresholdAction saveThresholdAction;
    
    private FindTDPStateAction findTDPStateAction;
    
    private ImportCommoditiesAction importCommoditiesAction;
    
    private ExistsCommodityAction existsCommodityAction;
    
    private FindMonthForDeclarationAction findMonthForDeclarationAction;
    
    private UpdateOperatorIdForAllOperatorDataAction updateOperatorIdForAllOperatorDataAction;
    
    private UpdateDatabaseAction updateDatabaseAction;
    
    private CheckForDatabaseUpdateAction checkForDatabaseUpdateAction;
    
    private ExistsSuitableOperatorAction existsSuitableOperatorAction;
    
    /**
     * Fetched once per mediator while the object is built; getSettings hands back this stored
     * reference rather than calling getInstance again.
     */
    private Settings settings = Settings.getInstance();

    /**
     * Returns the same bundle object that LoginAction receives, so messages read through this
     * getter and in that action come from one lookup.
     */
    public ResourceBundle getBundle() {
        return this.bundle;
    }

    /**
     * Returns the reference captured at construction instead of asking Settings.getInstance()
     * again on each call.
     */
    public Settings getSettings() {
        return this.settings;
    }
    
    /**
     * On the first call the field is null, so a new action is built with its no-argument
     * constructor and stored. Every later call skips construction and returns that stored object.
     */
    public ExistsSuitableOperatorAction getExistsSuitableOperatorAction() {
        if (this.existsSuitableOperatorAction == null) {
            this.existsSuitableOperatorAction = new ExistsSuitableOperatorAction();
        }
        return this.existsSuitableOperatorAction;
    }
    
    /**
     * A caller that asks for this action twice receives one object, so anything the action records
     * between uses is kept.
     */
    public FindMonthForDeclarationAction getFindMonthForDeclarationAction() {
        if (this.findMonthForDeclarationAction == null) {
            this.findMonthForDeclarationAction = new FindMonthForDeclarationAction();
        }
        return this.findMonthForDeclarationAction;
    }
    
    /**
     * Built only on demand; a mediator that never asks for it never constructs an
     * ExistsCommodityAction at all.
     */
    public ExistsCommodityAction getExistsCommodityAction() {
        if (this.existsCommodityAction == null) {
            this.existsCommodityAction = new ExistsCommodityAction();
        }
        return this.existsCommodityAction;
    }
    
    /**
     * Unrelated to ExistsCommodityAction here: the two live in separate fields, and creating one
     * does not create the other.
     */
    public ImportCommoditiesAction getImportCommoditiesAction() {
        if (this.importCommoditiesAction == null) {
            this.importCommoditiesAction = new ImportCommoditiesAction();
        }
        return this.importCommoditiesAction;
    }
    
    /**
     * The field is private and assigned only in this getter, so once the action is built it is
     * never replaced.
     */
    public FindTDPStateAction getFindTDPStateAction() {
        if (this.findTDPStateAction == null) {
            this.findTDPStateAction = new FindTDPStateAction();
        }
        return this.findTDPStateAction;
    }
    
    /**
     * Constructed without arguments, unlike LoginAction, so this mediator passes it neither the
     * bundle nor the settings.
     */
    public SaveThresholdAction getSaveThresholdAction() {
        if (this.saveThresholdAction == null) {
            this.saveThresholdAction = new SaveThresholdAction();
        }
        return this.saveThresholdAction;
    }
    
    /**
     * The instance belongs to this mediator, so two RequestMediator objects would each build their
     * own TrackMonthAction.
     */
    public TrackMonthAction getTrackMonthAction() {
        if (this.trackMonthAction == null) {
            this.trackMonthAction = new TrackMonthAction();
        }
        return this.trackMonthAction;
    }
    
    /**
     * Public, while getGenerateRegularAction further down is package-private, so code outside this
     * package can obtain the corrective action but not the regular one.
     */
    public GenerateCorrectiveAction getGenerateCorrectiveAction() {
        if (this.generateCorrectiveAction == null) {
            this.generateCorrectiveAction = new GenerateCorrectiveAction();
        }
        return this.generateCorrectiveAction;
    }
    
    /**
     * Creates the FindReferenceTrackAction on the first request and reuses it for every request
     * after that.
     */
    public FindReferenceTrackAction getFindReferenceTrackAction() {
        if (this.findReferenceTrackAction == null) {
            this.findReferenceTrackAction = new FindReferenceTrackAction();
        }
        return this.findReferenceTrackAction;
    }    
    
    /**
     * Public, whereas the save, find and exists getters for declarations are package-private, so
     * only this and a few other declaration actions are reachable from outside the package.
     */
    public DeleteDeclarationAction getDeleteDeclarationAction() {
        if (this.deleteDeclarationAction == null) {
            this.deleteDeclarationAction = new DeleteDeclarationAction();
        }
        return this.deleteDeclarationAction;
    }
    
    /**
     * Removing and adding favourites are served by two distinct cached objects; requesting one
     * leaves the other field null.
     */
    public RemoveFavouriteAction getRemoveFavouriteAction() {
        if (this.removeFavouriteAction == null) {
            this.removeFavouriteAction = new RemoveFavouriteAction();
        }
        return this.removeFavouriteAction;
    }
    
    /**
     * Public like the removal getter above, while getCommodityCodeFavourAction further down has no
     * access modifier.
     */
    public AddFavouriteAction getAddFavouriteAction() {
        if (this.addFavouriteAction == null) {
            this.addFavouriteAction = new AddFavouriteAction();
        }
        return this.addFavouriteAction;
    }
    
    /**
     * Built when first requested and returned unchanged on every later call.
     */
    public TotalValueForYearAction getTotalValueForYearAction() {
        if (this.totalValueForYearAction == null) {
            this.totalValueForYearAction = new TotalValueForYearAction();
        }
        return this.totalValueForYearAction;
    }
    
    /**
     * Its companion SaveThresholdAction is held in a separate field, so listing and saving use
     * independent objects.
     */
    public ThresholdListAction getThresholdListAction() {
        if (this.thresholdListAction == null) {
            this.thresholdListAction = new ThresholdListAction();
        }
        return this.thresholdListAction;
    }
    
    /**
     * Asking for this result-list action does not create FindInsresTransactionForInsresAction;
     * each Insres action has its own field.
     */
    public FindInsresResultListAction getFindInsresResultListAction() {
        if (this.findInsresResultListAction == null) {
            this.findInsresResultListAction = new FindInsresResultListAction();
        }
        return this.findInsresResultListAction;
    }
    
    /**
     * Returns the single FindInsresTransactionForInsresAction this mediator owns, creating it on
     * the first call.
     */
    public FindInsresTransactionForInsresAction getFindInsresTransactionForInsresAction() {
        if (this.findInsresTransactionForInsresAction == null) {
            this.findInsresTransactionForInsresAction = new FindInsresTransactionForInsresAction();
        }
        return this.findInsresTransactionForInsresAction;
    }
    
    /**
     * Kept apart from WriteResultsAction below; no link between the two is made in this class.
     */
    public ImportResultsAction getImportResultsAction() {
        if (this.importResultsAction == null) {
            this.importResultsAction = new ImportResultsAction();
        }
        return this.importResultsAction;
    }
    
    /**
     * After the first call, the stored WriteResultsAction is returned as is, without building
     * another.
     */
    public WriteResultsAction getWriteResultsAction() {
        if (this.writeResultsAction == null) {
            this.writeResultsAction = new WriteResultsAction();
        }
        return this.writeResultsAction;
    }
    
    
    /**
     * Begins a run of public by-code lookup getters. Each caches its own action independently of
     * the matching list action, whose getter is package-private.
     */
    public FindOperatorIdentifierAction getFindOperatorIdentifierAction() {
        if (this.findOperatorIdentifierAction == null) {
            this.findOperatorIdentifierAction = new FindOperatorIdentifierAction();
        }
        return this.findOperatorIdentifierAction;
    }
    
    /**
     * Separate from CountryListAction: the by-code and list actions sit in two fields, so holding
     * one shares no state with the other.
     */
    public FindCountryByCodeAction getFindCountryByCodeAction() {
        if (this.findCountryByCodeAction == null) {
            this.findCountryByCodeAction = new FindCountryByCodeAction();
        }
        return this.findCountryByCodeAction;
    }
    
    /**
     * The same split applies to natures: this public getter and the package-private
     * getNatureListAction build different objects.
     */
    public FindNatureByCodeAction getFindNatureByCodeAction() {
        if (this.findNatureByCodeAction == null) {
            this.findNatureByCodeAction = new FindNatureByCodeAction();
        }
        return this.findNatureByCodeAction;
    }
    
    /**
     * The field name says DeliveryTerms while the list action says DeliveryTerm; they are distinct
     * fields and distinct instances.
     */
    public FindDeliveryTermsByCodeAction getFindDeliveryTermsByCodeAction() {
        if (this.findDeliveryTermsByCodeAction == null) {
            this.findDeliveryTermsByCodeAction = new FindDeliveryTermsByCodeAction();
        }
        return this.findDeliveryTermsByCodeAction;
    }
    
    /**
     * Creates the region lookup once per mediator, on first use.
     */
    public FindRegionByCodeAction getFindRegionByCodeAction() {
        if (this.findRegionByCodeAction == null) {
            this.findRegionByCodeAction = new FindRegionByCodeAction();
        }
        return this.findRegionByCodeAction;
    }
    
    /**
     * Returns the cached lookup; TransportTypeListAction is held in its own field and is never
     * returned here.
     */
    public FindTransportTypeByCodeAction getFindTransportTypeByCodeAction() {
        if (this.findTransportTypeByCodeAction == null) {
            this.findTransportTypeByCodeAction = new FindTransportTypeByCodeAction();
        }
        return this.findTransportTypeByCodeAction;
    }
    
    /**
     * Built with no arguments; the procedure list action is a different instance.
     */
    public FindProcedureByCodeAction getFindProcedureByCodeAction() {
        if (this.findProcedureByCodeAction == null) {
            this.findProcedureByCodeAction = new FindProcedureByCodeAction();
        }
        return this.findProcedureByCodeAction;
    }
    
    /**
     * One of two commodity-code lookups. This one and the by-code-and-year variant below sit in
     * separate fields, so each is built on its own first request.
     */
    public FindCommodityCodeByCodeAction getFindCommodityCodeByCodeAction() {
        if (this.findCommodityCodeByCodeAction == null) {
            this.findCommodityCodeByCodeAction = new FindCommodityCodeByCodeAction();
        }
        return this.findCommodityCodeByCodeAction;
    }
    
    /**
     * Kept apart from the plain by-code lookup above; obtaining one never initialises the other.
     */
    public FindCommodityCodeByCodeAndYearAction getFindCommodityCodeByCodeAndYearAction() {
        if (this.findCommodityCodeByCodeAndYearAction == null) {
            this.findCommodityCodeByCodeAndYearAction = new FindCommodityCodeByCodeAndYearAction();
        }
        return this.findCommodityCodeByCodeAndYearAction;
    }
    
    /**
     * Created on first call and then reused; it shares no field with FindDeclarationAction.
     */
    public FindTransactionsForDeclarationAction getFindTransactionsForDeclarationAction() {
        if (this.findTransactionsForDeclarationAction == null) {
            this.findTransactionsForDeclarationAction = new FindTransactionsForDeclarationAction();
        }
        return this.findTransactionsForDeclarationAction;
    }
    
    /**
     * Public; the instance is created on demand and kept for the life of this mediator.
     */
    public FindOperatorIdForBulstatAction getFindOperatorIdForBulstatAction() {
        if (this.findOperatorIdForBulstatAction == null) {
            this.findOperatorIdForBulstatAction = new FindOperatorIdForBulstatAction();
        }
        return this.findOperatorIdForBulstatAction;
    }
    
    /**
     * Creates only the ExistsEnvelopeAction; WriteEnvelopeAction below is cached separately.
     */
    public ExistsEnvelopeAction getExistsEnvelopeAction() {
        if (this.existsEnvelopeAction == null) {
            this.existsEnvelopeAction = new ExistsEnvelopeAction();
        }
        return this.existsEnvelopeAction;
    }
    
    /**
     * Repeated calls return the same WriteEnvelopeAction that the first call stored.
     */
    public WriteEnvelopeAction getWriteEnvelopeAction() {
        if (this.writeEnvelopeAction == null) {
            this.writeEnvelopeAction = new WriteEnvelopeAction();
        }
        return this.writeEnvelopeAction;
    }
    
    /**
     * Last public getter before the package-private block. From here down, apart from
     * getCheckForDatabaseUpdateAction, the getters have no access modifier.
     */
    public FindOperatorAction getFindOperatorAction() {
        if (this.findOperatorAction == null) {
            this.findOperatorAction = new FindOperatorAction();
        }
        return this.findOperatorAction;
    }

    /**
     * With no modifier, only classes in the same view package can call it; otherwise it uses the
     * same create-once-then-reuse logic.
     */
    FindRegularCorrectiveAction getFindRegularCorrectiveAction() {
        if (this.findRegularCorrectiveAction == null) {
            this.findRegularCorrectiveAction = new FindRegularCorrectiveAction();
        }
        return this.findRegularCorrectiveAction;
    }

    /**
     * Builds its action on the first call. Unlike the public getter for the corrective action, it
     * is visible only inside this package.
     */
    GenerateRegularAction getGenerateRegularAction() {
        if (this.generateRegularAction == null) {
            this.generateRegularAction = new GenerateRegularAction();
        }
        return this.generateRegularAction;
    }    
    
    /**
     * Distinct from FindDeclarationResultListAction below; the single-result and list actions are
     * cached separately.
     */
    FindDeclarationResultAction getFindDeclarationResultAction() {
        if (this.findDeclarationResultAction == null) {
            this.findDeclarationResultAction = new FindDeclarationResultAction();
        }
        return this.findDeclarationResultAction;
    }

    /**
     * Returns the stored summaries action, building it first if the field is still null.
     */
    FindDeclarationSummariesAction getFindDeclarationSummariesAction() {
        if (this.findDeclarationSummariesAction == null) {
            this.findDeclarationSummariesAction = new FindDeclarationSummariesAction();
        }
        return this.findDeclarationSummariesAction;
    }

    /**
     * Separate from OperatorListAction; the two operator list actions never share an instance.
     */
    OperatorViewListAction getOperatorViewListAction() {
        if (this.operatorViewListAction == null) {
            this.operatorViewListAction = new OperatorViewListAction();
        }
        return this.operatorViewListAction;
    }

    /**
     * Created without arguments and stored for reuse; only classes in this package can reach it.
     */
    DeliveryTermListAction getDeliveryTermListAction() {
        if (this.deliveryTermListAction == null) {
            this.deliveryTermListAction = new DeliveryTermListAction();
        }
        return this.deliveryTermListAction;
    }

    /**
     * Independent of AddFavouriteAction and RemoveFavouriteAction; each favour-related field is
     * filled only by its own getter.
     */
    CommodityCodeFavourAction getCommodityCodeFavourAction() {
        if (this.commodityCodeFavourAction == null) {
            this.commodityCodeFavourAction = new CommodityCodeFavourAction();
        }
        return this.commodityCodeFavourAction;
    }

    /**
     * Returns this mediator's single ExistsDeclarationAction. Callers in the package can keep the
     * reference, since the field is never reassigned.
     */
    ExistsDeclarationAction getExistsDeclarationAction() {
        if (this.existsDeclarationAction == null) {
            this.existsDeclarationAction = new ExistsDeclarationAction();
        }
        return this.existsDeclarationAction;
    }

    /**
     * Builds the list variant on first request; FindDeclarationResultAction stays untouched.
     */
    FindDeclarationResultListAction getFindDeclarationResultListAction() {
        if (this.findDeclarationResultListAction == null) {
            this.findDeclarationResultListAction = new FindDeclarationResultListAction();
        }
        return this.findDeclarationResultListAction;
    }

    /**
     * Creates the declaration finder lazily; later calls skip the constructor.
     */
    FindDeclarationAction getFindDeclarationAction() {
        if (this.findDeclarationAction == null) {
            this.findDeclarationAction = new FindDeclarationAction();
        }
        return this.findDeclarationAction;
    }

    /**
     * Saving a transaction and saving a declaration use two separate cached actions; nothing here
     * orders or links their calls.
     */
    SaveTransactionAction getSaveTransactionAction() {
        if (this.saveTransactionAction == null) {
            this.saveTransactionAction = new SaveTransactionAction();
        }
        return this.saveTransactionAction;
    }

    /**
     * Package-private; the first call stores a new SaveDeclarationAction that all later calls
     * return.
     */
    SaveDeclarationAction getSaveDeclarationAction() {
        if (this.saveDeclarationAction == null) {
            this.saveDeclarationAction = new SaveDeclarationAction();
        }
        return this.saveDeclarationAction;
    }

    /**
     * The region list action is cached independently of the public region lookup.
     */
    RegionListAction getRegionListAction() {
        if (this.regionListAction == null) {
            this.regionListAction = new RegionListAction();
        }
        return this.regionListAction;
    }

    /**
     * Built without arguments on first use and kept thereafter.
     */
    TransportTypeListAction getTransportTypeListAction() {
        if (this.transportTypeListAction == null) {
            this.transportTypeListAction = new TransportTypeListAction();
        }
        return this.transportTypeListAction;
    }

    /**
     * Returns the one cached ProcedureListAction, creating it if none exists yet.
     */
    ProcedureListAction getProcedureListAction() {
        if (this.procedureListAction == null) {
            this.procedureListAction = new ProcedureListAction();
        }
        return this.procedureListAction;
    }

    /**
     * Separate from OperatorViewListAction and FindOperatorAction; each operator-related field is
     * filled by its own getter only.
     */
    OperatorListAction getOperatorListAction() {
        if (this.operatorListAction == null) {
            this.operatorListAction = new OperatorListAction();
        }
        return this.operatorListAction;
    }

    /**
     * Lazy creation as above; the list action and the by-code country lookup never share an
     * instance.
     */
    CountryListAction getCountryListAction() {
        if (this.countryListAction == null) {
            this.countryListAction = new CountryListAction();
        }
        return this.countryListAction;
    }

    /**
     * Package-private list counterpart of the public getFindNatureByCodeAction.
     */
    NatureListAction getNatureListAction() {
        if (this.natureListAction == null) {
            this.natureListAction = new NatureListAction();
        }
        return this.natureListAction;
    }

    /**
     * Created once and reused; it is unrelated to both commodity-code lookup actions.
     */
    CommodityCodeSearchAction getCommodityCodeSearchAction() {
        if (this.commodityCodeSearchAction == null) {
            this.commodityCodeSearchAction = new CommodityCodeSearchAction();
        }
        return this.commodityCodeSearchAction;
    }

    /**
     * Built without the bundle; among all the getters, only getLoginAction passes it.
     */
    ChangeUserPassAction getChangeUserPassAction() {
        if (this.changeUserPassAction == null) {
            this.changeUserPassAction = new ChangeUserPassAction();
        }
        return this.changeUserPassAction;
    }

    /**
     * Stores a new DeleteOperatorAction on first call; DeleteDataForOperatorAction is held
     * separately.
     */
    DeleteOperatorAction getDeleteOperatorAction() {
        if (this.deleteOperatorAction == null) {
            this.deleteOperatorAction = new DeleteOperatorAction();
        }
        return this.deleteOperatorAction;
    }
    
    /**
     * Obtaining this action leaves DeleteOperatorAction uncreated, and the reverse is also true.
     */
    DeleteDataForOperatorAction getDeleteDataForOperatorAction() {
        if (this.deleteDataForOperatorAction == null) {
            this.deleteDataForOperatorAction = new DeleteDataForOperatorAction();
        }
        return this.deleteDataForOperatorAction;
    }
    
    /**
     * Package-private; creates the ModifyOperatorAction on demand and returns the cached one
     * afterwards.
     */
    ModifyOperatorAction getModifyOperatorAction() {
        if (this.modifyOperatorAction == null) {
            this.modifyOperatorAction = new ModifyOperatorAction();
        }
        return this.modifyOperatorAction;
    }
    
    /**
     * Built lazily with no arguments, like the other operator actions grouped near it.
     */
    UpdateOperatorIdForAllOperatorDataAction getUpdateOperatorIdForAllOperatorDataAction() {
        if (this.updateOperatorIdForAllOperatorDataAction == null) {
            this.updateOperatorIdForAllOperatorDataAction = new UpdateOperatorIdForAllOperatorDataAction();
        }
        return this.updateOperatorIdForAllOperatorDataAction;
    }
    
    /**
     * Package-private, while the check action just below is public, so outside code can reach
     * getCheckForDatabaseUpdateAction but not this getter.
     */
    UpdateDatabaseAction getUpdateDatabaseAction() {
        if (this.updateDatabaseAction == null) {
            this.updateDatabaseAction = new UpdateDatabaseAction();
        }
        return this.updateDatabaseAction;
    }    
    
    /**
     * The only public getter after getFindOperatorAction; it is cached separately from
     * UpdateDatabaseAction.
     */
    public CheckForDatabaseUpdateAction getCheckForDatabaseUpdateAction() {
        if (this.checkForDatabaseUpdateAction == null) {
            this.checkForDatabaseUpdateAction = new CheckForDatabaseUpdateAction();
        }
        return this.checkForDatabaseUpdateAction;
    }

    /**
     * The <code>getLoginAction</code> method returns the login action which
     * used to login user into system.
     * 
     * @return              The return value is LoginAction instance.
     */
    LoginAction getLoginAction() {
        // Unlike every other getter, this one passes the mediator's bundle to the constructor. The
        // field initializer has already loaded the bundle, or construction would have thrown, so
        // the value passed here is never null.
        if (this.loginAction == null) {
            this.loginAction = new LoginAction(bundle);
        }
        return this.loginAction;
    }

    /**
     * The <code>getUserAction</code> method returns the user action which used
     * to view user details.
     * 
     * @return              The return value is ViewUserAction instance.
     */
    ViewUserAction getUserAction() {
        // Fills the userAction field with a ViewUserAction built without arguments, then keeps
        // returning that one object.
        if (this.userAction == null) {
            this.userAction = new ViewUserAction();
        }
        return this.userAction;
    }

}
