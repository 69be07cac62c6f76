/*
 * Renders the code and extended description cells of the commodity code tables. The description
 * holds HTML line breaks built by CommodityCodeDAO, so the text is wrapped in html tags and shown
 * top aligned, with the same text as tooltip. The description column sets each row's height to
 * fit its lines. Unselected rows get the alternating shading of HighlightRenderer.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CommodityCodeRenderer extends DefaultTableCellRenderer {

    private final Color highlight = new Color(238, 238, 238);

    public CommodityCodeRenderer() {
        setVerticalAlignment(SwingConstants.TOP);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            setBackground(row % 2 != 0 ? highlight : Color.WHITE);
        }
        String text = value == null ? "" : value.toString();
        setText("<html>" + text + "</html>");
        setToolTipText(text.length() == 0 ? null : "<html>" + text + "</html>");

        // The description is the last and tallest column; the comparison stops the resize from
        // repeating on every repaint.
        if (column == table.getColumnCount() - 1) {
            int height = Math.max(getPreferredSize().height, table.getRowHeight());
            if (table.getRowHeight(row) != height) {
                table.setRowHeight(row, height);
            }
        }
        return this;
    }
}
