/*
 * Supplies the renderer for the whole-number amount and line-count columns of the ready
 * declarations and ledgers tables. Numbers are shown right aligned as plain integers without
 * grouping, on the same alternating row shading as HighlightRenderer.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class IntegerNumberCellEditorPanel {

    private final Color highlight = new Color(238, 238, 238);

    public TableCellRenderer getPlainIntegerRenderer() {
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (!isSelected) {
                    setBackground(row % 2 != 0 ? highlight : Color.WHITE);
                }
                return this;
            }

            @Override
            protected void setValue(Object value) {
                // Non-numbers, e.g. a blank string, are shown as they are.
                if (value instanceof Number) {
                    setText(format.format(value));
                } else {
                    setText(value == null ? "" : value.toString());
                }
            }
        };
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        return renderer;
    }
}
