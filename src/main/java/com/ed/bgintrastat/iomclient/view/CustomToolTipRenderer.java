/*
 * Combo box renderer that shows, as the list's tooltip, the text at the same index as the item
 * under the mouse (the highlighted item of an open popup). The tooltips list is index-parallel to
 * the combo items; a null entry clears the tooltip.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class CustomToolTipRenderer extends DefaultListCellRenderer {

    private ArrayList<String> tooltips;

    public void setTooltips(ArrayList<String> tooltips) {
        this.tooltips = tooltips;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Index -1 is the closed combo's own display, which keeps no tooltip.
        if (isSelected && index > -1 && tooltips != null && index < tooltips.size()) {
            list.setToolTipText(tooltips.get(index));
        }
        return comp;
    }
}
