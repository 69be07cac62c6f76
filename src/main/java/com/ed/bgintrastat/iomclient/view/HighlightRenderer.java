/*
 * Renders list and table cells as opaque, padded labels with alternating row shading and
 * HTML-wrapped text. Both renderer entry points record the component's selection colours on the
 * first call, then pass the row or list index to render. render colours the cell and splits long
 * values into lines of about LINE_LENGTH characters using findNextIndex. The same label instance
 * is returned for every cell, so each call resets its colours, its text and its tooltip; a null
 * value leaves the cell empty and without a tooltip.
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

public class HighlightRenderer extends JLabel
    implements ListCellRenderer, TableCellRenderer {
  /**
   * Selection colours taken from the first list or table served and kept for all later calls.
   */
  private Color sbg;
  private Color sfg;
  private final Color highlight = new Color(238, 238, 238);
  private static final int LINE_LENGTH = 60;

  public HighlightRenderer() {
    setOpaque(true);
    setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
  }

  //Implement ListCellRenderer.getListCellRendererComponent()
  public Component getListCellRendererComponent(JList list,
                                                Object value, // value to display
                                                int index, // cell index
                                                boolean isSelected, // is the cell selected
                                                boolean cellHasFocus) // does the cell have focus
  {
    if (sbg == null) {
      sbg = list.getSelectionBackground();
    }
    if (sfg == null) {
      sfg = list.getSelectionForeground();
    }

    render(index, isSelected, value);

    return this;
  }


  //Implement TableCellRenderer.getTableCellRendererComponent()
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value, // value to display
                                                 boolean isSelected, // is the cell selected
                                                 boolean hasFocus, // does the cell have focus
                                                 int row, // row index
                                                 int column) // column index
  {
    if (sbg == null) {
      sbg = table.getSelectionBackground();
    }
    if (sfg == null) {
      sfg = table.getSelectionForeground();
    }

    render(row, isSelected, value);

    return this;
  }

  protected void render(int index, boolean isSelected, Object value) {
    if (isSelected) {
      setBackground(sbg);
      setForeground(sfg);
    } else {
      setForeground(Color.BLACK);
      // Unselected odd rows get the light grey and even rows get white; for example, rows 0 and 2
      // are white while rows 1 and 3 are grey.
      if (index % 2 != 0) {
        setBackground(highlight);
      } else {
        setBackground(Color.WHITE);
      }
    }
    if (value != null) {
      StringBuffer tooltip = new StringBuffer("");
      StringBuffer valuetip = new StringBuffer("");
      int find = 0;
      // Values longer than LINE_LENGTH are cut into chunks; tooltip lines end in <br> and label
      // lines in <p>. Example: 100 characters with a space at index 65 give a first chunk of
      // characters 0 to 65. The rest from index 65, 35 characters long, becomes a second chunk.
      // The single character left after that makes findNextIndex return 0, which ends the loop.
      if (value.toString().length() > LINE_LENGTH) {
        String val = value.toString();
        while (true) {
          find = findNextIndex(val);
          if (find == 0) {
            break;
          }
          tooltip.append(val.substring(0, find + 1) + "<br>");
          valuetip.append(val.substring(0, find + 1) + "<p>");
          val = val.substring(find, val.length());
        }
      } else {
        tooltip.append(value.toString() + "<br>");
        valuetip.append(value.toString() + "<p>");
      }
      setToolTipText("<html><body>" + tooltip + "</body></html>");
      setText("<html>" + valuetip + "</html>");
    } else {
      setToolTipText(null);
      setText("");
    }
  }

  /**
   * Uses the same colouring and wrapping as render but sets only the tooltip, leaving the label
   * text unchanged.
   */
  public void wrapToolTip(int index, boolean isSelected, Object value) {

    if (isSelected) {
      setBackground(sbg);
      setForeground(sfg);
    } else {
      setForeground(Color.BLACK);
      if (index % 2 != 0) {
        setBackground(highlight);
      } else {
        setBackground(Color.WHITE);
      }
    }
    if (value != null) {
      StringBuffer tooltip = new StringBuffer("");
      int find = 0;
      if (value.toString().length() > LINE_LENGTH) {
        String val = value.toString();
        while (true) {
          find = findNextIndex(val);
          if (find == 0) {
            break;
          }
          tooltip.append(val.substring(0, find + 1) + "<br>");
          val = val.substring(find, val.length());
        }
      } else {
        tooltip.append(value.toString() + "<br>");
      }
      setToolTipText("<html><body>" + tooltip + "</body></html>");
    } else {
      setToolTipText(null);
    }
  }

  /**
   * Returns the index where the next chunk ends. That is 0 for an empty string and the last index
   * for strings of up to LINE_LENGTH characters. Longer strings get the first space at or after
   * index LINE_LENGTH, or the last index if there is none. A one-character string also yields 0,
   * which stops the caller's loop.
   */
  protected int findNextIndex(String str) {
    int result = 0;
    if (str.length() == 0) {
      return result;
    }
    if (str.length() < LINE_LENGTH) {
      result = (str.length() - 1);
    } else if (str.length() > LINE_LENGTH) {
      for (int i = LINE_LENGTH; i < str.length(); i++) {
        if (str.charAt(i) == ' ' || i == (str.length() - 1)) {
          result = i;
          break;
        }
      }
    } else {
      result = (str.length() - 1);
    }
    return result;
  }
}
