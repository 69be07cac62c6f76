/*
 * Builds the main window skeleton: a centre panel using CardLayout, a status panel along the
 * bottom and a menu bar of nested menus and items. All components are created in the constructor,
 * before any subclass constructor runs, and the menu items get no text, icons or listeners here,
 * so a subclass has to set these through the protected fields for the menus to be usable. Closing
 * the window has no effect at this level unless a window listener reacts to it.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class BaseMainFrame extends javax.swing.JFrame {

	/**
	 * Protected so subclasses can set text, mnemonics and listeners on each entry; the menu bar
	 * and status panel stay private and are reachable only within this class.
	 */
	protected JMenuItem aboutMenuItem;
    protected JPanel basePanel;
    protected JMenuItem choiceMenuItem;
    protected JMenuItem commodityMenuItem;
    protected JMenuItem complianceMenuItem;
    protected JMenu correctMenu;
    protected JMenuItem correctArrivalsMenuItem;
    protected JMenuItem correctDispatchesMenuItem;
    protected JMenuItem countryMenuItem;
    protected JMenu editLedgerMenu;
    protected JMenuItem editArrivalsMenuItem;
    protected JMenuItem editDispatchesMenuItem;
    protected JMenuItem exitMenuItem;
    protected JMenuItem exportEnvelopeMenuItem;
    protected JMenu fileMenu;
    protected JMenu helpMenu;
    protected JMenuItem helpMenuItem;
    protected JMenu loadMenu;
    protected JMenuItem loadProtocolsMenuItem;
    protected JMenu monthDeclMenu;
    protected JMenuItem newArrivalMenuItem;
    protected JMenuItem newDispatchMenuItem;
    protected JMenu newLedgerMenu;
    protected JMenuItem operatorProfileMenuItem;
    protected JMenuItem passwordMenuItem;
    protected JMenu profileMenu;
    protected JMenuItem resultsMenuItem;
    protected JMenuItem settingsMenuItem;
    protected JMenuItem thresholdMenuItem;
    protected JMenu toolsMenu;
    protected JMenuItem userProfileMenuItem;
    protected JMenuItem viewInsresMenuItem;
    protected JMenuItem viewLedgersMenuItem;
    protected JMenuItem viewReadyDeclareMenuItem;
    protected JMenuItem viewResultsMenuItem;
    
    private JMenuBar menuBar;
    private JXStatusPanel statusPanel; 

    /**
     * Subclass constructors run after this one, so every protected component already exists when
     * they start.
     */
    public BaseMainFrame() {
		initComponents();
	}
    
    private void initComponents() {
        basePanel = new javax.swing.JPanel();
        statusPanel = new com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        choiceMenuItem = new javax.swing.JMenuItem();
        passwordMenuItem = new javax.swing.JMenuItem();
        loadProtocolsMenuItem = new javax.swing.JMenuItem();         
        exportEnvelopeMenuItem = new javax.swing.JMenuItem();
        complianceMenuItem = new javax.swing.JMenuItem();
        settingsMenuItem = new javax.swing.JMenuItem();        
        loadMenu = new javax.swing.JMenu(); 
        resultsMenuItem = new javax.swing.JMenuItem();
        thresholdMenuItem = new javax.swing.JMenuItem();
        commodityMenuItem = new javax.swing.JMenuItem();
        countryMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        monthDeclMenu = new javax.swing.JMenu();
        newLedgerMenu = new javax.swing.JMenu();
        newArrivalMenuItem = new javax.swing.JMenuItem();
        newDispatchMenuItem = new javax.swing.JMenuItem();
        editLedgerMenu = new javax.swing.JMenu();
        editArrivalsMenuItem = new javax.swing.JMenuItem();
        editDispatchesMenuItem = new javax.swing.JMenuItem();
        correctMenu = new javax.swing.JMenu();
        correctArrivalsMenuItem = new javax.swing.JMenuItem();
        correctDispatchesMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        viewReadyDeclareMenuItem = new javax.swing.JMenuItem();
        viewInsresMenuItem = new javax.swing.JMenuItem();
        viewLedgersMenuItem = new javax.swing.JMenuItem();
        viewResultsMenuItem = new javax.swing.JMenuItem();
        profileMenu = new javax.swing.JMenu();
        userProfileMenuItem = new javax.swing.JMenuItem();
        operatorProfileMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();
        
        // With DO_NOTHING_ON_CLOSE the window's close button does nothing by itself; only a window
        // listener handling the closing event can react to it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The title is read once from the message bundle for the default locale at construction; a
        // missing bundle or key throws MissingResourceException here and the frame is not built.
        setTitle(ResourceBundle.getBundle("com/ed/bgintrastat/iomclient/view/message", Locale.getDefault()).getString("iom.title"));

        // CardLayout shows one child of the base panel at a time; no cards are added here, so the
        // centre starts empty.
        basePanel.setLayout(new java.awt.CardLayout());
        getContentPane().add(basePanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);

        // The File menu and its first item both use F as mnemonic: Alt+F opens the menu, then F
        // selects that item.
        fileMenu.setMnemonic('F');
        choiceMenuItem.setMnemonic('F');
        fileMenu.add(choiceMenuItem);
        fileMenu.add(passwordMenuItem);
        fileMenu.add(loadProtocolsMenuItem);        
        fileMenu.add(exportEnvelopeMenuItem);
        fileMenu.add(complianceMenuItem);
        fileMenu.add(settingsMenuItem);        

        // The Load submenu is nested inside File, after the settings item and before the separator
        // and the exit item.
        loadMenu.setMnemonic('L');        
        loadMenu.add(resultsMenuItem);
        loadMenu.add(thresholdMenuItem);
        loadMenu.add(commodityMenuItem);
        loadMenu.add(countryMenuItem);
        fileMenu.add(loadMenu);

        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);

        // Menus appear left to right in the order they are added to the bar: File, month
        // declaration, correction, tools, profile, help.
        menuBar.add(fileMenu);

        // The month declaration menu holds two submenus, one for new ledgers and one for editing
        // them, each offering an arrivals and a dispatches entry.
        newLedgerMenu.add(newArrivalMenuItem);
        newLedgerMenu.add(newDispatchMenuItem);
        monthDeclMenu.add(newLedgerMenu);

        editLedgerMenu.add(editArrivalsMenuItem);
        editLedgerMenu.add(editDispatchesMenuItem);
        monthDeclMenu.add(editLedgerMenu);

        menuBar.add(monthDeclMenu);

        correctMenu.add(correctArrivalsMenuItem);
        correctMenu.add(correctDispatchesMenuItem);
        menuBar.add(correctMenu);

        toolsMenu.setMnemonic('T');
        toolsMenu.add(viewReadyDeclareMenuItem);
        toolsMenu.add(viewInsresMenuItem);        
        toolsMenu.add(viewLedgersMenuItem);
        toolsMenu.add(viewResultsMenuItem);

        menuBar.add(toolsMenu);

        profileMenu.setMnemonic('P');
        profileMenu.add(userProfileMenuItem);
        profileMenu.add(operatorProfileMenuItem);

        menuBar.add(profileMenu);

        helpMenu.setMnemonic('H');
        helpMenuItem.setMnemonic('H');
        helpMenu.add(helpMenuItem);
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // pack sizes the frame to the preferred sizes of its content and menu bar as they stand at
        // this point.
        pack();
    }
}
