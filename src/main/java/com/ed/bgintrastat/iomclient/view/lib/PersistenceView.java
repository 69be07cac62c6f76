/*
 * A screen whose edited state can be checked for unsaved changes and saved.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import javax.swing.JPanel;

public interface PersistenceView {

	boolean isDirty();

	JPanel getPanel(); 
	
	boolean doSave();	
		
}
