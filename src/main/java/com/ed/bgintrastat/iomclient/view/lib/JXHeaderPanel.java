/*
 * Builds a white header panel with a bold title, a plain subtitle, a red bold message line and an
 * optional image to their right, all placed in a GridBagLayout. Every constructor first calls
 * initComponents to create and place the labels. It then reads the title label's font as the base
 * for all the other fonts, so the label fields must exist before any font or text is set. The
 * setters only change text or icon afterwards and never touch fonts or colours.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Custom component used to display on-screen headers.
 * Displays an image on the right side,
 * a title text,
 * a subtitle (tip) text,
 * and a message text shown in red.
 */
public class JXHeaderPanel extends JPanel {

    /**
     * Font of a freshly created JLabel under the current look and feel, kept as the base size for
     * the derived title, tip and message fonts.
     */
    private Font defaultFont;

	/**
     * Creates a default JXHeaderPanel with no visual content. Use the setters and assign
     * header title, subtitle, message and image.
     */
    public JXHeaderPanel() {
        initComponents();
        // Must follow initComponents, which creates titleLabel; read any earlier, the label would
        // still be null.
        defaultFont = titleLabel.getFont();
        // The title is bold and two points larger than the base, so a 12-point base becomes
        // 14-point bold.
        titleLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2));
		tipLabel.setFont(defaultFont.deriveFont(Font.PLAIN, defaultFont.getSize()));
		massageLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2)); // title font
		massageLabel.setForeground(Color.red);
    }
    
    /**
     * This constructor creates a new JXHeaderPanel with the specified title and subtitle.
     */
    public JXHeaderPanel(String title, String tip) {
        // The message label is styled here as well, so a later setMassage shows the red bold line;
        // setMassage changes its text but never its style.
        initComponents();
        defaultFont = titleLabel.getFont();
		
           titleLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2));
        titleLabel.setText(title);
        tipLabel.setFont(defaultFont.deriveFont(Font.PLAIN, defaultFont.getSize()));
        tipLabel.setText(tip);
		massageLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2)); // title font
		massageLabel.setForeground(Color.red);
    }
    /**
     * Same styling as the no-argument constructor, with all three texts set at once.
     */
    public JXHeaderPanel(String title, String tip, String massage) {
        initComponents();
        defaultFont = titleLabel.getFont();
		
           titleLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2));
        titleLabel.setText(title);
        tipLabel.setFont(defaultFont.deriveFont(Font.PLAIN, defaultFont.getSize()));
        tipLabel.setText(tip);
		massageLabel.setFont(defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 2)); // title font
		massageLabel.setForeground(Color.red);
        massageLabel.setText(massage);
    }

    /**
     * Sets the title of this JXHeaderPanel
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }
    /**
     * Sets the subtitle of this JXHeaderPanel
     */
    public void setTip(String tip) {
        tipLabel.setText(tip);
    }
    /**
     * Sets the massage of this JXHeaderPanel
     */
    public void setMassage(String massage) {
        massageLabel.setText(massage);
    }

    /**
     * Sets an image to the right of this JXHeaderPanel.
     */
    public void setImage(ImageIcon img) {
        imageLabel.setIcon(img);
    }
    
    /**
     * Column 0 stacks the title (row 0), tip (row 1) and message (row 2). The separator spans both
     * columns in row 3, and the image occupies column 1 across rows 0 and 1. Only the tip and
     * message rows have weighty 1.0, so extra height goes to them while the title row keeps its
     * preferred height.
     */
    private void initComponents() {
        titleLabel = new JLabel();
        tipLabel = new JLabel();
        massageLabel = new JLabel();
        separator = new JSeparator();
        imageLabel = new JLabel();
        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 12, 5, 11);
        add(titleLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 12, 11, 11);
        add(tipLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 12, 16, 11);
        add(massageLabel, gridBagConstraints);
        massageLabel.getAccessibleContext().setAccessibleName("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(separator, gridBagConstraints);
        // An empty 11-pixel right border keeps the image off the panel edge, matching the right
        // inset of the text rows.
        imageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 11));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spanning two rows centres the image against both the title and the tip rather than
        // against the title row alone.
        gridBagConstraints.gridheight = 2;
        add(imageLabel, gridBagConstraints);
    }
 
	private JLabel titleLabel;
	private JLabel massageLabel;
    private JSeparator separator;
    private JLabel tipLabel;
    private JLabel imageLabel;
}
