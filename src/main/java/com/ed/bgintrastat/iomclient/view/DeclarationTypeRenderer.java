/*
 * Renders a table cell as an opaque, padded label whose colours depend on a status read from the
 * database for that row's declaration. For each cell it takes the DeclarationExportDTO at the same
 * row index from the supplied ResultTableModel and passes its id to getProtocolType. That method
 * looks up the result record for that declaration id through InsresDAO and returns the linked
 * declaration's status, and the colours are chosen from it. The lookup runs on every render call.
 * The colour fields sbg and sfg are shared across calls, so each call overwrites the choice made
 * for the previous cell.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationExportDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class DeclarationTypeRenderer extends JLabel
    implements TableCellRenderer {
  private Color red = new Color(255, 0, 0);
  private Color orange = new Color(255, 153, 0);
  private Color yellow = new Color(255, 255, 0);
  /**
   * Colours applied to the current cell; they are first taken from the table's selection colours
   * and then reassigned on each call.
   */
  private Color sbg;
  private Color sfg;
  private ViewReadyDeclarationPanel.ResultTableModel declarationModel;

  public DeclarationTypeRenderer(
      ViewReadyDeclarationPanel.ResultTableModel declModel) {
    setOpaque(true);
    setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
    if (declModel != null) {
      this.declarationModel = declModel;
    }
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // Used when no model was given, so an empty DTO's id is what reaches getProtocolType.
    DeclarationExportDTO exportDTO = new DeclarationExportDTO();
    if (declarationModel != null) {
      exportDTO =
          declarationModel.getResults().get(row);
    }
    if (sbg == null) {
      sbg = table.getSelectionBackground();
    }
    if (sfg == null) {
      sfg = table.getSelectionForeground();
    }

    // For a null value the colours from the previous call stay as they are, and the text is set to
    // empty.
    if (value != null) {
      String protocolType = getProtocolType(exportDTO.getId());
      if (protocolType != null) {
        // Status B gives orange text on white, or yellow text on the selection background when
        // selected. Status C gives red text either way. Any other or missing status gives the
        // table's selection colours when selected and black on white otherwise.
        if (protocolType.equals("B")) {
          if (isSelected) {
            sfg = yellow;
            sbg = table.getSelectionBackground();
          } else {
            sfg = orange;
            sbg = Color.WHITE;
          }
        } else if (protocolType.equals("C")) {
          if (isSelected) {
            sfg = red;
            sbg = table.getSelectionBackground();
          } else {
            sfg = red;
            sbg = Color.WHITE;
          }
        } else {
          sbg = table.getSelectionBackground();
          sfg = table.getSelectionForeground();
          if (!isSelected) {
            sbg = Color.WHITE;
            sfg = Color.BLACK;
          }
        }
      } else {
        sbg = table.getSelectionBackground();
        sfg = table.getSelectionForeground();
        if (!isSelected) {
          sbg = Color.WHITE;
          sfg = Color.BLACK;
        }
      }
    }

    setBackground(sbg);
    setForeground(sfg);
    setText(value == null ? "" : value.toString());
    return this;
  }

  /**
   * Returns the declaration status for declId, or null when no record with an id is found. An
   * SQLException is logged, and the freshly created ResultDTO is then checked in place of a query
   * result.
   */
  private String getProtocolType(int declId) {
    String result = null;
    InsresDAO insresDAO = new InsresDAO();
    ResultDTO res = new ResultDTO();
    try {
      res = insresDAO.selectByDeclarationId(declId);
    } catch (SQLException ex) {
      Logger.getLogger(ViewReadyDeclarationPanel.class.getName()).log(Level.SEVERE,
                                                                      null,
                                                                      ex);
    }
    if (res != null && res.getId() != null) {
      result = res.getDeclaration().getStatus();
    } else {
      result = null;
    }
    return result;
  }
}
