/*
 * The operator form of OperatorDialog: the company section of UserEditPanel, without the contact
 * section, because an operator record keeps only the company data.
 */
package com.ed.bgintrastat.iomclient.view;

public class OperatorEditPanel extends UserEditPanel {

    public OperatorEditPanel(MainFrame parent) {
        super(parent);
        setContactVisible(false);
    }
}
