/*
 * Renders transaction table cells so that a selected cell in an editable row already looks like
 * its editor. Unselected cells, and rows in exists, old edit or deleted state, are drawn by a
 * plain DefaultTableCellRenderer whose background also marks search hits. For selected cells it
 * either asks the supplied editor panel for its editor component, chosen by the cell's model
 * column, or falls back to the combo box editor of specCol. Rows are read from a
 * TransactionPanel.TransactionsTableModel as TransactionViewDTO objects.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A custom table cell renderer, that can also show a
 * secondary table cell editor when the cell is selected.
 *
 */
class CustomTableCellRenderer extends JComponent
        implements TableCellRenderer {

    private TransactionPanel.TransactionsTableModel model;
    /**
     * Column whose DefaultCellEditor holds the combo box used for selected cells; set only by the
     * first constructor.
     */
    private TableColumn specCol;
    /**
     * Editor panel drawn for selected cells; set only by the second constructor, and when null
     * every selected cell takes the combo box path.
     */
    private Component cellComponent;
    /*
     * Just an alternative DefaultCellRenderer for the 
     * cell this one has applied to. It behaves no different
     * to the renderer you would get on your table
     * normally.
     */
    private DefaultTableCellRenderer altRenderer = new DefaultTableCellRenderer();
    /**
     * Taken from specCol on each selected render; the combo box it wraps is returned as the
     * rendered component itself.
     */
    private DefaultCellEditor editor;

    private SearchManagerPanel searchPanel;

    /**
     * Shared selection colors for editor panels; when null, manageColors uses the table's own
     * selection colors.
     */
    public static Color sbg;
    public static Color sfg;

    public CustomTableCellRenderer(TransactionPanel.TransactionsTableModel model,
            TableColumn specCol, SearchManagerPanel searchPanel) {
        this.specCol = specCol;
        this.model = model;
        this.searchPanel = searchPanel;

        setOpaque(true); // MUST do this for background to show up.
    }

    public CustomTableCellRenderer(TransactionPanel.TransactionsTableModel model,
            Component cellComponent,
            SearchManagerPanel searchPanel) {
        this.cellComponent = cellComponent;
        this.model = model;
        this.searchPanel = searchPanel;

        setOpaque(true); // MUST do this for background to show up.
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Runs for every cell: setting a DefaultTableCellRenderer's background stores it as its
        // unselected color, so the highlight or table background chosen here is what unselected
        // cells show.
        highlightCell(altRenderer, table, row, column);

        if (isSelected) {
            // The checks below use the model index, which stays the same when the user moves
            // columns in the view.
            int modelColumn = table.convertColumnIndexToModel(column);
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());

            if (cellComponent != null) {
                manageColors(cellComponent, table, isSelected, sbg, sfg);

                if (modelColumn == model.getNumber(1)) {//commodity code
                    CommodityCodeEditorPanel ccEditorPanel = (CommodityCodeEditorPanel) cellComponent;
                    // The editor panel is shared by all rows, so its text field is loaded with
                    // this cell's value, empty for null, before it is drawn.
                    ccEditorPanel.getInputTextField().setText(value == null ? "" : value.toString());
                    return rendererDependingOnState(ccEditorPanel, table, value, isSelected, hasFocus, row, column);

                } else if (modelColumn == model.getNumber(13)) {//supplementary units
                    NumberCellEditorPanel bgnEditor = (NumberCellEditorPanel) cellComponent;
                    return rendererDependingOnState(bgnEditor, table, value, isSelected, hasFocus, row, column);
                } else if (modelColumn == model.getNumber(5)) {//nature of transaction
                    NatureEditorPanel natEditorPanel = (NatureEditorPanel) cellComponent;
                    natEditorPanel.getjTextField2().setText(value == null ? "" : value.toString());
                    return rendererDependingOnState(natEditorPanel, table, value, isSelected, hasFocus, row, column);
                } else if (modelColumn == model.getNumber(11)) {//delivery periods number

                    NumberCellEditorPanel dnEditor = (NumberCellEditorPanel) cellComponent;
                    return rendererDependingOnState(dnEditor, table, value, isSelected, hasFocus, row, column);
                } else if (modelColumn == model.getNumber(12)) {//supplementary units tip
                    return rendererDependingOnState((SuppleUnitEditorPanel) cellComponent, table, value, isSelected, hasFocus, row,
                            column);
                } else if (modelColumn == model.getNumber(2)) {//invoice no
                    StringCellEditorPanel stringEditor = (StringCellEditorPanel) cellComponent;
                    return rendererDependingOnState(stringEditor, table, value, isSelected, hasFocus, row, column);
                } else if (modelColumn == model.getNumber(14)) {//bgn value

                    NumberCellEditorPanel statBgnEditor = (NumberCellEditorPanel) cellComponent;
                    return rendererDependingOnState(statBgnEditor, table, value, isSelected, hasFocus, row, column);

                } else if (modelColumn == model.getNumber(15)) {
                    NumberCellEditorPanel statBgnEditor = (NumberCellEditorPanel) cellComponent;
                    return rendererDependingOnState(statBgnEditor, table, value, isSelected, hasFocus, row, column);

                }
            }
            // Otherwise show the combo box editor of the column.
            try {
                TransactionViewDTO dto = ((TransactionPanel.TransactionsTableModel) table.getModel())
                        .getTransactions().get(row);
                // Rows in exists, old edit or deleted state get the plain renderer even when
                // selected.
                if (dto.isExistsState() || dto.isOldEditState() || dto.isDeletedState()) {
                    return altRenderer.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);
                }
                editor = (DefaultCellEditor) specCol.getCellEditor();
                JComboBox comboBox = (JComboBox) editor.getComponent();
                if (value == null) {
                    // The combo box is shared, so a null value clears the selection instead of
                    // leaving the previous row's item showing.
                    comboBox.setSelectedIndex(-1);
                } else {
                    comboBox.setSelectedItem(value);
                }
            } catch (ClassCastException ex) {
                // A ClassCastException from any cast above, such as a column editor that is not a
                // DefaultCellEditor holding a JComboBox, sends the cell to the plain renderer.
                return altRenderer.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);
            }
            return editor.getComponent();
        } else {
            // Unselected cells always use the plain renderer, with the background set by
            // highlightCell.
            setForeground(table.getForeground());
            setBackground(table.getBackground());
            return altRenderer.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        }
    }

    /**
     * Applies the same read-only state check; otherwise the panel's CellEditor builds its editor
     * component for this cell and value.
     */
    private Component rendererDependingOnState(CustomTableCellEditor editorPanel, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        TransactionViewDTO dto = ((TransactionPanel.TransactionsTableModel) table.getModel())
                .getTransactions().get(row);
        if (dto.isExistsState() || dto.isOldEditState() || dto.isDeletedState()) {
            return altRenderer.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        } else {
            return ((TableCellEditor) editorPanel.getCellEditor()).getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * Static so editor panels can share it; unselected components always get black text on white.
     */
    public static void manageColors(Component comp, JTable table, boolean isSelected, Color sbg, Color sfg) {
        if (isSelected) {
            comp.setForeground(sfg == null ? table.getSelectionForeground() : sfg);
            comp.setBackground(sbg == null ? table.getSelectionBackground() : sbg);
        } else {
            comp.setBackground(Color.WHITE);
            comp.setForeground(Color.BLACK);
        }
    }

    private void highlightCell(Component comp, JTable table, int row, int column) {
        // Highlighting needs a search panel, non-empty search text and a hit at this view row and
        // column.
        if (searchPanel != null
                && !searchPanel.getSearchTextField().getText().equals("")
                && searchPanel.isCellToBeHighlighted(row, column)) {
            comp.setBackground(new Color(237, 245, 166));
        } else {
            // The reset is needed because one renderer is reused for every cell and would
            // otherwise keep the highlight color.
            comp.setBackground(table.getBackground());
        }

    }
}
