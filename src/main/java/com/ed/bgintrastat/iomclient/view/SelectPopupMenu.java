/*
 * Popup menu for the operator tables, attached as their mouse listener. On the platform's popup
 * trigger it offers to tick or untick every operator row of the shared OperatorTableModel.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SelectPopupMenu extends MouseAdapter {

    private OperatorTableModel model;
    private JPopupMenu popupMenu = new JPopupMenu();

    public SelectPopupMenu(OperatorTableModel model, ResourceBundle bundle) {
        this.model = model;

        JMenuItem selectItem = new JMenuItem(bundle.getString("select.all.button"));
        selectItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SelectPopupMenu.this.model.selectAll();
            }
        });
        JMenuItem deselectItem = new JMenuItem(bundle.getString("deselect.all.button"));
        deselectItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (OperatorResultDTO o : SelectPopupMenu.this.model.getOperators()) {
                    o.setSelected(Boolean.FALSE);
                }
                SelectPopupMenu.this.model.dataChanged();
            }
        });
        popupMenu.add(selectItem);
        popupMenu.add(deselectItem);
    }

    // The popup trigger comes on press on some platforms and on release on others.
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
