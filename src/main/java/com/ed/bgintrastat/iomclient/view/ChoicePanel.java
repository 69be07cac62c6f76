/*
 * Builds a start screen of seven bold, icon-labelled buttons in four toolbar rows under a
 * localized header, and hands each button press to the owning MainFrame. The constructor must call
 * initComponents first, because initHeader, initChoices and initActions all work on the components
 * it creates and on the BorderLayout it installs. Each button carries a fixed action command
 * string, and actionPerformed maps that string to one MainFrame execute method. MainFrame can hide
 * the operator button and enable or disable the five declaration buttons through the two
 * package-level setters.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ChoicePanel extends JPanel implements ActionListener {
    private ResourceBundle bundle;
    private MainFrame parent;
    /**
     * Action command strings attached to the buttons in initActions; actionPerformed compares them
     * with equals, so each must stay distinct or two buttons would trigger the same MainFrame
     * method.
     */
    private final static String USER_ACTION = "USER_ACTION";
    private final static String OPERATOR_ACTION = "OPERATOR_ACTION";
    private final static String ARRIVAL_ACTION = "ARRIVAL_ACTION";
    private final static String DISPATCH_ACTION = "DISPATCH_ACTION";
    private final static String EDIT_ARRIVAL_ACTION = "EDIT_ARRIVAL_ACTION";
    private final static String EDIT_DISPATCH_ACTION = "EDIT_DISPATCH_ACTION";
    private final static String ENVELOPE_ACTION = "ENVELOPE_ACTION";

    public ChoicePanel(MainFrame parent) {
        // The parent's mediator must already hold a bundle, since every label and the header text
        // are read from it during construction; a null parent fails here with a
        // NullPointerException.
        this.bundle = parent.getMediator().getBundle();
        this.parent = parent;
        // Order matters: the three init methods after this one use fields that are still null
        // until initComponents runs.
        this.initComponents();
        this.initHeader();
        this.initChoices();
        this.initActions();
    }
    
    /**
     * Only visibility changes; the button stays in its toolbar and keeps its listener.
     */
    void setOperatorActionAvailable(boolean state) {
        this.operatorButton.setVisible(state);
    }

    /**
     * Covers the five declaration and envelope buttons only; the user profile and operator buttons
     * stay enabled whatever state is passed.
     */
    void setSuitableOperatorState(boolean state) {
        this.declareArrivalButton.setEnabled(state);
        this.declareDispatchButton.setEnabled(state);
        this.editArrivalButton.setEnabled(state);
        this.editDispatchButton.setEnabled(state);
        this.envelopeButton.setEnabled(state);
    }

    /**
     * Every button reports to this panel, which dispatches on the command string rather than on
     * the event source.
     */
    private void initActions() {
        userProfileButton.setActionCommand(USER_ACTION);
        userProfileButton.addActionListener(this);
        operatorButton.setActionCommand(OPERATOR_ACTION);
        operatorButton.addActionListener(this);
        declareArrivalButton.setActionCommand(ARRIVAL_ACTION);
        declareArrivalButton.addActionListener(this);
        declareDispatchButton.setActionCommand(DISPATCH_ACTION);
        declareDispatchButton.addActionListener(this);
        editArrivalButton.setActionCommand(EDIT_ARRIVAL_ACTION);
        editArrivalButton.addActionListener(this);
        editDispatchButton.setActionCommand(EDIT_DISPATCH_ACTION);
        editDispatchButton.addActionListener(this);
        envelopeButton.setActionCommand(ENVELOPE_ACTION);
        envelopeButton.addActionListener(this);
    }

    private void initChoices() {
        // Replaces each toolbar's default layout, so the 90x56 sizes set in initComponents no
        // longer fix the button size; the grid gives both cells of a row equal width, with 5 pixel
        // gaps, and those sizes only feed the toolbar's preferred size.
        oneToolBar.setLayout(new GridLayout(1, 2, 5, 5));
        twoToolBar.setLayout(new GridLayout(1, 2, 5, 5));
        threeToolBar.setLayout(new GridLayout(1, 2, 5, 5));
        fourToolBar.setLayout(new GridLayout(1, 2, 5, 5));
        // initComponents already put the envelope button in cell 0, so this empty label fills cell
        // 1 and keeps that button half the row wide like the buttons in the other three rows.
        fourToolBar.add(new JLabel());

        Font defaultFont = userProfileButton.getFont();
        // Keeps the default size and only adds bold; the int size is widened to float, so the
        // float overload of deriveFont is used and the style is honoured. One font instance is
        // shared by all seven buttons.
        Font font = defaultFont.deriveFont(Font.BOLD, defaultFont.getSize());
        userProfileButton.setFont(font);
        // ResourceBundle.getString throws MissingResourceException if a key is absent, which would
        // abort construction of the panel.
        userProfileButton.setText(bundle.getString("choice.userprof"));

        envelopeButton.setFont(font);
        envelopeButton.setText(bundle.getString("choice.envelope"));

        declareArrivalButton.setFont(font);
        declareArrivalButton.setText(bundle.getString("newarrival.header1"));
        
        declareDispatchButton.setFont(font);
        declareDispatchButton.setText(bundle.getString("newdispatch.header1"));
        
        editArrivalButton.setFont(font);
        editArrivalButton.setText(bundle.getString("choice.editarrival"));
        
        editDispatchButton.setFont(font);
        editDispatchButton.setText(bundle.getString("choice.editdispatch"));
        
        operatorButton.setFont(font);
        operatorButton.setText(bundle.getString("choice.operator"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A command that matches none of the constants is ignored, so nothing happens for it.
        String guiAction = e.getActionCommand();
        if (guiAction.equals(USER_ACTION)) {
            parent.executeUserProfileAction();
        } else if (guiAction.equals(OPERATOR_ACTION)) {
            parent.executeOperatorProfileAction();
        } else if (guiAction.equals(ARRIVAL_ACTION)) {
            parent.executeArrivalAction();
        } else if (guiAction.equals(DISPATCH_ACTION)) {
            parent.executeDispatchAction();
        } else if (guiAction.equals(EDIT_ARRIVAL_ACTION)) {
            parent.executeEditArrivalsModeAction();
        } else if (guiAction.equals(EDIT_DISPATCH_ACTION)) {
            parent.executeEditDispatchesModeAction();
        } else if (guiAction.equals(ENVELOPE_ACTION)) {
            parent.executeEnvelopeAction();
        }
    }

    private void initHeader() {
        // The header gets a title and a tip line, both read from the bundle.
        JXHeaderPanel headerPanel = new JXHeaderPanel(bundle.getString("choice.header"),
                bundle.getString("choice.tip"));
        // Relies on the BorderLayout installed in initComponents; the form itself sits in CENTER,
        // so the header stays above it.
        this.add(headerPanel, BorderLayout.NORTH);
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        centerPanel = new JPanel();
        choicePanel = new JPanel();
        oneToolBar = new JToolBar();
        userProfileButton = new JButton();
        operatorButton = new JButton();
        twoToolBar = new JToolBar();
        declareArrivalButton = new JButton();
        declareDispatchButton = new JButton();
        threeToolBar = new JToolBar();
        editArrivalButton = new JButton();
        editDispatchButton = new JButton();
        fourToolBar = new JToolBar();
        envelopeButton = new JButton();

        setLayout(new BorderLayout());

        // Empty border of 12, 12, 11 and 11 pixels for top, left, bottom and right, giving the
        // form a margin without drawing a line.
        centerPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        // centerPanel keeps JPanel's default FlowLayout, so choicePanel is shown at its own
        // preferred 550x300 rather than stretched to this 800x333 area.
        centerPanel.setPreferredSize(new Dimension(800, 333));

        choicePanel.setMinimumSize(new Dimension(400, 250));
        choicePanel.setPreferredSize(new Dimension(550, 300));
        // Four rows and one column: one toolbar per row, added in the order user and operator,
        // declare, edit, envelope.
        choicePanel.setLayout(new GridLayout(4, 1));

        // Toolbars are fixed in place; rollover only changes how the buttons are painted under the
        // mouse.
        oneToolBar.setFloatable(false);
        oneToolBar.setRollover(true);

        // The icon is loaded from the classpath, so this image must be packaged at this resource
        // path for the panel to build.
        userProfileButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/view-process-own.png"))); // NOI18N
        // Alt plus the mnemonic clicks the button even though it cannot take focus.
        userProfileButton.setMnemonic('U');
        userProfileButton.setFocusPainted(false);
        // Buttons never take keyboard focus, so the focus stays wherever it was when a button is
        // clicked.
        userProfileButton.setFocusable(false);
        userProfileButton.setHorizontalAlignment(SwingConstants.LEFT);
        userProfileButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        userProfileButton.setMargin(new Insets(2, 2, 2, 2));
        userProfileButton.setMaximumSize(new Dimension(90, 56));
        userProfileButton.setMinimumSize(new Dimension(90, 56));
        userProfileButton.setPreferredSize(new Dimension(90, 56));
        oneToolBar.add(userProfileButton);

        operatorButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/view-process-users.png"))); // NOI18N
        operatorButton.setMnemonic('O');
        operatorButton.setFocusPainted(false);
        operatorButton.setFocusable(false);
        operatorButton.setHorizontalAlignment(SwingConstants.LEFT);
        operatorButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        operatorButton.setMargin(new Insets(2, 2, 2, 2));
        operatorButton.setMaximumSize(new Dimension(90, 56));
        operatorButton.setMinimumSize(new Dimension(90, 56));
        operatorButton.setPreferredSize(new Dimension(90, 56));
        oneToolBar.add(operatorButton);

        choicePanel.add(oneToolBar);

        twoToolBar.setFloatable(false);
        twoToolBar.setRollover(true);

        // Unlike the first row, only the margin is set here, so this button's size comes from its
        // icon and text before the grid layout equalizes the row.
        declareArrivalButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/newarrivalmonth.png"))); // NOI18N
        declareArrivalButton.setMnemonic('D');
        declareArrivalButton.setFocusPainted(false);
        declareArrivalButton.setFocusable(false);
        declareArrivalButton.setHorizontalAlignment(SwingConstants.LEFT);
        declareArrivalButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        declareArrivalButton.setMargin(new Insets(2, 2, 2, 2));
        twoToolBar.add(declareArrivalButton);

        declareDispatchButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/newdispatchmonth.png"))); // NOI18N
        declareDispatchButton.setMnemonic('T');
        declareDispatchButton.setFocusPainted(false);
        declareDispatchButton.setFocusable(false);
        declareDispatchButton.setHorizontalAlignment(SwingConstants.LEFT);
        declareDispatchButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        declareDispatchButton.setMargin(new Insets(2, 2, 2, 2));
        declareDispatchButton.setPreferredSize(new Dimension(90, 56));
        twoToolBar.add(declareDispatchButton);

        choicePanel.add(twoToolBar);

        threeToolBar.setFloatable(false);
        threeToolBar.setRollover(true);

        editArrivalButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/editarrivalmonth.png"))); // NOI18N
        editArrivalButton.setMnemonic('N');
        editArrivalButton.setFocusPainted(false);
        editArrivalButton.setFocusable(false);
        editArrivalButton.setHorizontalAlignment(SwingConstants.LEFT);
        editArrivalButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        editArrivalButton.setMargin(new Insets(2, 2, 2, 2));
        editArrivalButton.setMaximumSize(new Dimension(90, 56));
        editArrivalButton.setMinimumSize(new Dimension(90, 56));
        editArrivalButton.setPreferredSize(new Dimension(90, 56));
        threeToolBar.add(editArrivalButton);

        editDispatchButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/editdispatchmonth.png"))); // NOI18N
        editDispatchButton.setMnemonic('E');
        editDispatchButton.setFocusPainted(false);
        editDispatchButton.setFocusable(false);
        editDispatchButton.setHorizontalAlignment(SwingConstants.LEFT);
        editDispatchButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        editDispatchButton.setMargin(new Insets(2, 2, 2, 2));
        threeToolBar.add(editDispatchButton);

        choicePanel.add(threeToolBar);

        fourToolBar.setFloatable(false);
        fourToolBar.setRollover(true);

        envelopeButton.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/envelope.png"))); // NOI18N
        // All the buttons show at once, so each one needs its own mnemonic key.
        envelopeButton.setMnemonic('V');
        envelopeButton.setFocusPainted(false);
        envelopeButton.setFocusable(false);
        envelopeButton.setHorizontalAlignment(SwingConstants.LEFT);
        envelopeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        envelopeButton.setMargin(new Insets(2, 2, 2, 2));
        envelopeButton.setMaximumSize(new Dimension(90, 56));
        envelopeButton.setMinimumSize(new Dimension(90, 56));
        envelopeButton.setPreferredSize(new Dimension(90, 56));
        fourToolBar.add(envelopeButton);

        choicePanel.add(fourToolBar);

        centerPanel.add(choicePanel);

        // The form fills the CENTER region, below the header added to NORTH by initHeader.
        add(centerPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private JPanel centerPanel;
    /**
     * The inner grid of four toolbars, not this panel itself.
     */
    private JPanel choicePanel;
    private JButton declareArrivalButton;
    private JButton declareDispatchButton;
    private JButton editArrivalButton;
    private JButton editDispatchButton;
    private JButton envelopeButton;
    private JToolBar fourToolBar;
    private JToolBar oneToolBar;
    private JButton operatorButton;
    private JToolBar threeToolBar;
    private JToolBar twoToolBar;
    private JButton userProfileButton;
    // End of variables declaration//GEN-END:variables
}
