/*
 * Hosts the editor for one new monthly declaration of arrivals or dispatches, with a
 * DeclarationHeaderPanel above a TransactionPanel and an info header on top. The constructor wires
 * the transaction panel to the header panel and to the navigation actions. initArrivalMode and
 * initDispatchMode switch the texts and both child panels to one direction. Saving, the dirty
 * check and resetting are delegated to the child panels, and only a successful save is reported to
 * the user here.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.PersistenceView;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** 
 * Main month editor panel; scene for registering a single intrastat declaration for
 * arrivals/dispatches.
 */
public class NewMonthPanel extends JPanel implements PersistenceView {

    /** declaration header view */
    private DeclarationHeaderPanel headerPanel;
    /** view for adding, editing, and removing transactions */
    private TransactionPanel transactionPanel;
    private ResourceBundle bundle;
    /** info text for the user */
    private JXHeaderPanel infoHeader;

    /**
     * Creates new form NewMonthPanel
     *
     * @param parent          application main frame
     * @param goToMonthDeclAction action for going to the monthly declarations
     * @param createNilDeclarationAction action for creating a nil declaration
     */
    public NewMonthPanel(MainFrame parent, AbstractAction goToMonthDeclAction, AbstractAction createNilDeclarationAction) {
        // The bundle is needed later by doSave and the mode methods, and initComponents must run
        // before basePanel can receive the child panels.
        bundle = parent.getMediator().getBundle();
        initComponents();
        headerPanel = new DeclarationHeaderPanel(parent, false);
        // The transaction panel receives the header panel and both actions; the two views are then
        // placed in basePanel, header above transactions.
        transactionPanel = new TransactionPanel(parent, headerPanel, goToMonthDeclAction, createNilDeclarationAction);
        basePanel.add(headerPanel, BorderLayout.NORTH);
        basePanel.add(transactionPanel, BorderLayout.CENTER);
        // initHeader runs last and places the info header in this panel's NORTH, above basePanel
        // in CENTER.
        initHeader();
    }

    @Override
    public boolean doSave() {
        // The save result and the success message depend only on TransactionPanel's result; on
        // failure nothing is shown here and false is returned.
        boolean result = transactionPanel.doSave();
        if(result) {
            // Success is reported twice: in the status panel and in a modal dialog that has no
            // owner window.
            JXStatusPanel.notifyMessage(bundle.getString("ledger.successsave"));
            JOptionPane.showMessageDialog(null, bundle.getString("ledger.successsave"), bundle.getString("common.info"), JOptionPane.INFORMATION_MESSAGE);
        }
        return result;
    }

    @Override
    public boolean isDirty() {
        // Unsaved changes are judged by the transaction panel alone.
        return transactionPanel.isDirty();
    }
    
    @Override
    public JPanel getPanel() {
        return this;
    }

    /**
     * Resets the header and transaction views to their initial state.
     */
    public void initData() {
        // The header is reset before the transactions.
        headerPanel.initData();
        transactionPanel.initData();
    }

    /**
     * Entry scene for adding new arrivals.
     */
    public void initArrivalMode() {
        // Both modes show the same attention message; only the title and tip differ.
        infoHeader.setTitle(bundle.getString("newarrival.header"));
        infoHeader.setTip(bundle.getString("newarrival.tip"));
        infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
        headerPanel.initArrivalMode();
        transactionPanel.initArrivalMode();
    }

    /**
     * Entry scene for adding new dispatches.
     */
    public void initDispatchMode() {
        infoHeader.setTitle(bundle.getString("newdispatch.header"));
        infoHeader.setTip(bundle.getString("newdispatch.tip"));
        infoHeader.setMassage(bundle.getString("attention.bgn.euro"));
        headerPanel.initDispatchMode();
        transactionPanel.initDispatchMode();
    }

    /**
     * Creates the info header with the legend image for the default locale.
     */
    private void initHeader() {
        infoHeader = new JXHeaderPanel();
        // Locale.equals compares language, country and variant, so only a default locale of plain
        // English gets legend.png; e.g. en_US differs and gets legend_bg.png.
        Locale loc = new Locale("en");
        if (Locale.getDefault().equals(loc)) {
            infoHeader.setImage(new ImageIcon(this.getClass().getResource("/com/ed/bgintrastat/iomclient/img/legend.png")));
        } else {
            infoHeader.setImage(new ImageIcon(this.getClass().getResource("/com/ed/bgintrastat/iomclient/img/legend_bg.png")));
        }
        this.add(infoHeader, BorderLayout.NORTH);   
    }

    public TransactionPanel getTransactionPanel() {
        return transactionPanel;
    }

    public DeclarationHeaderPanel getHeaderPanel() {
        return headerPanel;
    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        basePanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        basePanel.setLayout(new java.awt.BorderLayout());
        add(basePanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel basePanel;
    // End of variables declaration//GEN-END:variables

}
