/*
 * Renders list and table cells as opaque, padded labels that show the value as both text and
 * tooltip. The normal and selection colors are taken from the first list or table it renders for
 * and then reused for every later cell.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * TipRenderer renders list and table cells as labels showing
 * the cell value also as tooltip
 */
public class TipRenderer extends JLabel implements ListCellRenderer, 
    TableCellRenderer
{
    private Color sbg, sfg, bg, fg;
    private final Color highlight = new Color(238, 238, 238);
    
    public TipRenderer() {
        super();
        setOpaque(true);
        setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
    }

    /**
     * Colors are captured only while still null, so one shared instance keeps the first
     * component's colors for every list or table.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus)
    {
        // Remember default colors
        if (sbg == null) sbg = list.getSelectionBackground(); 
        if (sfg == null) sfg = list.getSelectionForeground();
        if (bg == null)bg = list.getBackground();
        if (fg == null) fg = list.getForeground();
        render(index, isSelected,  value);
        return this;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column){
        
        if (sbg == null) sbg = table.getSelectionBackground(); 
        if (sfg == null) sfg = table.getSelectionForeground();
        if (bg == null)bg = table.getBackground();
        if (fg == null) fg = table.getForeground();
        render(row, isSelected, value);
        return this;
    }
        
    /**
     * Selection swaps to the captured selection colors; otherwise the captured normal colors are
     * used.
     */
    protected void render(int index, boolean isSelected, Object value) {
        // Set foreground & background
        if (isSelected) {
            setBackground(sbg);
            setForeground(sfg);
        } else {
            setBackground(bg);
            setForeground(fg);
        }
    
        // Set tooltip if we can
        if (value != null) {
            setText(value.toString());
            // Wrapping the text in html and body tags makes Swing render the tooltip as HTML.
            setToolTipText("<html><body>" + value.toString() +"</body></html>");
        } else {
            setText("");
            setToolTipText(null);
        }
    }

}
