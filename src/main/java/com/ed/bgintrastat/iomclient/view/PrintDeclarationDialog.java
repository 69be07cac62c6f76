/*
 * Shows a modal two-step dialog for one declaration. The first card lets the user pick a brief or
 * a full report, and the second card shows an HTML preview that can be printed or exported as
 * comma-separated text. The constructor builds the widgets, then the labels, header and listeners,
 * and then blocks in setVisible until the dialog is disposed. actionPerformed routes the four
 * button commands, and the NEXT command flips printScreenView, swaps cards and fills the editor
 * pane from buildBriefReport. The HTML builders and the comma builders read the same declaration
 * fields and bundle keys, and both use the radio selection to decide whether each transaction is
 * included.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.lib.DocumentRenderer;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class PrintDeclarationDialog
  extends JDialog
  implements ActionListener
{
  /**
   * Owner frame; its mediator supplies the resource bundle, the settings and the operator lookup
   * used for the bulstat value.
   */
  private MainFrame parent;
  /**
   * Taken from the mediator once in the constructor; every label, header and report caption is
   * read from it, so a missing key throws when that text is built.
   */
  private ResourceBundle bundle;
  /**
   * False while the generate card is shown; the NEXT command sets it to true once, and after that
   * further NEXT events do nothing.
   */
  private boolean printScreenView;
  /**
   * These command strings are assigned in initActions, but actionPerformed compares against the
   * same literals, so changing a value here alone breaks the routing.
   */
  private static final String EXPORT_ACTION = "EXPORT_ACTION";
  private static final String PRINT_ACTION = "PRINT_ACTION";
  private static final String NEXT_ACTION = "NEXT_ACTION";
  private static final String CANCEL_ACTION = "CANCEL_ACTION";
  private JXHeaderPanel headerPanel;
  /**
   * The declaration being printed; it is read on every report build and export and never modified
   * here.
   */
  private DeclarationDTO declare;
  /**
   * Formats the reference period as a two-digit month and a two-digit year, in both the HTML and
   * the comma output.
   */
  private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
  /**
   * Formats the creation date as day, month and two-digit year.
   */
  private SimpleDateFormat creationDateFormatter = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
  /**
   * Pattern "0.00" always gives two decimals, so 1234.5 becomes "1234.50" and 7 becomes "7.00";
   * the separator symbols come from the default locale.
   */
  private DecimalFormat df;
  private JPanel basePanel;
  private JRadioButton briefRadioButton;
  private ButtonGroup buttonGroup;
  private JButton cancelButton;
  private JPanel cardPanel;
  private JPanel controlPanel;
  private JEditorPane editorPane;
  private JButton exportButton;
  private JRadioButton fullRadioButton;
  private JPanel generatePanel;
  private JButton naviButton;
  private JPanel previewPanel;
  private JButton printButton;
  private JScrollPane scrollPane;
  private JSeparator separator;
  
  /**
   * The dialog is modal and setVisible(true) is the last step, so the constructor returns only
   * after the dialog is disposed. initComponents must run first because initHeader, initText and
   * initActions use the fields it creates, and pack follows them so the sizes include the header
   * and the button texts.
   */
  public PrintDeclarationDialog(MainFrame parent, DeclarationDTO declare)
  {
    super(parent, true);
    this.parent = parent;
    this.declare = declare;
    this.df = new DecimalFormat("0.00");
    this.bundle = parent.getMediator().getBundle();
    initComponents();
    initHeader();
    initText();
    initActions();
    pack();
    setLocationRelativeTo(parent);
    // Enter triggers the NEXT button while the generate card is showing.
    getRootPane().setDefaultButton(this.naviButton);
    setVisible(true);
  }
  
  /**
   * One listener serves all four buttons and tells them apart by the action command set in
   * initActions.
   */
  public void actionPerformed(ActionEvent e)
  {
    String act = e.getActionCommand();
    if (act.equals("NEXT_ACTION"))
    {
      // The guard makes the switch happen only once, and the NEXT button is also disabled, so the
      // preview can't be rebuilt with a different choice.
      if (!this.printScreenView)
      {
        this.printScreenView = true;
        this.exportButton.setEnabled(true);
        this.printButton.setEnabled(true);
        this.naviButton.setEnabled(false);
        
        ((CardLayout)this.cardPanel.getLayout()).show(this.cardPanel, "preview");
        this.headerPanel.setTip(this.bundle.getString("printdialog.tippreview"));
        // The report is built now, from the radio selection at the moment NEXT is pressed; after
        // the card swap the radio buttons are no longer visible.
        this.editorPane.setText(buildBriefReport());
        // Moving the caret to the start scrolls the preview back to the top after setText.
        this.editorPane.setCaretPosition(0);
      }
    }
    else if (act.equals("CANCEL_ACTION"))
    {
      dispose();
    }
    else if (act.equals("EXPORT_ACTION"))
    {
      doExport();
    }
    else if (act.equals("PRINT_ACTION"))
    {
      // The editor pane is passed with its already rendered HTML, so the printed content is the
      // previewed content.
      DocumentRenderer documentRenderer = new DocumentRenderer();
      documentRenderer.print(this.editorPane);
    }
  }
  
  /**
   * Asks for a target file, then writes the declaration captions and values and, for the full
   * report, a block for each transaction. Nothing is written if the chooser is cancelled or
   * closed.
   */
  private void doExport()
  {
    JFileChooser fc = new JFileChooser();
    // The chooser opens in the directory held by the "env.path" setting.
    String envPath = this.parent.getMediator().getSettings().getString("env.path");
    fc.setCurrentDirectory(new File(envPath));
    int result = fc.showSaveDialog(this);
    // Zero is JFileChooser.APPROVE_OPTION, the value returned when the user confirms a file.
    if (result == 0)
    {
      String flow = this.declare.getFlow();
      boolean arrivalsMode = false;
      // Only the exact string "ARRIVAL" selects the arrival column captions; any other flow uses
      // the dispatch ones.
      if (flow.equals("ARRIVAL")) {
        arrivalsMode = true;
      }
      File file = fc.getSelectedFile();
      try
      {
        String path = file.getCanonicalPath();
        // The check ignores case, so "report" becomes "report.txt" while "Report.TXT" is kept. If
        // the canonical path can't be resolved, the error is only logged and the file is used with
        // the name as chosen.
        if (!path.toLowerCase().endsWith(".txt")) {
          file = new File(path + ".txt");
        }
      }
      catch (IOException e)
      {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
      }
      StringBuffer buffer = new StringBuffer();
      buffer.append(addDeclarationCommaNames(arrivalsMode));
      buffer.append("\n");
      buffer.append(addCommaDeclaration());
      // The export reads the radio selection again, so it follows the same choice as the preview.
      // Transactions are appended in list order, each preceded by the blank separator row and its
      // own caption row.
      if (this.fullRadioButton.isSelected()) {
        for (TransactionViewDTO trans : this.declare.getTransactions())
        {
          buffer.append(addEmptyCommaLine());
          buffer.append("\n");
          buffer.append(addTransactionCommaNames(arrivalsMode));
          buffer.append("\n");
          buffer.append(addCommaTransaction(trans));
        }
      }
      String data = buffer.toString();
      
      // The text is always written as UTF-8, whatever the platform default is.
      writeInUTF8(data, file);
    }
  }
  
  /**
   * Encodes the text in slices of 64 characters and writes the bytes of each slice to a new file,
   * replacing any existing one. For 130 characters the slices are 0-64, 64-128 and 128-130. Any
   * I/O failure is only logged, so the caller never learns whether the write succeeded.
   */
  private void writeInUTF8(String data, File file)
  {
    String encoding = "UTF-8";
    int L = data.length();
    int S = 64;
    
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(file);
      for (int i = 0; i < L; i += S)
      {
        // The upper bound is clamped to the length so the last, shorter slice does not overrun.
        String sub = data.substring(i, i + S > L ? L : i + S);
        byte[] barr = sub.getBytes(encoding);
        fos.write(barr);
      }
    }
    catch (IOException e)
    {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
    }
    finally
    {
      // The stream stays null when the file could not be opened, and then there is nothing to
      // close.
      if (fos != null) {
        try
        {
          fos.close();
        }
        catch (IOException e)
        {
          Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
        }
      }
    }
  }
  
  /**
   * Must run after initComponents. Print and export stay disabled until a report has been
   * generated and previewed.
   */
  private void initActions()
  {
    this.printScreenView = false;
    this.exportButton.setEnabled(false);
    this.printButton.setEnabled(false);
    
    this.exportButton.setActionCommand("EXPORT_ACTION");
    this.exportButton.addActionListener(this);
    
    this.printButton.setActionCommand("PRINT_ACTION");
    this.printButton.addActionListener(this);
    
    this.naviButton.setActionCommand("NEXT_ACTION");
    this.naviButton.addActionListener(this);
    
    this.cancelButton.setActionCommand("CANCEL_ACTION");
    this.cancelButton.addActionListener(this);
  }
  
  /**
   * Sets every button and radio caption and the window title from the bundle.
   */
  private void initText()
  {
    this.exportButton.setText(this.bundle.getString("printdialog.export"));
    
    this.naviButton.setText(this.bundle.getString("printdialog.gen"));
    this.cancelButton.setText(this.bundle.getString("common.cancel"));
    
    this.briefRadioButton.setText(this.bundle.getString("printdialog.brief"));
    this.fullRadioButton.setText(this.bundle.getString("printdialog.full"));
    
    this.printButton.setText(this.bundle.getString("common.print"));
    
    setTitle(this.bundle.getString("printdialog.title"));
  }
  
  /**
   * Builds the HTML shown in the preview pane. It writes a declaration table with a caption row
   * and one name-value row per field and, for the full report, adds one table per transaction
   * separated by line breaks. The operator is looked up by the declaration's ISO id, and if the
   * lookup fails the bulstat row shows an empty value.
   */
  private String buildBriefReport()
  {
    StringBuffer buffer = new StringBuffer();
    String bulstat = "";
    ModelEvent event = this.parent.getMediator().getFindOperatorAction().execute(this.declare.getIsdCreatedForISOId());
    if (event.isSuccess()) {
      bulstat = ((OperatorDTO)event.getData()).getBulstat();
    }
    String flow = this.declare.getFlow();
    boolean arrivalsMode = false;
    // "ARRIVAL" is replaced by its localized caption and switches the transaction captions to
    // arrival wording; every other flow is shown with the dispatch caption.
    if (flow.equals("ARRIVAL"))
    {
      flow = this.bundle.getString("printdialog.arrival");
      arrivalsMode = true;
    }
    else
    {
      flow = this.bundle.getString("printdialog.dispatch");
    }
    buffer.append("<html><body>");
    buffer.append("<table width=%100>");
    buffer.append("<tr><th align=left colspan=2>");
    buffer.append(this.bundle.getString("printdialog.declare"));
    buffer.append("</th></tr>");
    
    buffer.append(addTableRow(this.bundle.getString("declarationdto.flow"), flow));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.refPeriod"), this.dateFormatter.format(this.declare.getRefPeriod())));
    buffer.append(addTableRow(this.bundle.getString("printdialog.bulstat"), bulstat));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.totalNetMass"), this.df.format(this.declare.getTotalNetMass())));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.totalInvAmount"), this.df.format(this.declare.getTotalInvAmount())));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.totalStatValue"), this.df.format(this.declare.getTotalStatValue())));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.currencyCode"), this.declare.getCurrencyCode()));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.creationDate"), this.creationDateFormatter.format(this.declare.getCreationDate())));
    // These totals are objects and are converted with toString rather than the decimal format.
    buffer.append(addTableRow(this.bundle.getString("declarationdto.totalNumLines"), this.declare.getTotalNumLines().toString()));
    buffer.append(addTableRow(this.bundle.getString("declarationdto.totalNumDetailLines"), this.declare.getTotalNumDetailLines().toString()));
    
    buffer.append("</table>");
    if (this.fullRadioButton.isSelected()) {
      for (int i = 0; i < this.declare.getTransactions().size(); i++)
      {
        buffer.append("<br>");
        buffer.append(addTransaction(this.declare.getTransactions().get(i), arrivalsMode));
      }
    }
    buffer.append("</body></html>");
    
    return buffer.toString();
  }
  
  /**
   * Renders one transaction as an HTML table. arrivalsMode picks the captions for the country and
   * region rows, while the values are read from getCountryOfDispatch and getRegionOfConsumption in
   * both modes.
   */
  public String addTransaction(TransactionViewDTO trans, boolean arrivalsMode)
  {
    
    String destCountry = arrivalsMode ? this.bundle.getString("transactionviewdto.countryOfDispatch") : this.bundle.getString("transactionviewdto.countryOfArrival");
    String region = arrivalsMode ? this.bundle.getString("transactionviewdto.regionOfConsumption") : this.bundle.getString("transactionviewdto.regionOfOrigin");
    StringBuffer buffer = new StringBuffer();
    buffer.append("<table width=%100>");
    buffer.append("<tr><th align=left colspan=2>");
    buffer.append(this.bundle.getString("printdialog.transaction"));
    buffer.append("</th></tr>");
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.commodityCode"), trans.getCommodityCode().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.vin.number"), trans.getVinNumber()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.procedure"), trans.getProcedure().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.netMass"), this.df.format(trans.getNetMass())));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.valueBGN"), this.df.format(trans.getValueBGN())));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.statValueBGN"), this.df.format(trans.getStatValueBGN())));
    buffer.append(addTableRow(destCountry, trans.getCountryOfDispatch().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.countryOfOrigin"), trans.getCountryOfOrigin().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.nature"), trans.getNature().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.termsOfDelivery"), trans.getTermsOfDelivery().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.modeOfTransport"), trans.getModeOfTransport().toString()));
    buffer.append(addTableRow(this.bundle.getString("transactionviewdto.nationalityTransferVehicle"), trans.getNationalityTransferVehicle().toString()));
    buffer.append(addTableRow(region, trans.getRegionOfConsumption().toString()));
    buffer.append("</table>");
    
    return buffer.toString();
  }
  
  /**
   * Builds the caption row for the comma export. Its thirteen columns must stay in the same order
   * as the values in addCommaTransaction, and the mode picks the country and region captions as in
   * addTransaction.
   */
  public String addTransactionCommaNames(boolean arrivalsMode)
  {
    
    String destCountry = arrivalsMode ? this.bundle.getString("transactionviewdto.countryOfDispatch") : this.bundle.getString("transactionviewdto.countryOfArrival");
    String region = arrivalsMode ? this.bundle.getString("transactionviewdto.regionOfConsumption") : this.bundle.getString("transactionviewdto.regionOfOrigin");
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(this.bundle.getString("transactionviewdto.commodityCode"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.vin.number"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.procedure"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.netMass"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.valueBGN"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.statValueBGN"));
    buffer.append(",");
    buffer.append(destCountry);
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.countryOfOrigin"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.nature"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.termsOfDelivery"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.modeOfTransport"));
    buffer.append(",");
    buffer.append(this.bundle.getString("transactionviewdto.nationalityTransferVehicle"));
    buffer.append(",");
    buffer.append(region);
    
    return buffer.toString();
  }
  
  /**
   * Returns a row of blank cells joined by eleven commas, appended before each transaction block
   * in the export.
   */
  public String addEmptyCommaLine()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" ,");
    buffer.append(" , ");
    
    return buffer.toString();
  }
  
  /**
   * Builds one comma-separated value row for a transaction, in the column order of
   * addTransactionCommaNames; numbers use the two-decimal format. Values are joined as they are,
   * without quoting.
   */
  public String addCommaTransaction(TransactionViewDTO trans)
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(trans.getCommodityCode().toString());
    buffer.append(",");
    buffer.append(trans.getVinNumber().toString());
    buffer.append(",");
    buffer.append(trans.getProcedure().toString());
    buffer.append(",");
    buffer.append(formatCommaNumber(trans.getNetMass()));
    buffer.append(",");
    buffer.append(formatCommaNumber(trans.getValueBGN()));
    buffer.append(",");
    buffer.append(formatCommaNumber(trans.getStatValueBGN()));
    buffer.append(",");
    buffer.append(trans.getCountryOfDispatch().toString());
    buffer.append(",");
    buffer.append(trans.getCountryOfOrigin().toString());
    buffer.append(",");
    buffer.append(trans.getNature().toString());
    buffer.append(",");
    buffer.append(trans.getTermsOfDelivery().toString());
    buffer.append(",");
    buffer.append(trans.getModeOfTransport().toString());
    buffer.append(",");
    buffer.append(trans.getNationalityTransferVehicle().toString());
    buffer.append(",");
    buffer.append(trans.getRegionOfConsumption().toString());
    
    return buffer.toString();
  }
  
  /**
   * Builds the declaration caption row for the comma export; its ten captions follow the order of
   * the values in addCommaDeclaration.
   */
  public String addDeclarationCommaNames(boolean arrivalsMode)
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(this.bundle.getString("declarationdto.flow"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.refPeriod"));
    buffer.append(",");
    buffer.append(this.bundle.getString("printdialog.bulstat"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.totalNetMass"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.totalInvAmount"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.totalStatValue"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.currencyCode"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.creationDate"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.totalNumLines"));
    buffer.append(",");
    buffer.append(this.bundle.getString("declarationdto.totalNumDetailLines"));
    
    return buffer.toString();
  }
  
  /**
   * Builds the declaration value row for the export. It repeats the operator lookup and the flow
   * translation of buildBriefReport, so the exported values match the preview.
   */
  public String addCommaDeclaration()
  {
    StringBuffer buffer = new StringBuffer();
    String bulstat = "";
    ModelEvent event = this.parent.getMediator().getFindOperatorAction().execute(this.declare.getIsdCreatedForISOId());
    if (event.isSuccess()) {
      bulstat = ((OperatorDTO)event.getData()).getBulstat();
    }
    String flow = this.declare.getFlow();
    boolean arrivalsMode = false;
    if (flow.equals("ARRIVAL"))
    {
      flow = this.bundle.getString("printdialog.arrival");
      arrivalsMode = true;
    }
    else
    {
      flow = this.bundle.getString("printdialog.dispatch");
    }
    buffer.append(flow);
    buffer.append(",");
    buffer.append(this.dateFormatter.format(this.declare.getRefPeriod()));
    buffer.append(",");
    buffer.append(bulstat);
    buffer.append(",");
    buffer.append(formatCommaNumber(this.declare.getTotalNetMass()));
    buffer.append(",");
    buffer.append(formatCommaNumber(this.declare.getTotalInvAmount()));
    buffer.append(",");
    buffer.append(formatCommaNumber(this.declare.getTotalStatValue()));
    buffer.append(",");
    buffer.append(this.declare.getCurrencyCode());
    buffer.append(",");
    buffer.append(this.creationDateFormatter.format(this.declare.getCreationDate()));
    buffer.append(",");
    buffer.append(this.declare.getTotalNumLines().toString());
    buffer.append(",");
    buffer.append(this.declare.getTotalNumDetailLines().toString());
    
    return buffer.toString();
  }
  
  /**
   * Formats a number for the comma export with two decimals and a point as decimal separator,
   * whatever the default locale is.
   */
  private String formatCommaNumber(Object value)
  {
    DecimalFormat commaFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    return commaFormat.format(value);
  }
  
  /**
   * Returns one two-cell HTML row with a colon after the name, and the value is inserted as given.
   * For "Flow" and "X" it yields "<tr><td>Flow:</td><td>X</td></tr>".
   */
  public String addTableRow(String name, String value)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<tr><td>");
    buffer.append(name);
    buffer.append(":</td><td>");
    buffer.append(value);
    buffer.append("</td></tr>");
    return buffer.toString();
  }
  
  /**
   * The header starts with the tip for the generate step, and actionPerformed replaces it with the
   * preview tip. Adding it at "North" places it above the base panel in the content pane's border
   * layout.
   */
  private void initHeader()
  {
    this.headerPanel = new JXHeaderPanel(this.bundle.getString("printdialog.header"), this.bundle.getString("printdialog.tipgen"));
    
    add(this.headerPanel, "North");
  }
  
  /**
   * Builds the component tree: a card panel holds the generate card with the two radio buttons and
   * the preview card with the HTML editor in a scroll pane, and a button row sits at the bottom.
   */
  private void initComponents()
  {
    this.buttonGroup = new ButtonGroup();
    this.basePanel = new JPanel();
    this.cardPanel = new JPanel();
    this.generatePanel = new JPanel();
    this.briefRadioButton = new JRadioButton();
    this.fullRadioButton = new JRadioButton();
    this.previewPanel = new JPanel();
    this.scrollPane = new JScrollPane();
    this.editorPane = new JEditorPane();
    this.separator = new JSeparator();
    this.controlPanel = new JPanel();
    this.naviButton = new JButton();
    this.printButton = new JButton();
    this.exportButton = new JButton();
    this.cancelButton = new JButton();
    
    // Value 2 is DISPOSE_ON_CLOSE, so closing the window disposes the dialog just as the cancel
    // button does.
    setDefaultCloseOperation(2);
    
    this.basePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
    this.basePanel.setLayout(new BorderLayout());
    
    this.cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
    this.cardPanel.setLayout(new CardLayout());
    
    this.generatePanel.setLayout(new GridBagLayout());
    
    this.buttonGroup.add(this.briefRadioButton);
    // The brief report is the default choice, and the button group keeps exactly one radio button
    // selected.
    this.briefRadioButton.setSelected(true);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 0;
    // Anchor 17 is GridBagConstraints.WEST, which aligns both radio buttons to the left of their
    // cells.
    gridBagConstraints.anchor = 17;
    this.generatePanel.add(this.briefRadioButton, gridBagConstraints);
    
    this.buttonGroup.add(this.fullRadioButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = 17;
    this.generatePanel.add(this.fullRadioButton, gridBagConstraints);
    
    // actionPerformed uses the card names "generate" and "preview" as keys to switch cards, and
    // the first card added is the one shown at first.
    this.cardPanel.add(this.generatePanel, "generate");
    
    this.previewPanel.setLayout(new BorderLayout());
    
    this.scrollPane.setMinimumSize(new Dimension(300, 200));
    this.scrollPane.setPreferredSize(new Dimension(400, 300));
    
    // The HTML content type makes setText render the markup from buildBriefReport rather than show
    // it as plain text.
    this.editorPane.setContentType("text/html");
    this.editorPane.setEditable(false);
    
    this.scrollPane.setViewportView(this.editorPane);
    
    this.previewPanel.add(this.scrollPane, "Center");
    
    this.cardPanel.add(this.previewPanel, "preview");
    
    this.basePanel.add(this.cardPanel, "Center");
    this.basePanel.add(this.separator, "South");
    
    getContentPane().add(this.basePanel, "Center");
    
    this.controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
    // Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right edge in the order they are
    // added.
    this.controlPanel.setLayout(new FlowLayout(2));
    this.controlPanel.add(this.naviButton);
    this.controlPanel.add(this.printButton);
    this.controlPanel.add(this.exportButton);
    this.controlPanel.add(this.cancelButton);
    
    getContentPane().add(this.controlPanel, "South");
  }
}
