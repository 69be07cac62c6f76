/*
 * Listens to a text field's document and colours the field light red while it holds nothing but
 * whitespace, restoring its original background otherwise.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Mandatory field renderer.
 * The field will have a red background when it does not have a text.
 */
public class MandatoryFieldRenderer implements DocumentListener {

	private JTextField field; 
	private Color bg;
	private Color red = new Color(255,216,216);
	
	public MandatoryFieldRenderer(JTextField field) {
		this.field = field;
		// Captured before any recolouring, so the restored colour is the field's own.
		this.bg = field.getBackground();
		field.getDocument().addDocumentListener(this);
		// An initial check, so a field that starts empty is red before any edit.
		updateStatus();
	}

	private void updateStatus () {
		if (field.getText().trim().length() == 0)
			field.setBackground(red);
		else
			field.setBackground(bg);
	}
	
	/**
	 * Attribute-only changes leave the text unchanged, so no recheck is needed.
	 */
	public void changedUpdate(DocumentEvent e) {
		// nothing
	}

	public void insertUpdate(DocumentEvent e) {
		updateStatus();
	}

	public void removeUpdate(DocumentEvent e) {
		updateStatus();
	}

}
