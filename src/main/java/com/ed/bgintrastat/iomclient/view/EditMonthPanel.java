/*
 * Hosts the monthly declaration editing screen: an info header on top, and below it a header panel
 * for operator and reference period above a transaction panel. Callers choose the direction with
 * initArrivalMode or initDispatchMode, which set the flow, titles and child modes. They then call
 * displayResults, which checks the period and searches for a matching monthly declaration; the
 * returned ModelEvent carries the first match or an ERROR status. Saving and the dirty check are
 * delegated to the transaction panel, which is built with a reference to the header panel.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationResultDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.util.TotalAmountManager;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceView;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Панел за избор на месечна декларация.
 */
public class EditMonthPanel extends javax.swing.JPanel
    implements PersistenceView {
  private DeclarationHeaderPanel headerPanel;
  private TransactionPanel transactionPanel;
  private ResourceBundle bundle;
  private DeclarationDTO declaration;
  private String flow;
  private String regularOrCorrective;
  private ModelEvent event;
  private JXHeaderPanel infoHeader;
  private JPanel basePanel;

  /**
   * The bundle is read before any text is set, and initComponents must create basePanel before the
   * two child panels are added to it. initHeader runs last and places the legend header NORTH in
   * this panel's BorderLayout.
   */
  public EditMonthPanel(
      MainFrame parent,
      AbstractAction goToMonthAction, AbstractAction createNilDeclarationAction) {
    this.bundle = parent.getMediator().getBundle();
    initComponents();
    this.headerPanel = new DeclarationHeaderPanel(parent, true);
    this.transactionPanel =
        new TransactionPanel(parent, this.headerPanel, goToMonthAction, createNilDeclarationAction);
    this.basePanel.add(this.headerPanel, BorderLayout.NORTH);
    this.basePanel.add(this.transactionPanel, BorderLayout.CENTER);
    initHeader();
  }

  /**
   * Delegates saving to the transaction panel. Only on success does it post a status message and
   * show a confirmation dialog; the result is returned either way.
   */
  public boolean doSave() {
    boolean result = this.transactionPanel.doSave();
    if (result) {
      JXStatusPanel.notifyMessage(this.bundle.getString("ledger.successsave"));
      JOptionPane.showMessageDialog(null,
                                    this.bundle.getString("ledger.successsave"),
                                    this.bundle.getString("common.info"),
                                    JOptionPane.INFORMATION_MESSAGE);
    }
    return result;
  }

  public boolean isDirty() {
    return this.transactionPanel.isDirty();
  }

  public JPanel getPanel() {
    return this;
  }


  /**
   * Инициализира данните от <code>DeclarationDTO</code> в редакционен режим.
   *
   * @param declaration данните на декларацията
   */
  public void initData(DeclarationDTO declaration) {
    this.declaration = declaration;
    this.headerPanel.initEditModeData(declaration);
    this.transactionPanel.initEditModeData(declaration);
  }

  /**
   * Resets both child panels to their empty state and clears the info label; the declaration field
   * keeps its last value.
   */
  public void initData() {
    this.headerPanel.setInfoLabel("");
    this.headerPanel.initData();
    this.transactionPanel.initData();
  }

  /**
   * Задава данните от декларация в случай на входящо сведение.
   *
   * @param declarationMode тип на декларацията - корективна или регулярна
   */
  public void initArrivalMode(String declarationMode) {
    setFlow("ARRIVAL");
    this.regularOrCorrective = declarationMode;
    // The mode is compared ignoring case. A value other than CORRECTIVE or REGULAR leaves the
    // previous title and message in place, though the tip and child modes are still set.
    if ("CORRECTIVE".equalsIgnoreCase(this.regularOrCorrective)) {
      this.infoHeader.setTitle(bundle.getString("correctarrival.header"));
      this.infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
    } else if ("REGULAR".equalsIgnoreCase(this.regularOrCorrective)) {
      this.infoHeader.setTitle(bundle.getString("editarrival.header"));
      this.infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
    }
    this.infoHeader.setTip(this.bundle.getString("editarrival.tip"));
    this.headerPanel.initArrivalMode();
    this.transactionPanel.initArrivalMode();
  }

  /**
   * Задава данните от декларация в случай на изходящо сведение.
   *
   * @param declarationMode тип на декларацията - корективна или регулярна
   */
  public void initDispatchMode(String declarationMode) {
    setFlow("DISPATCH");
    this.regularOrCorrective = declarationMode;
    // Mirrors initArrivalMode, using the dispatch titles, tip and child modes.
    if ("CORRECTIVE".equalsIgnoreCase(this.regularOrCorrective)) {
      this.infoHeader.setTitle(bundle.getString("correctdispatch.header"));
      this.infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
    } else if ("REGULAR".equalsIgnoreCase(this.regularOrCorrective)) {
      this.infoHeader.setTitle(bundle.getString("editdispatch.header"));
      this.infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
    }
    this.infoHeader.setTip(this.bundle.getString("editdispatch.tip"));
    this.headerPanel.initDispatchMode();
    this.transactionPanel.initDispatchMode();
  }

  public String getRegularOrCorrective() {
    return this.regularOrCorrective;
  }

  private void initHeader() {
    this.infoHeader = new JXHeaderPanel();
    // Locale.equals compares language, country and variant, so only a default locale of plain en
    // gets legend.png; en_US or bg both get legend_bg.png.
    Locale loc = new Locale("en");
    if (Locale.getDefault().equals(loc)) {
      this.infoHeader.
          setImage(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/legend.png")));
    } else {
      this.infoHeader.
          setImage(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/legend_bg.png")));
    }
    add(infoHeader, BorderLayout.NORTH);
  }

  public TransactionPanel getTransactionPanel() {
    return this.transactionPanel;
  }

  public DeclarationHeaderPanel getHeaderPanel() {
    return this.headerPanel;
  }

  public ModelEvent displayResults(
      MainFrame parent,
      String flow,
      String regularOrCorrective) {
    // An invalid reference period stops here: the user is told, both panels are reset, and an
    // ERROR event is returned without searching and without storing flow or mode.
    if (!headerPanel.isValidRefPeriod()) {
      JOptionPane.
          showMessageDialog(null,
                            this.bundle.getString("declareheader.invalidperiod"),
                            this.bundle.getString("common.info"),
                            JOptionPane.INFORMATION_MESSAGE);
      this.event = new ModelEvent();
      this.event.setStatus(ModelEvent.Status.ERROR);
      this.headerPanel.setInfoLabel("");
      this.transactionPanel.initData();
      headerPanel.initData();
      return this.event;
    }
    // Flow and mode are stored first because doSearch reads them from the fields.
    this.flow = flow;
    this.regularOrCorrective = regularOrCorrective;
    doSearch(parent);
    return this.event;
  }

  /**
   * Fills this.event with the first declaration found for the header's operator and period, and
   * sets the info label and transaction buttons to match. REGULAR mode keeps MONTH results that
   * have no insres record yet. CORRECTIVE mode merges the REGULAR and CORRECTIVE results and, if
   * any of them has an insres record, takes the DAO's MONTH list instead. Every kept DTO passes
   * through TotalAmountManager.sum.
   */
  private void doSearch(MainFrame parent) {
    this.event = new ModelEvent();
    // Clearing the transaction panel first means an empty result leaves no rows from an earlier
    // search.
    this.transactionPanel.initData();
    OperatorResultDTO dto = this.headerPanel.getOperatorResult();
    int month = this.headerPanel.getRefMonth();
    int year = this.headerPanel.getRefYear();
    ModelEvent me = null;
    DeclarationDAO declDAO = new DeclarationDAO();
    List<DeclarationResultDTO> list = null;
    List<DeclarationResultDTO> res = new ArrayList<DeclarationResultDTO>();
    // Only the exact strings REGULAR and CORRECTIVE select a branch, since this comparison is
    // case-sensitive.
    if (this.regularOrCorrective.equals("REGULAR")) {
      // GregorianCalendar takes a zero-based month, so the header's month value is used as that
      // index; for example, 0 gives the first of January of the chosen year.
      me =
          parent.getMediator().getFindDeclarationResultListAction()
              .execute(dto,
                       new GregorianCalendar(year, month, 1).getTime(),
                       this.flow, "MONTH");
      list = (List<DeclarationResultDTO>)me.getData();
      if (list != null) {
        for (DeclarationResultDTO temp : list) {
          try {
            // An SQLException for one row is logged, that row is skipped, and the loop goes on.
            if (!declDAO.findInsresExists(temp.getRefPeriod(),
                                          temp.getFlow(),
                                          temp.getBulstat())) {
              res.add(TotalAmountManager.sum(temp));
            }
          } catch (SQLException ex) {
            Logger.getLogger(EditMonthPanel.class.getName())
                .log(Level.SEVERE, null, ex);
          }
        }
      }
    } else if (this.regularOrCorrective.equals("CORRECTIVE")) {
      me =
          parent.getMediator().getFindDeclarationResultListAction()
              .execute(dto,
                       new GregorianCalendar(year, month, 1).getTime(),
                       this.flow, "REGULAR");
      list = (List<DeclarationResultDTO>)me.getData();
      // me is overwritten by the CORRECTIVE query, so its success flag is the one tested after the
      // branch.
      me =
          parent.getMediator().getFindDeclarationResultListAction()
              .execute(dto,
                       new GregorianCalendar(year, month, 1).getTime(),
                       this.flow, "CORRECTIVE");
      // The CORRECTIVE rows are appended to the REGULAR list in place; if the REGULAR query gave
      // null, the CORRECTIVE list is used alone. For example, 2 regular rows and 1 corrective row
      // give a list of 3.
      if (list != null && ((List<DeclarationResultDTO>)me.getData()) != null) {
        list.addAll((List<DeclarationResultDTO>)me.getData());
      } else if (list == null) {
        list = (List<DeclarationResultDTO>)me.getData();
      }
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          try {
            DeclarationResultDTO temp = list.get(i);
            if (declDAO.findInsresExists(temp.getRefPeriod(),
                                         temp.getFlow(), temp.getBulstat())) {
              res.add(TotalAmountManager.sum(temp));
            }
          } catch (SQLException ex) {
            Logger.getLogger(EditMonthPanel.class.getName())
                .log(Level.SEVERE, null, ex);
          }
        }
        // When at least one merged row has an insres record, the result becomes the MONTH list
        // read straight from the DAO, with each element summed in place. If that read returns null
        // or throws, the filtered merged rows are kept.
        if (!res.isEmpty()) {
          DeclarationDAO dao = new DeclarationDAO();
          try {
            List<DeclarationResultDTO> temp =
                dao.selectDeclarationResultList(dto,
                                                new GregorianCalendar(year,
                                                                      month,
                                                                      1).getTime(),
                                                this.flow,
                                                "MONTH");
            if (temp != null) {
              for (int i = 0; i < temp.size(); i++) {
                temp.set(i, TotalAmountManager.sum(temp.get(i)));
              }
              res = temp;
            }
          } catch (SQLException ex) {
            Logger.getLogger(EditMonthPanel.class.getName())
                .log(Level.SEVERE, null, ex);
          }
        }
      }
    }
    // Success needs both a successful last lookup and a non-empty result, and only the first
    // declaration is handed back.
    if (me.isSuccess() && !res.isEmpty()) {

      System.err.println("CORRECTIVE DATA FOR MONTH SIZE: " + res.size());
      this.event.setData(res.get(0));
    } else {
      this.event.setStatus(ModelEvent.Status.ERROR);
    }

    // An empty result shows a hint specific to the mode and disables the transaction buttons;
    // otherwise the hint is cleared and the buttons are enabled.
    if (res.isEmpty() && this.regularOrCorrective.equals("REGULAR")) {
      this.headerPanel
          .setInfoLabel(this.bundle.getString("selectdeclare.regular.info"));
      this.transactionPanel.enableButtons(false);
    } else if (res.isEmpty() && this.regularOrCorrective.equals("CORRECTIVE")) {
      this.headerPanel
          .setInfoLabel(this.bundle.getString("selectdeclare.correct.info"));
      this.transactionPanel.enableButtons(false);
    } else {
      this.headerPanel.setInfoLabel("");
      this.transactionPanel.enableButtons(true);
    }
  }

  public String getFlow() {
    return flow;
  }

  public void setFlow(String flow) {
    this.flow = flow;
  }

  /**
   * Gives this panel a BorderLayout so that basePanel fills CENTER and initHeader can later add
   * the header NORTH.
   */
  private void initComponents() {
                
    this.basePanel = new javax.swing.JPanel();    
    setLayout(new BorderLayout());
    this.basePanel.setLayout(new BorderLayout());
    add(this.basePanel, BorderLayout.CENTER);
  }    

}
