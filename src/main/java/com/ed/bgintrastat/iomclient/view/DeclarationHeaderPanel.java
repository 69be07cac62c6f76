/*
 * Builds and drives the header of an intrastat declaration form: an operator drop-down, a month
 * and year chooser for the reference period, and read-only totals. The constructor creates the
 * widgets, sets their labels, listens to the year chooser and loads operators through the parent's
 * mediator; in edit mode it also adds a status label and a show button. Transaction editors report
 * counts and totals through the TransactionListener callbacks, which refresh the totals and lock
 * the year. saveDeclarationRequest copies the operator and period into the DTO, validates it
 * (header rules, period, supplementary units, existence on the db), saves it as new or as an
 * update, and then locks the choosers.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.view.action.OperatorListAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.ed.bgintrastat.iomclient.view.lib.ValidationTool;
import com.sun.aus.constraints.annotation.ConstrainedClass;
import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** This is used for Declaration data capture, both arrivals and dispatches
 * references operators, allows the date period to be entered and shows totals */
public class DeclarationHeaderPanel extends JPanel implements TransactionListener,PropertyChangeListener
{    
    /**
     * Messages taken from the parent's mediator; every label, button text and validation message
     * is looked up in it by key.
     */
    private ResourceBundle bundle;
    
    /**
     * Owning frame: its mediator supplies the operator list, existence check and save actions, and
     * it runs the show action for the edit-mode button.
     */
    private MainFrame parent;
    
    /**
     * DTO being captured: initData replaces it with a fresh one, initEditModeData and
     * saveDeclarationRequest replace it with the given one, and buildDeclaration fills it before
     * validation.
     */
    private DeclarationDTO declaration;
    
    private ConstrainedClass constrainedClass;
    
    /**
     * When true the declaration already exists on the db: buildDeclaration leaves operator and
     * period alone, the existence check is skipped and saves use update mode; a successful save
     * sets it.
     */
    private boolean editMode;//declaration edit
    
    /** Arrivals vs dispatches are separate pages in the
     * parent. However quite a bit of presentation logic is the same for both */
    private boolean arrivalsMode=true;

    /**
     * Set by initViewMode and cleared by initData and initEditModeData.
     */
    private boolean viewMode=false;
    
    /** Used for launching events on YearChooser */
    private List<ChangeListener> listeners=new ArrayList<ChangeListener>();
    
    /**
     * Created only in addShowOption, so it exists only when the constructor ran with editMode
     * true.
     */
    private JButton showButton;
    
    /**
     * Red status line created only in addShowOption; setInfoLabel requires the panel to have been
     * built with editMode true, since otherwise this field is never assigned.
     */
    private JLabel infoLabel;
    
    /**
     * GridBag panel in the BorderLayout center holding the operator and period row and the nested
     * totals panel; addShowOption adds cells at row 2 and at column 9 of row 0.
     */
    private JPanel centerPanel;
    
    private JButton jButton1;
    
    /**
     * Items are OperatorResultDTO objects from the operator list action; the selected item's id
     * becomes the declaration's operator.
     */
    private JComboBox operatorComboBox;
    
    private JLabel operatorLabel;
    
    private JLabel periodLabel;
    
    /**
     * Months are zero-based as in Calendar (January is 0), which is how buildDeclaration and
     * initEditModeData exchange them with GregorianCalendar.
     */
    private JMonthChooser periodMonthChooser;
    
    /**
     * Its "year" property is watched by this panel so that year listeners can be told of changes.
     */
    private JYearChooser periodYearChooser;
    
    private JLabel positionLabel;
    
    private JSeparator separator;
    
    private JPanel totalPanel;
    
    private JLabel totalStatValueLabel;
    
    private JTextField totalStatValueTextField;
    
    private JLabel totalTransLabel;
    
    private JTextField totalTransTextField;
    
    private JLabel totalValueLabel;
    
    /**
     * Read-only, like the other two totals fields; only the init methods and the
     * TransactionListener callbacks write them.
     */
    private JTextField totalValueTextField;
    
    //******************* INITIALISATION
    
    public DeclarationHeaderPanel(MainFrame parent, boolean editMode)
    {        
        this.parent=parent;
        bundle=parent.getMediator().getBundle();
        this.editMode=editMode;
        // Order matters: initComponents creates the widgets that initText, the listener
        // registration, initData and addShowOption all use.
        initComponents();        
        initText();
        // Only the year property is watched, so month changes notify no year listener.
        periodYearChooser.addPropertyChangeListener("year",this);
        initData();
        // The show button and info label depend on the constructor's flag; a later
        // initEditModeData sets editMode without adding them.
        if (editMode) {addShowOption();}
    }
    
    /** When the yearChooser is changed, notifies the year listeners */
    public void propertyChange(PropertyChangeEvent evt) {
        // Each listener gets a new ChangeEvent whose source is the chooser's year boxed as an
        // Integer, not this panel.
        Iterator<ChangeListener> iter=listeners.iterator();
        while(iter.hasNext()) {
            ChangeListener l=iter.next();
            l.stateChanged(new ChangeEvent(getRefYear()));
        }
    }
    
    /**
     * Listeners are kept in a plain list: a listener added twice is called twice, and none can be
     * removed.
     */
    public void addYearListener(ChangeListener l) {
        listeners.add(l);
    }
    
    public int getRefYear() {
        return periodYearChooser.getYear();
    }
    
    public int getRefMonth() {
        return periodMonthChooser.getMonth();
    }
    
    /**
     * Locks the operator and period choosers; the totals fields are already read-only.
     */
    public void initViewMode() {
        viewMode=true;       
        transactionsSavedState();
    }
    
    public void initArrivalMode() {
        // The mode only feeds isArrivalMode and isDispatchMode; nothing else in this panel
        // branches on it.
        arrivalsMode=true;
    }
    
    public void initDispatchMode() {
        arrivalsMode=false;
    }
    
    public boolean isArrivalMode() {
        return arrivalsMode;
    }
    
    public boolean isDispatchMode() {
        return !arrivalsMode;
    }    
    
    /** Same as initData() but
     * also sets the existing values of the dto */
    void initEditModeData(DeclarationDTO dto)
    {        
        // Switches to editing an existing declaration; refPeriod and the three totals of the DTO
        // are dereferenced below, so they must be non-null.
        declaration=dto;
        editMode=true;
        viewMode=false;        
        constrainedClass=ConstrainedClass.getConstrainedClass(DeclarationDTO.class);        
        OperatorListAction action=parent.getMediator().getOperatorListAction();
        ModelEvent event=action.execute();
        if (event.isSuccess())
        {
            // The operator list is fetched again; the entry whose id matches the declaration's
            // operator is selected, otherwise the model's default selection (its first item)
            // stays.
            List<OperatorResultDTO> operators=(List<OperatorResultDTO>)event.getData();
            DefaultComboBoxModel model=new DefaultComboBoxModel(operators.toArray());
            operatorComboBox.setModel(model);
            for (int i=0;i<operators.size();i++)
            {
                // equals is called on each operator's id, so every getId() must be non-null.
                if (operators.get(i).getId().equals(declaration.getIsdCreatedForISOId()))
                {
                    operatorComboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        operatorComboBox.setRenderer(new TipRenderer());
        // Splits the stored period into a zero-based month and a year; a period in March gives
        // month 2, matching the chooser's numbering.
        GregorianCalendar calendar=new GregorianCalendar();        
        calendar.setTime(declaration.getRefPeriod());
        periodMonthChooser.setMonth(calendar.get(Calendar.MONTH));
        periodYearChooser.setYear(calendar.get(Calendar.YEAR));
        totalTransTextField.setText(declaration.getTotalNumLines().toString());
        // Totals are shown as whole numbers by truncation through intValue, so 1234.99 shows as
        // 1234.
        totalValueTextField.setText(new Integer(declaration.getTotalInvAmount().intValue()).toString());
        totalStatValueTextField.setText(new Integer(declaration.getTotalStatValue().intValue()).toString());
    }
    
    //****************** VALIDATION
    
    public boolean isValidRefPeriod()
    {
        boolean result=true;
        int month=periodMonthChooser.getMonth();
        int year=periodYearChooser.getYear();
        // there should not be declarations beyond the current date
        int currentYear=Calendar.getInstance().get(Calendar.YEAR);
        int currentMonth=Calendar.getInstance().get(Calendar.MONTH);
        // A month after the current one within the current year, or any month of a later year, is
        // rejected: if the current month index is 5, month 6 of this year gives false, while any
        // month of an earlier year gives true.
        if (year==currentYear)
        {            
            if (month>currentMonth)
            result=false;
        }                
        else if (year>currentYear)
        result=false;
        return result;
    }
    
    /** Transactions that need validation: not existing, deleted or old edits */
    private boolean isForValidation(TransactionViewDTO trans)
    {
        // Returns true for every state except EXISTS, DELETED and OLD_EDIT; getState() must be
        // non-null because equals is called on it.
        boolean result=true;
        if (trans.getState().equals(TransactionViewDTO.State.EXISTS))
        result=false;
        else if (trans.getState().equals(TransactionViewDTO.State.DELETED))
        result=false;
        else if (trans.getState().equals(TransactionViewDTO.State.OLD_EDIT))
        result=false;
        else
        result=true;
        return result;
    }
    
    /** Validates the Declaration header information and the
     * supplementary units of the transactions */
    private boolean isValidDeclaration()
    {
        boolean result=true;        
        // Runs first so that, for a new declaration, the operator and period come from the
        // choosers before any check reads them.
        buildDeclaration();
        // check  declaration validation
        String buffer=ValidationTool.validateGetNewLineMessages(declaration,
                                                                new DeclarationDTONameSupport(bundle),
                                                                bundle);
        // additional period valid check
        if (!isValidRefPeriod())
        buffer+=bundle.getString("declareheader.invalidperiod")+"\n";
        // check that any required SUs are entered
        int count=0;
        // count is the one-based position among the transactions being validated and appears in
        // the message; skipped transactions do not advance it.
        for (TransactionViewDTO trans:declaration.getTransactions())
        {
            if (isForValidation(trans))
            {
                count++;
                if (trans.getCommodityCode()!=null)
                {
                    // SU is not required if it is blank, "-" or "—"
                    String su=trans.getCommodityCode().getSupplementaryUnit();
                    BigDecimal suValue=trans.getSuppleUnit();                    
                    // A value is required when the unit text, once trimmed, is longer than one
                    // character, or is one character other than a space, "-" or "—": unit "kg"
                    // with no value adds a message, unit "-" does not.
                    if (suValue==null&&su!=null&&(su.trim().length()>1||(su.trim().length()==1&&!su.equals(" ")&&!su.equals("-")&&!su.equals("—"))))
                    buffer+=MessageFormat.format(bundle.getString("declareheader.mandsu")+"\n",su,count);
                }
            }
        }        
        // Only new declarations are checked against the db by operator, period and flow; any
        // non-null list returned counts as a duplicate, and a failed action adds nothing.
        if (!editMode)
        {
            // check for existence of this declaration on the db
            ModelEvent event=parent.getMediator().getExistsDeclarationAction().execute(declaration.getIsdCreatedForISOId(),declaration.getRefPeriod(),declaration.getFlow());
            if (event.isSuccess())
            {
                if ((List)event.getData()!=null)
                buffer+=bundle.getString("declareheader.exists")+"\n";
            }
        }                
        if (buffer.length()>0)
        {
            // One dialog shows every collected message at once, and false stops the caller from
            // saving.
            JOptionPane.showMessageDialog(null,buffer,bundle.getString("common.info"),JOptionPane.QUESTION_MESSAGE);
            result=false;
        }
        return result;
    }
    
    /** validates and saves the declaration */
    public boolean saveDeclarationRequest(DeclarationDTO declaration)
    {
        boolean result=true;
        // The caller's DTO replaces the panel's own, so buildDeclaration writes the operator and
        // period into the caller's object.
        this.declaration=declaration;        
        if (isValidDeclaration())
        {
            // The return value reflects both validation and the outcome of the save action.
            result=doSaveDeclaration();
        }
        else
        result=false;
        return result;
    }    
    
    /** save the declaration, as new or as update; returns whether the save action succeeded */
    private boolean doSaveDeclaration()
    {
        ModelEvent event;
        // The mode string follows editMode: the first save of a declaration writes it new, later
        // saves update it.
        if (!editMode)
        event=parent.getMediator().getSaveDeclarationAction().execute("WRITE_NEW_MODE",declaration);        
        else
        event=parent.getMediator().getSaveDeclarationAction().execute("WRITE_UPDATE_MODE",declaration);        
        if (event.isSuccess())
        {
            // After a successful save the declaration counts as existing, so the next save updates
            // it and the choosers lock; after a failure nothing changes.
            editMode=true;
            transactionsSavedState();
        }
        return event.isSuccess();
    }
    
    /** Get dropdown data from DTO */
    private void buildDeclaration()
    {
        // If old record exists then operator and refperiod don't change
        if (!editMode)
        {            
            // drop downs
            declaration.setIsdCreatedForISOId(((OperatorResultDTO)operatorComboBox.getSelectedItem()).getId());
            // dynamically set refperiod from chooser
            int month = periodMonthChooser.getMonth();
            int year = periodYearChooser.getYear();            
            // The period is always the first day of the chosen month, so month 0 of a year gives 1
            // January of that year.
            declaration.setRefPeriod(new GregorianCalendar(year,month,1).getTime());
        }
    }
    
    public OperatorResultDTO getOperatorResult()
    {
        // Returns null when nothing is selected, for example when the operator list action failed
        // and the combo has no items.
        return (OperatorResultDTO)operatorComboBox.getSelectedItem();
    }
    
    /** TransactionListener callback */
    public void transactionNumberChanged(int number)
    {        
        // For a new declaration the year chooser locks while transactions exist and unlocks when
        // the count drops to zero; the check below locks it in either mode but never unlocks it.
        if (!editMode)
        {
            if (number>0)
            periodYearChooser.setEnabled(false);
            else
            periodYearChooser.setEnabled(true);
        }
        // update header
        if (number>0)
        periodYearChooser.setEnabled(false);
        // The count is shown as plain text, so 3 transactions display as "3".
        totalTransTextField.setText(new Integer(number).toString());
    }
    
    /** TransactionListener callback */
    public void transactionTotalValueChanged(BigDecimal value)
    {
        // The total is truncated by intValue before display; value must be non-null.
        totalValueTextField.setText(new Integer(value.intValue()).toString());
    }
    
    /** TransactionListener callback */
    public void transactionTotalStatValueChanged(BigDecimal value)
    {
        totalStatValueTextField.setText(new Integer(value.intValue()).toString());
    }
    
    private void transactionsSavedState()
    {        
        // Disables the three choosers so operator and period stay fixed once transactions are
        // saved or the panel is view-only; only initData re-enables them.
        if (operatorComboBox.isEnabled())
        operatorComboBox.setEnabled(false);
        if (periodMonthChooser.isEnabled())
        periodMonthChooser.setEnabled(false);
        if (periodYearChooser.isEnabled())
        periodYearChooser.setEnabled(false);
    }
    
    /** init some of the text labels, called once only */
    private void initText()
    {
        // ResourceBundle.getString throws MissingResourceException if a key is absent, so every
        // key used here must exist in the bundle.
        operatorLabel.setText(bundle.getString("declareheader.operator"));
        totalValueLabel.setText(bundle.getString("declareheader.totalvalue"));        
        periodLabel.setText(bundle.getString("declareheader.period"));
        totalTransLabel.setText(bundle.getString("declareheader.totaltrans"));
        totalStatValueLabel.setText(bundle.getString("declareheader.totalstatvalue"));
    }
    
    /** init data after text and components have been initialized */
    void initData()
    {
        // Resets to a blank new declaration; the totals shown below come from the fresh DTO's
        // defaults, which must be non-null.
        declaration=new DeclarationDTO();
        editMode=false;
        viewMode=false;
        constrainedClass=ConstrainedClass.getConstrainedClass(DeclarationDTO.class);                
        OperatorListAction action=parent.getMediator().getOperatorListAction();
        ModelEvent event=action.execute();
        if (event.isSuccess())
        {
            // If the action fails the combo keeps its previous model, which is empty on the first
            // call from the constructor.
            DefaultComboBoxModel model=new DefaultComboBoxModel(((List)event.getData()).toArray());
            operatorComboBox.setModel(model);
        }
        operatorComboBox.setRenderer(new TipRenderer());
        // Year range: in December the choices are this year and next, in any other month the two
        // previous years and this one.
        int currentYear=Calendar.getInstance().get(Calendar.YEAR);
        if (Calendar.getInstance().get(Calendar.MONTH)==Calendar.DECEMBER)
        {
            periodYearChooser.setStartYear(currentYear);
            periodYearChooser.setEndYear(currentYear+1);
        }
        else
        {            
            periodYearChooser.setStartYear(currentYear-2);
            periodYearChooser.setEndYear(currentYear);
        }
        // dynamically add a blank item        
        JComboBox monthsComboBox=(JComboBox)periodMonthChooser.getComboBox();
        // A blank item is appended after the month names and selected, so the combo starts empty
        // rather than on a month; each call to initData appends one more.
        monthsComboBox.addItem("");
        monthsComboBox.setSelectedIndex(monthsComboBox.getItemCount()-1);        
        totalTransTextField.setText(declaration.getTotalNumLines().toString());
        totalValueTextField.setText(new Integer(declaration.getTotalInvAmount().intValue()).toString());
        totalStatValueTextField.setText(new Integer(declaration.getTotalStatValue().intValue()).toString());
        // reset
        operatorComboBox.setEnabled(true);
        periodMonthChooser.setEnabled(true);
        periodYearChooser.setEnabled(true);
    }
    
    //************************ ACCESSOR METHODS
    
    public int getMonth()
    {
        // Same value as getRefMonth.
        return periodMonthChooser.getMonth();
    }
    
    public int getYear()
    {
        return periodYearChooser.getYear();
    }
    
    /** Adds the info label and the show button, used in edit mode */
    private void addShowOption()
    {
        // Places the info label across eight columns in row 2, below the totals, and the show
        // button in column 9 of row 0, after the year chooser.
        GridBagConstraints gridBagConstraints = null;
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 12, 12, 11);
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        infoLabel = new JLabel();
        infoLabel.setForeground(Color.red);
        infoLabel.setMaximumSize(new Dimension(600, 15));
        infoLabel.setMinimumSize(new Dimension(200, 15));
        infoLabel.setPreferredSize(new Dimension(500, 15));
        centerPanel.add(infoLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 5, 11, 5);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        showButton = new JButton();
        showButton.setText(bundle.getString("common.show"));
        showButton.setMinimumSize(new Dimension(90, 22));
        showButton.setPreferredSize(new Dimension(90, 22));
        showButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Delegates to the parent frame; this panel keeps no result of the action.
                parent.executeShowEditableResultsAction();
            }
        });
        centerPanel.add(showButton, gridBagConstraints);
    }        
    
    public void setInfoLabel(String info)
    {
        // Requires infoLabel to exist, which holds only when the constructor's editMode was true.
        infoLabel.setText(info);
    }
    
    // ****************** UI CODE    
    
    private void initComponents()
    {
        // Every widget is created first because the layout code and the month renderer below refer
        // to them.
        GridBagConstraints gridBagConstraints;
        jButton1 = new JButton();
        centerPanel = new JPanel();
        operatorLabel = new JLabel();
        operatorComboBox =new JComboBox<>();
        periodLabel = new JLabel();
        periodMonthChooser = new JMonthChooser();
        periodYearChooser = new JYearChooser();
        positionLabel = new JLabel();
        totalPanel = new JPanel();
        totalValueLabel = new JLabel();
        totalValueTextField = new JTextField();
        totalTransLabel = new JLabel();
        totalTransTextField = new JTextField();
        totalStatValueLabel = new JLabel();
        totalStatValueTextField = new JTextField();
        separator = new JSeparator();
        jButton1.setText("jButton1");
        setLayout(new BorderLayout());
        centerPanel.setLayout(new GridBagLayout());
        operatorLabel.setDisplayedMnemonic('O');
        operatorLabel.setLabelFor(operatorComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 12, 11, 5);
        centerPanel.add(operatorLabel, gridBagConstraints);
        operatorComboBox.setMaximumSize(new Dimension(740, 22));
        operatorComboBox.setMinimumSize(new Dimension(100, 22));
        operatorComboBox.setPreferredSize(new Dimension(300, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(12, 0, 11, 11);
        centerPanel.add(operatorComboBox, gridBagConstraints);
        periodLabel.setDisplayedMnemonic('P');
        periodLabel.setLabelFor(periodMonthChooser);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        centerPanel.add(periodLabel, gridBagConstraints);
        ((JComboBox)periodMonthChooser.getComboBox()).setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                Component comp=super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
                // Without this, a disabled combo's drop-down list would still draw items as
                // enabled.
                comp.setEnabled(periodMonthChooser.getComboBox().isEnabled());
                return comp;
            }
        });
        periodMonthChooser.setMaximumSize(new Dimension(98, 22));
        periodMonthChooser.setMinimumSize(new Dimension(98, 22));
        periodMonthChooser.setPreferredSize(new Dimension(98, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        centerPanel.add(periodMonthChooser, gridBagConstraints);
        periodYearChooser.setMaximumSize(new Dimension(60, 22));
        periodYearChooser.setMinimumSize(new Dimension(60, 22));
        periodYearChooser.setPreferredSize(new Dimension(60, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 0);
        centerPanel.add(periodYearChooser, gridBagConstraints);
        positionLabel.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        // Spans rows 0 and 1 in the last column and takes half of the spare width, pushing the
        // other cells to the left.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        centerPanel.add(positionLabel, gridBagConstraints);
        positionLabel.getAccessibleContext().setAccessibleName("");
        totalPanel.setPreferredSize(null);
        totalPanel.setLayout(new GridBagLayout());
        totalValueLabel.setDisplayedMnemonic('V');
        totalValueLabel.setLabelFor(totalValueTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        totalPanel.add(totalValueLabel, gridBagConstraints);
        totalValueTextField.setEditable(false);
        totalValueTextField.setMinimumSize(new Dimension(100, 20));
        totalValueTextField.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.33;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        totalPanel.add(totalValueTextField, gridBagConstraints);
        totalTransLabel.setDisplayedMnemonic('T');
        totalTransLabel.setLabelFor(totalTransTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        totalPanel.add(totalTransLabel, gridBagConstraints);
        totalTransTextField.setEditable(false);
        totalTransTextField.setMinimumSize(new Dimension(100, 20));
        totalTransTextField.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.33;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        totalPanel.add(totalTransTextField, gridBagConstraints);
        totalStatValueLabel.setLabelFor(totalStatValueTextField);
        gridBagConstraints = new GridBagConstraints();
        // gridx stays at its RELATIVE default, so this label follows the previous cell in row 0.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        totalPanel.add(totalStatValueLabel, gridBagConstraints);
        totalStatValueTextField.setEditable(false);
        totalStatValueTextField.setMinimumSize(new Dimension(100, 20));
        totalStatValueTextField.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        // Also left at the RELATIVE gridx, so the field lands right after its label.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.33;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        totalPanel.add(totalStatValueTextField, gridBagConstraints);
        // The totals panel spans five columns in row 1 of centerPanel, under the operator and
        // period row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 11, 0, 0);
        centerPanel.add(totalPanel, gridBagConstraints);
        // Form in the center, separator along the bottom edge.
        add(centerPanel, BorderLayout.CENTER);
        add(separator, BorderLayout.SOUTH);
    }
}
