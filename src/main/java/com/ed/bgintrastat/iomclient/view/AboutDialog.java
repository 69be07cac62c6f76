/*
 * Shows a modal window with an icon and heading, the program version and its date, and the running
 * Java version, closed by a single button. The constructor drives everything in a fixed order: it
 * takes the resource bundle from the parent's mediator, builds and lays out empty components,
 * fills their text, sizes and centres the window, wires the button and then shows it. Because the
 * dialog is modal, creating an instance does not return until the user has dismissed it.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This class is modal dialog for IOMClient program case.
 * 
 */
public class AboutDialog extends JDialog implements ActionListener {
	private MainFrame parent;
	private ResourceBundle bundle;
	
	private JPanel basePanel;
    private JPanel controlPanel;
    private JPanel dataPanel;		
    private JLabel headerLabel;
    private JLabel javaLabel;
    private JLabel javaValueLabel;
    private JButton okButton;
    private JSeparator separator;
    private JLabel versionDateLabel;
    private JLabel versionDateValueLabel;
    private JLabel versionLabel;
    private JLabel versionValueLabel;
   
    /**
     * Constructor.
     *
     * @param	parent
     *          The parent main frame.
     */
    public AboutDialog(MainFrame parent) {
    	// The second argument makes the dialog modal, which blocks input to the parent frame while
    	// it is open.
    	super(parent, true);
    	
    	this.bundle = parent.getMediator().getBundle();
    	 
    	initComponents(); 
    	// Text is filled only after the components exist, and before pack, so the computed size
    	// reflects the final HTML text and the icon.
    	initText();
    	pack();    	
    	setLocationRelativeTo(null);	  
       
    	// The listener and default button must be set before setVisible, because a modal dialog
    	// blocks this constructor there until it closes; the default button lets Enter close the
    	// dialog.
    	okButton.addActionListener(this);
    	getRootPane().setDefaultButton(okButton);
    	setVisible(true);
    }   
	
	/**
	 * Ok button action performed.
	 * 
	 * @param	e 
	 * 			the event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Disposing the window ends the modal block in the constructor; every action source lands
		// here, but only the close button is registered.
		dispose();	
	}	
	
	/**
	 * Init text method.
	 * 
	 */
	private void initText() {
		// Text wrapped in html tags is rendered as HTML by the label, so the header shows as a
		// heading and the captions as bold text, while the value labels stay plain.
		headerLabel.setText("<html><h2>" + this.bundle.getString("about.header")+ "</h2></html>");
		versionLabel.setText("<html><strong>" + this.bundle.getString("about.version") + "</strong></html>");
		versionValueLabel.setText(this.bundle.getString("about.version.value"));
		versionDateLabel.setText("<html><strong>" + this.bundle.getString("about.date") + "</strong></html>");
		versionDateValueLabel.setText(this.bundle.getString("about.date.value"));
		javaLabel.setText("<html><strong>" + this.bundle.getString("about.java") + "</strong></html>");
		// The Java version comes from the running JVM's system property rather than the bundle, so
		// it reflects the runtime in use.
		javaValueLabel.setText(System.getProperty("java.version"));
		okButton.setText(this.bundle.getString("common.close"));
		setTitle(this.bundle.getString("about.title"));
	}
	
	/**	 
	 * Init components method.
	 * 
	 */
	private void initComponents() {
		basePanel = new JPanel();
        dataPanel = new JPanel();
        headerLabel = new JLabel();
        versionLabel = new JLabel();
        versionDateLabel = new JLabel();
        javaLabel = new JLabel();
        versionValueLabel = new JLabel();
        versionDateValueLabel = new JLabel();
        javaValueLabel = new JLabel();
        separator = new JSeparator();
        controlPanel = new JPanel();
        okButton = new JButton();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);  
        basePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
        // The empty border gives a margin around the content, and the layout puts an 11 pixel
        // vertical gap between the data grid and the separator below it.
        basePanel.setLayout(new BorderLayout(0, 11));

        dataPanel.setLayout(new GridBagLayout());

        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The icon is loaded from the class path and, through the text-position settings below,
        // sits centred above the heading text.
        headerLabel.setIcon(new ImageIcon(getClass().getResource("/com/ed/bgintrastat/iomclient/img/nra_logo_48x48.png"))); 
        headerLabel.setVerticalAlignment(SwingConstants.TOP);
        headerLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        headerLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    // The header spans two grid columns so it sits over both the caption and value columns.
	    gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        
        dataPanel.add(headerLabel, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
       
        // Only gridy is set, so gridx stays relative: captions added first for rows 1 to 3 land in
        // column 0 and value labels added later for the same rows fall into column 1, so
        // reordering these add calls would move labels between columns.
        gridBagConstraints.gridy = 1;
        // ipadx widens each caption by 50 pixels beyond its preferred width, spacing captions from
        // values.
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        dataPanel.add(versionLabel, gridBagConstraints);
       
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;        
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        dataPanel.add(versionDateLabel, gridBagConstraints);
       
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.WEST;        
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        dataPanel.add(javaLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        dataPanel.add(versionValueLabel, gridBagConstraints);
       
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        dataPanel.add(versionDateValueLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        dataPanel.add(javaValueLabel, gridBagConstraints);

        basePanel.add(dataPanel, BorderLayout.CENTER);
        basePanel.add(separator, BorderLayout.SOUTH);

        getContentPane().add(basePanel, BorderLayout.CENTER);

        controlPanel.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Alt+C triggers the close button.
        okButton.setMnemonic('C');
        controlPanel.add(okButton);
        getContentPane().add(controlPanel, BorderLayout.SOUTH);
    }
}
