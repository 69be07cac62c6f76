/*
 * A combo box whose drop-down list gets a horizontal scroll bar when items are wider than the
 * popup; it works by installing a UI that builds its own popup scroller.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * For introduce scroll bar into combo box 
 */
public class ScrollComboBox extends JComboBox {
		
	public ScrollComboBox() {
		super();
		this.setUI(new ScrollComboUI());
	}

	public ScrollComboBox(Object[]  array) {
		super(array);
		this.setUI(new ScrollComboUI());	
	}
	
	public class ScrollComboUI extends BasicComboBoxUI 
	{ 
		@Override 
		protected ComboPopup createPopup() { 
			BasicComboPopup pop = new BasicComboPopup(this.comboBox) {
				@Override 
				protected JScrollPane createScroller() { 
				// BasicComboPopup's own scroller never shows a horizontal bar; allowing one as
				// needed lets long item text be scrolled instead of cut off.
				return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED); 
				} 
			}; 
			return pop; 
		}
	}

}
