/*
 * Panel with a labelled year chooser whose range runs three years either side of its starting
 * value; callers read the chosen year from it. The components are built first, then the label text
 * comes from the parent's bundle and the range is set.
 */
package com.ed.bgintrastat.iomclient.view;

import com.toedter.calendar.JYearChooser;

import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

/**
 *
 * Commodity codes year panel.
 */
public class CommodityYearPanel extends javax.swing.JPanel
{

    // -- bean fields

    private ResourceBundle bundle;

    /**
     * Creates an instance.
     */
    public CommodityYearPanel(MainFrame parent)
    {
        // Components must exist before the label text and chooser range are set below.
        initComponents ();

        // -- store data
        bundle = parent.getMediator().getBundle();

        // - set bundle text
        yearLabel.setText(bundle.getString("commodyear.year"));
        // -- set up year chooser
        int period = 3;
        // The range is built around the chooser's value at construction: a start value of Y gives
        // Y-3 to Y+3.
        yearChooser.setStartYear(yearChooser.getValue() - period);
        yearChooser.setEndYear(yearChooser.getValue() + period);

    }

    /**
     * Gets the value of the year chooser.
     * @return Year.
     */
    public int getSelectedYear()
    {
        // Returns whatever year the chooser currently shows.
        return yearChooser.getYear();
    } // -- end of getSelectedYear

    private void initComponents ()
    {
        yearLabel = new javax.swing.JLabel ();
        yearChooser = new JYearChooser ();

        setLayout (new java.awt.GridBagLayout ());

        yearLabel.setDisplayedMnemonic ('Y');
        // Linking the label lets its Y mnemonic move focus to the chooser.
        yearLabel.setLabelFor (yearChooser);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (6, 6, 5, 5);
        add (yearLabel, gridBagConstraints1);

        yearChooser.setMinimumSize (new java.awt.Dimension (50, 18));
        yearChooser.setPreferredSize (new java.awt.Dimension (60, 20));

        gridBagConstraints1 = new GridBagConstraints ();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets (0, 6, 5, 5);
        add (yearChooser, gridBagConstraints1);

    }

    // Variables declaration - do not modify
    private JYearChooser yearChooser;
    private javax.swing.JLabel yearLabel;
    // End of variables declaration

}
