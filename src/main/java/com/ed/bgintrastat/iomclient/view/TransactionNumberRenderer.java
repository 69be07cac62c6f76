/*
 * Renders a table cell with a background color that shows the edit state of its row's transaction.
 * The transaction is taken from the given TransactionsTableModel by row number.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class TransactionNumberRenderer extends JLabel
    implements TableCellRenderer
{
    private Color sbg, sfg, bg, fg;
    /**
     * Source of the transaction list; the renderer indexes it by the row it is asked to paint.
     */
    private TransactionPanel.TransactionsTableModel model;
    
    public TransactionNumberRenderer(TransactionPanel.TransactionsTableModel model) {
        super();
        this.model = model;
        setOpaque(true);
        setBorder(new EmptyBorder(new Insets(0, 6, 0, 5)));
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The view row is used directly as the list index, so table row order must match the
        // model's transaction list.
        TransactionViewDTO transactionDTO = model.getTransactions().get(row);
        // Default colors are captured once, from the first table rendered.
        if(sbg == null) sbg = table.getSelectionBackground();
        if(sfg == null) sfg = table.getSelectionForeground();
        if(bg == null) bg = table.getBackground();
        if(fg == null) fg = table.getForeground();
        if(value != null){
            //color the cell by the transaction's edit state
            if(transactionDTO.isNewState()){
                setBackground(Color.GREEN);
            }else if(transactionDTO.isNewEditState()){
                setBackground(Color.YELLOW);
            }else if(transactionDTO.isOldEditState()){
                setBackground(Color.ORANGE);
            }else if(transactionDTO.isDeletedState()){
                setBackground(Color.RED);
            }else{
                setBackground(bg);
            }
            // The foreground always stays the table's default, whatever the state or selection.
            setForeground(fg);
            setText(value.toString());
        }else{
            setBackground(bg);
            setForeground(fg);
            setText("");
        }
        return this;
    }
}
