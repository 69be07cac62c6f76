/*
 * Draws a group title as a short separator, the title text, and a long separator that fills the
 * rest of the row. setTitle keeps the title field and the label text in step, and the constructor
 * calls it only after initComponents has created the label.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Custom component that used to display titles organized in groups on screen.
 * Displays a line with title text provided by {@link String} upon layout.
 */
public class JXTitlePanel extends JPanel {

	/**
	 * Kept alongside the label so that getTitle returns exactly what was last set.
	 */
	private String title;

	/**
     * This constructor creates a new JXTitlePanel with the specified title
     */
    public JXTitlePanel(String title) {
        initComponents();
		setTitle(title);
    }

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
		titleLabel.setText(this.title);
	}

	/**
	 * Extra width is split between the separators by weights 0.05 and 1.0: of 210 spare pixels,
	 * about 10 go left and 200 go right, which keeps the title near the left edge. The label has
	 * weight 0 and stays at its preferred width.
	 */
	private void initComponents() {
		leftSeparator = new JSeparator();
        titleLabel = new JLabel();
        rightSeparator = new JSeparator();
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        add(leftSeparator, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(titleLabel, gridBagConstraints);
        // A 150-pixel minimum stops the right line from collapsing when the panel is narrow.
        rightSeparator.setMinimumSize(new Dimension(150, 0));
        rightSeparator.setPreferredSize(new Dimension(200, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(rightSeparator, gridBagConstraints);
	}
 
	private JLabel titleLabel;
    private JSeparator leftSeparator;
    private JSeparator rightSeparator;
}
