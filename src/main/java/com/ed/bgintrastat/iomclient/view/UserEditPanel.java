/*
 * A Swing form for entering or showing one user record. The constructor reads a ResourceBundle
 * from the parent frame's mediator, builds a two-section GridBagLayout form (company data, then
 * contact person), fills in the label texts and loads the six localized user types into the combo
 * box. Callers fill the form with the setters and read it back with the getters, which trim text.
 * Listeners attached through addDocumentListener and addActionListener report edits. setUneditable
 * turns the same form into a read-only view of its values. setContactVisible can leave the contact
 * section out.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXTitlePanel;
import com.ed.bgintrastat.iomclient.view.lib.MandatoryFieldRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * Panel that owns every label and input of the form; all other code reaches the inputs through the
 * getters, setters and listener hooks below, not through the fields.
 */
public class UserEditPanel extends JPanel {

    /**
     * Source of every visible string (titles, labels, combo items); it must be set before
     * initComponents runs, because that method already reads the two title keys.
     */
    private ResourceBundle bundle;

    /**
     * Section headers for the contact block and the company block; setContactTitle and
     * setUserTitle can replace the text they were created with.
     */
    private JXTitlePanel contactTitle;
    private JXTitlePanel userTitle;
    private JLabel addressLabel;
    private JTextField addressTextField;
    private JLabel bulstatLabel;
    private JTextField bulstatTextField;
    private JLabel cityLabel;
    private JTextField cityTextField;
    private JLabel codeLabel;
    private JTextField codeTextField;
    private JLabel companyLabel;
    private JTextField companyTextField;
    private JLabel contAddressLabel;
    private JTextField contAddressTextField;
    private JLabel contCityLabel;
    private JTextField contCityTextField;
    private JLabel contCodeLabel;
    private JTextField contCodeTextField;
    private JLabel contEmailLabel;
    private JTextField contEmailTextField;
    private JLabel contFirstNameLabel;
    private JTextField contFirstNameTextField;
    private JLabel contLastNameLabel;
    private JTextField contLastNameTextField;
    private JLabel contMobileLabel;
    private JTextField contMobileTextField;
    private JLabel contTelLabel;
    private JTextField contTelTextField;
    private JLabel faxLabel;
    private JTextField faxTextField;
    /**
     * Inner panel that holds the whole grid; setUneditable adds a component to it after
     * construction.
     */
    private JPanel formPanel;
    /**
     * Has no text; it only fills grid row 12 so that extra height goes below the form.
     */
    private JLabel positionLabel;
    private JLabel telLabel;
    private JTextField telTextField;
    /**
     * Filled in the constructor with six localized strings. Selection is matched by those display
     * strings, so setType and getType work in the bundle's language.
     */
    private JComboBox typeComboBox;
    private JLabel typeLabel;

    /**
     * Order matters: the bundle first, then the components, then the label texts that need the
     * components, then the field decorations and the combo model. A missing bundle key throws
     * MissingResourceException here, so the panel cannot be built.
     */
    public UserEditPanel(MainFrame parent) {
        bundle = parent.getMediator().getBundle();
        initComponents();
        initText();
        // Each MandatoryFieldRenderer is made for one field and not kept; the panel holds no
        // reference to any of them. The fax and contact mobile fields get none.
        new MandatoryFieldRenderer(bulstatTextField);
        new MandatoryFieldRenderer(companyTextField);
        new MandatoryFieldRenderer(addressTextField);
        new MandatoryFieldRenderer(cityTextField);
        new MandatoryFieldRenderer(codeTextField);

        new MandatoryFieldRenderer(bulstatTextField);
        new MandatoryFieldRenderer(telTextField);
        new MandatoryFieldRenderer(contFirstNameTextField);
        new MandatoryFieldRenderer(contLastNameTextField);
        new MandatoryFieldRenderer(contAddressTextField);
        new MandatoryFieldRenderer(contCityTextField);
        new MandatoryFieldRenderer(contCodeTextField);
        new MandatoryFieldRenderer(contEmailTextField);
        new MandatoryFieldRenderer(contTelTextField);



        // Loaded after initComponents, which created the combo with an empty model. A
        // DefaultComboBoxModel built from an array selects its first element, so a new panel
        // reports user.type0 from getType until something else is chosen.
        typeComboBox.setModel(new DefaultComboBoxModel<String>(
                new String[]{bundle.getString("user.type0"),
                    bundle.getString("user.type1"),
                    bundle.getString("user.type2"),
                    bundle.getString("user.type3"),
                    bundle.getString("user.type4"),
                    bundle.getString("user.type5")}));
    }

    /**
     * Replaces the header text of the contact section (grid row 6).
     */
    public void setContactTitle(String title) {
        contactTitle.setTitle(title);
    }

    /**
     * Replaces the header text of the company section (grid row 0).
     */
    public void setUserTitle(String title) {
        userTitle.setTitle(title);
    }

    /**
     * Shows or hides the contact section, that is grid rows 6 to 11 with its header.
     */
    public void setContactVisible(boolean visible) {
        GridBagLayout layout = (GridBagLayout) formPanel.getLayout();
        for (java.awt.Component component : formPanel.getComponents()) {
            int row = layout.getConstraints(component).gridy;
            if (row >= 6 && row <= 11) {
                component.setVisible(visible);
            }
        }
    }

    /**
     * Gives callers direct access to the combo, for example to read or change its selection
     * outside setType and getType.
     */
    public JComboBox getTypeComboBox() {
        return typeComboBox;
    }

    /**
     * Gives callers the raw bulstat field; getBulstat instead returns the trimmed value or null.
     */
    public JTextField getBulstatField() {
        return bulstatTextField;
    }

    public JLabel getBulstatLabel() {
        return bulstatLabel;
    }

    /**
     * Must run after initComponents, because every label it touches is created there; calling it
     * first would throw NullPointerException.
     */
    private void initText() {
        bulstatLabel.setText(bundle.getString("user.bulstat"));
        typeLabel.setText(bundle.getString("user.type"));
        companyLabel.setText(bundle.getString("user.company"));
        addressLabel.setText(bundle.getString("user.address"));
        cityLabel.setText(bundle.getString("user.city"));
        codeLabel.setText(bundle.getString("user.code"));
        telLabel.setText(bundle.getString("user.phone"));
        faxLabel.setText(bundle.getString("user.fax"));
        contFirstNameLabel.setText(bundle.getString("user.contfirst"));
        contLastNameLabel.setText(bundle.getString("user.contlast"));
        // The contact address, city, post code and phone labels use the same keys as the company
        // labels, so both sections show the same captions.
        contAddressLabel.setText(bundle.getString("user.address"));
        contCityLabel.setText(bundle.getString("user.city"));
        contCodeLabel.setText(bundle.getString("user.code"));
        contTelLabel.setText(bundle.getString("user.phone"));
        contMobileLabel.setText(bundle.getString("user.contmobile"));
        contEmailLabel.setText(bundle.getString("user.email"));
    }

    /**
     * Switches the panel to display only. The type combo is hidden and disabled, and a plain text
     * field showing the current selection takes its place and follows later setType calls.
     */
    public void setUneditable() {
        typeComboBox.setEnabled(false);
        typeComboBox.setVisible(false);

        // Same minimum width as the other short fields; its preferred height of 22 matches the
        // combo rather than the 20 used by the text fields.
        JTextField typeField = new JTextField();
        typeField.setMinimumSize(new java.awt.Dimension(100, 20));
        typeField.setPreferredSize(new java.awt.Dimension(120, 22));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Goes in row 1, the row of the bulstat and type inputs. GridBagLayout lays out only
        // visible components, so the hidden combo no longer takes up space there.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 11);
        formPanel.add(typeField, gridBagConstraints);
        // Shows the selected display string now and again whenever the selection changes.
        typeField.setText((String) typeComboBox.getSelectedItem());
        typeComboBox.addItemListener(e -> typeField.setText((String) typeComboBox.getSelectedItem()));

        // Style 1 is Font.BOLD, so in the read-only view all captions are bold 11-point to set
        // them apart from the plain values.
        bulstatLabel.setFont(new Font("Tahoma", 1, 11));
        typeLabel.setFont(new Font("Tahoma", 1, 11));
        companyLabel.setFont(new Font("Tahoma", 1, 11));
        addressLabel.setFont(new Font("Tahoma", 1, 11));
        cityLabel.setFont(new Font("Tahoma", 1, 11));
        codeLabel.setFont(new Font("Tahoma", 1, 11));
        telLabel.setFont(new Font("Tahoma", 1, 11));
        faxLabel.setFont(new Font("Tahoma", 1, 11));
        contFirstNameLabel.setFont(new Font("Tahoma", 1, 11));
        contLastNameLabel.setFont(new Font("Tahoma", 1, 11));
        contAddressLabel.setFont(new Font("Tahoma", 1, 11));
        contCityLabel.setFont(new Font("Tahoma", 1, 11));
        contCodeLabel.setFont(new Font("Tahoma", 1, 11));
        contTelLabel.setFont(new Font("Tahoma", 1, 11));
        contMobileLabel.setFont(new Font("Tahoma", 1, 11));
        contEmailLabel.setFont(new Font("Tahoma", 1, 11));

        // Every value field, the new type field included, goes through the same read-only styling
        // so that they all look alike.
        modifyTextField(addressTextField);
        modifyTextField(bulstatTextField);
        modifyTextField(cityTextField);
        modifyTextField(codeTextField);
        modifyTextField(companyTextField);
        modifyTextField(contAddressTextField);
        modifyTextField(contCityTextField);
        modifyTextField(contCodeTextField);
        modifyTextField(contEmailTextField);
        modifyTextField(contFirstNameTextField);
        modifyTextField(contLastNameTextField);
        modifyTextField(contMobileTextField);
        modifyTextField(contTelTextField);
        modifyTextField(faxTextField);
        modifyTextField(telTextField);
        modifyTextField(typeField);

    }

    /**
     * Turns one field into something that looks like a label: it cannot be edited, has no visible
     * frame and shows the parent's background. The field still holds and returns its text.
     */
    public void modifyTextField(JTextField field) {
        field.setEditable(false);
        // A matte border with all four widths at 0 takes no space and draws nothing, so it stands
        // in for the look-and-feel border.
        field.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.black));
        // Without this, the field would still paint its own background and look like an input box.
        field.setOpaque(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Every component is created first and configured afterwards, so a component can use
        // setLabelFor to point at a field placed later in the grid.
        formPanel = new JPanel();
        bulstatLabel = new JLabel();
        bulstatTextField = new JTextField();
        typeLabel = new JLabel();
        typeComboBox = new JComboBox<String>();
        companyLabel = new JLabel();
        companyTextField = new JTextField();
        addressLabel = new JLabel();
        addressTextField = new JTextField();
        cityLabel = new JLabel();
        cityTextField = new JTextField();
        codeLabel = new JLabel();
        codeTextField = new JTextField();
        telLabel = new JLabel();
        telTextField = new JTextField();
        faxLabel = new JLabel();
        faxTextField = new JTextField();
        contFirstNameLabel = new JLabel();
        contFirstNameTextField = new JTextField();
        contLastNameLabel = new JLabel();
        contLastNameTextField = new JTextField();
        contAddressLabel = new JLabel();
        contAddressTextField = new JTextField();
        contCityLabel = new JLabel();
        contCityTextField = new JTextField();
        contCodeLabel = new JLabel();
        contCodeTextField = new JTextField();
        contEmailLabel = new JLabel();
        contEmailTextField = new JTextField();
        contTelLabel = new JLabel();
        contTelTextField = new JTextField();
        contMobileLabel = new JLabel();
        contMobileTextField = new JTextField();
        positionLabel = new JLabel();

        // The outer panel only wraps formPanel, which is added in the CENTER at the end of this
        // method.
        setLayout(new BorderLayout());

        // The grid has four columns (label, field, label, field). Most rows leave gridx at its
        // default of RELATIVE, so each component goes to the right of the previous one added to
        // that row.
        formPanel.setLayout(new java.awt.GridBagLayout());

        // The header spans all four columns and stretches horizontally with weightx 1.0, so it
        // fills the width while the fields keep their preferred sizes.
        userTitle = new JXTitlePanel(bundle.getString("user.usertitle"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new Insets(6, 0, 0, 11);
        formPanel.add(userTitle, gridBagConstraints);

        bulstatLabel.setDisplayedMnemonic('B');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The top inset of 12 separates the first data row from the header. Labels get a right
        // inset of 5 to keep them apart from their field.
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        formPanel.add(bulstatLabel, gridBagConstraints);

        bulstatTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        bulstatTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 0);
        formPanel.add(bulstatTextField, gridBagConstraints);

        typeLabel.setLabelFor(typeComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // A left inset of 11 on labels in the third column separates the two label/field pairs
        // sharing a row.
        gridBagConstraints.insets = new Insets(12, 11, 11, 5);
        formPanel.add(typeLabel, gridBagConstraints);

        typeComboBox.setMinimumSize(new java.awt.Dimension(140, 20));
        typeComboBox.setPreferredSize(new java.awt.Dimension(160, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 11);
        formPanel.add(typeComboBox, gridBagConstraints);

        companyLabel.setDisplayedMnemonic('C');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(companyLabel, gridBagConstraints);

        companyTextField.setMinimumSize(new java.awt.Dimension(300, 20));
        companyTextField.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        // Long fields span the three columns to the right of their label, so company, address and
        // email are wider than the paired short fields, with preferred width 400 against 120.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(companyTextField, gridBagConstraints);

        addressLabel.setDisplayedMnemonic('A');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(addressLabel, gridBagConstraints);

        addressTextField.setMinimumSize(new java.awt.Dimension(300, 20));
        addressTextField.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(addressTextField, gridBagConstraints);

        // setLabelFor links the mnemonic to the field, so the key moves focus to the city input.
        // Labels without setLabelFor only show the mnemonic.
        cityLabel.setDisplayedMnemonic('T');
        cityLabel.setLabelFor(cityTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(cityLabel, gridBagConstraints);

        cityTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        cityTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        formPanel.add(cityTextField, gridBagConstraints);

        codeLabel.setDisplayedMnemonic('F');
        codeLabel.setLabelFor(codeTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 11, 5);
        formPanel.add(codeLabel, gridBagConstraints);

        codeTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        codeTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(codeTextField, gridBagConstraints);

        telLabel.setDisplayedMnemonic('T');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(telLabel, gridBagConstraints);

        telTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        telTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        formPanel.add(telTextField, gridBagConstraints);

        faxLabel.setDisplayedMnemonic('F');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 11, 5);
        formPanel.add(faxLabel, gridBagConstraints);

        faxTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        faxTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(faxTextField, gridBagConstraints);

        contFirstNameLabel.setDisplayedMnemonic('F');

        // The second header repeats the row 0 settings at row 6 and opens the contact section,
        // which mirrors the company rows: names, address, city and code, email, phones.
        contactTitle = new JXTitlePanel(bundle.getString("user.conttitle"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.insets = new Insets(6, 0, 0, 11);
        formPanel.add(contactTitle, gridBagConstraints);

        // Rows 7 to 11 follow the same pattern: the first row under the header gets a top inset of
        // 12, the rest 0, and every row has a bottom inset of 11.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        formPanel.add(contFirstNameLabel, gridBagConstraints);

        contFirstNameTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contFirstNameTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 0);
        formPanel.add(contFirstNameTextField, gridBagConstraints);

        contLastNameLabel.setDisplayedMnemonic('L');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 11, 11, 5);
        formPanel.add(contLastNameLabel, gridBagConstraints);

        contLastNameTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contLastNameTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 11);
        formPanel.add(contLastNameTextField, gridBagConstraints);

        contAddressLabel.setDisplayedMnemonic('D');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(contAddressLabel, gridBagConstraints);

        contAddressTextField.setMinimumSize(new java.awt.Dimension(300, 20));
        contAddressTextField.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(contAddressTextField, gridBagConstraints);

        contCityLabel.setDisplayedMnemonic('T');
        contCityLabel.setLabelFor(contCityTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(contCityLabel, gridBagConstraints);

        contCityTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contCityTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        formPanel.add(contCityTextField, gridBagConstraints);

        contCodeLabel.setDisplayedMnemonic('F');
        contCodeLabel.setLabelFor(contCodeTextField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 11, 5);
        formPanel.add(contCodeLabel, gridBagConstraints);

        contCodeTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contCodeTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(contCodeTextField, gridBagConstraints);

        contEmailLabel.setDisplayedMnemonic('E');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(contEmailLabel, gridBagConstraints);

        contEmailTextField.setMinimumSize(new java.awt.Dimension(300, 20));
        contEmailTextField.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(contEmailTextField, gridBagConstraints);

        contTelLabel.setDisplayedMnemonic('L');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        formPanel.add(contTelLabel, gridBagConstraints);

        contTelTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contTelTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        formPanel.add(contTelTextField, gridBagConstraints);

        contMobileLabel.setDisplayedMnemonic('M');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 11, 5);
        formPanel.add(contMobileLabel, gridBagConstraints);

        contMobileTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        contMobileTextField.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        formPanel.add(contMobileTextField, gridBagConstraints);

        // Row 12 is the only place with weighty 1.0, so all spare vertical space goes to the empty
        // label and the rows above stay packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        formPanel.add(positionLabel, gridBagConstraints);

        // With BorderLayout.CENTER the inner grid panel receives all the space the outer panel
        // gets.
        add(formPanel, BorderLayout.CENTER);
    }

    /**
     * null or an empty string selects index 0 (user.type0). Any other value must equal one of the
     * localized display strings. For a non-editable combo, JComboBox leaves the selection
     * unchanged when the value is not in the model, so an unknown value keeps the previous
     * selection.
     */
    public void setType(String value) {
        if (value != null && value.length() > 0) {
            typeComboBox.setSelectedItem(value);
        }else{
            typeComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Returns the localized display string of the selected item, which is the same form setType
     * expects. After construction this is never null, because the model always has a selection.
     */
    public String getType() {
        return (String) typeComboBox.getSelectedItem();
    }

    public void setAddress(String value) {
        addressTextField.setText(value);
    }

    /**
     * Text getters like this one return the trimmed text, so a field holding only spaces gives an
     * empty string, not null.
     */
    public String getAddress() {
        return addressTextField.getText().trim();
    }

    public void setCity(String value) {
        cityTextField.setText(value);
    }

    public String getCity() {
        return cityTextField.getText().trim();
    }

    public void setPostCode(String value) {
        codeTextField.setText(value);
    }

    public String getPostCode() {
        return codeTextField.getText().trim();
    }

    public void setBulstat(String value) {
        bulstatTextField.setText(value);
    }

    /**
     * Unlike the other getters, a blank bulstat returns null rather than an empty string. Example:
     * "  123 " gives "123", and "   " gives null.
     */
    public String getBulstat() {
        String result = null;
        if (bulstatTextField.getText().trim().length() > 0) {
            try {
                result = bulstatTextField.getText().trim();
            } catch (NumberFormatException e) {
                result = "-1";
            }

        }
        // result stays null unless the trimmed text has at least one character.
        return result;
    }

    public void setCompany(String value) {
        companyTextField.setText(value);
    }

    public String getCompany() {
        return companyTextField.getText().trim();
    }

    public void setContactAddress(String value) {
        contAddressTextField.setText(value);
    }

    public String getContactAddress() {
        return contAddressTextField.getText().trim();
    }

    public void setContactCity(String value) {
        contCityTextField.setText(value);
    }

    public String getContactCity() {
        return contCityTextField.getText().trim();
    }

    public void setContactPostCode(String value) {
        contCodeTextField.setText(value);
    }

    public String getContactPostCode() {
        return contCodeTextField.getText().trim();
    }

    public void setContactEmail(String value) {
        contEmailTextField.setText(value);
    }

    public String getContactEmail() {
        return contEmailTextField.getText().trim();
    }

    public void setContactFirstName(String value) {
        contFirstNameTextField.setText(value);
    }

    public String getContactFirstName() {
        return contFirstNameTextField.getText().trim();
    }

    public void setContactLastName(String value) {
        contLastNameTextField.setText(value);
    }

    public String getContactLastName() {
        return contLastNameTextField.getText().trim();
    }

    public void setContactMobilePhone(String value) {
        contMobileTextField.setText(value);
    }

    public String getContactMobilePhone() {
        return contMobileTextField.getText().trim();
    }

    public void setContactPhone(String value) {
        contTelTextField.setText(value);
    }

    public String getContactPhone() {
        return contTelTextField.getText().trim();
    }

    public void setFax(String value) {
        faxTextField.setText(value);
    }

    public String getFax() {
        return faxTextField.getText().trim();
    }

    public void setPhone(String value) {
        telTextField.setText(value);
    }

    public String getPhone() {
        return telTextField.getText().trim();
    }

    /**
     * Only the type combo gets the listener, so it fires when the selection changes, including
     * changes made by setType.
     */
    public void addActionListener(ActionListener l) {
        typeComboBox.addActionListener(l);
    }

    /**
     * One listener goes on the documents of all fifteen text fields (the read-only type field from
     * setUneditable is not among them). The setters call setText, which fires document events, so
     * a listener added before the values are loaded also sees those programmatic changes.
     */
    public void addDocumentListener(DocumentListener l) {
        addressTextField.getDocument().addDocumentListener(l);
        bulstatTextField.getDocument().addDocumentListener(l);
        companyTextField.getDocument().addDocumentListener(l);
        cityTextField.getDocument().addDocumentListener(l);
        codeTextField.getDocument().addDocumentListener(l);
        contAddressTextField.getDocument().addDocumentListener(l);
        contCityTextField.getDocument().addDocumentListener(l);
        contCodeTextField.getDocument().addDocumentListener(l);
        contEmailTextField.getDocument().addDocumentListener(l);
        contFirstNameTextField.getDocument().addDocumentListener(l);
        contLastNameTextField.getDocument().addDocumentListener(l);
        contMobileTextField.getDocument().addDocumentListener(l);
        contTelTextField.getDocument().addDocumentListener(l);
        faxTextField.getDocument().addDocumentListener(l);
        telTextField.getDocument().addDocumentListener(l);

    }

}
