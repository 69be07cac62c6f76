/*
 * Tracks the one view whose unsaved changes must be resolved before the user moves elsewhere,
 * asking through a Yes/No/Cancel dialog whose texts come from the resource bundle.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class PersistenceManager {
	private PersistenceView currentPersistenceView;
	private ResourceBundle bundle;

	public PersistenceManager(ResourceBundle bundle) {
		this.bundle = bundle;
		setNoCurrentPersistenceView();
	}

	public PersistenceView getCurrentPersistenceView() {
		return currentPersistenceView;
	}
	
	public void setCurrentPersistenceView(PersistenceView currentPersistenceView) {
		this.currentPersistenceView = currentPersistenceView;
	}

	public void setNoCurrentPersistenceView() {
		this.currentPersistenceView = null;
	}
	
	/**
	 * Returns true at once when there is no current view or the view is not dirty. Yes saves and
	 * allows leaving only if doSave succeeds; No drops the changes; Cancel stays on the view.
	 * After Yes or No with a true result, the current view is reset to null, so the next call
	 * skips the dialog.
	 */
	public boolean canLeaveCurrentPersistenceView() {
		boolean result = true;
		if (currentPersistenceView != null && currentPersistenceView.isDirty()) {
			int anwswer = JOptionPane
					.showConfirmDialog(
							currentPersistenceView.getPanel(), 
							bundle.getString("persistence.confirmdirty"), 
							bundle.getString("common.error"), 
							JOptionPane.YES_NO_CANCEL_OPTION);
			if (anwswer == JOptionPane.YES_OPTION) {
				result = currentPersistenceView.doSave();
				if (result)
					setNoCurrentPersistenceView();
			} else if (anwswer == JOptionPane.NO_OPTION) {
				result = true;
				setNoCurrentPersistenceView();
			} else if (anwswer == JOptionPane.CANCEL_OPTION || anwswer == JOptionPane.CLOSED_OPTION) {
				result = false;
			}
		}
		
		// Clear the status message icon
		if (result) { 
			// Needs a JXStatusPanel to have been constructed first, because the icon label is
			// static and created there.
			JXStatusPanel.clearMessageIcon();	
		}
		
		return result;
  	}

}
