/*
 * Shows a non-modal dialog that lists transaction errors for one declaration in a read-only,
 * four-column table. The constructor builds the Swing components, installs the table model and
 * HighlightRenderer, and adds a header whose tip names the declaration number. It then loads the
 * error list into the model and shows the dialog; the close button and the window close both
 * dispose it. The inner table model reads TransactionErrorDTO fields directly and maps the Fatal
 * and Inconsistency types to localized labels.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ItemProblemsDialog extends JDialog implements ActionListener {
  
  private MainFrame parent;
  private ResourceBundle bundle;  
  private ResultTableModel model;
  private String decNo;

  
  
  /**
   * Order matters here. The bundle must be set before initTable, because the inner model builds
   * its column names from it. initComponents must create the table and button before anything uses
   * them. The dialog is shown at the end of construction, and because it is non-modal the
   * constructor then returns.
   */
  public ItemProblemsDialog(MainFrame parent, String decNo, List<TransactionErrorDTO> data) {
    super(parent, false);
    this.decNo = decNo;
    this.parent = parent;
    this.bundle = parent.getMediator().getBundle();
    initComponents();
    initTable();
    initText();
    initHeader();    
    model.setResults(data);   
    closeButton.addActionListener(this);
    pack();
    setLocationRelativeTo(parent);
    // Pressing Enter activates the close button.
    getRootPane().setDefaultButton(closeButton);
    setVisible(true);
  }


  public void actionPerformed(ActionEvent e) {
    dispose();    
  }
  
  
  private void initText() {
    closeButton.setText(bundle.getString("common.close"));
    setTitle(this.bundle.getString("itemprob.title"));
  }
  
  private void initHeader(){
    JXHeaderPanel headerPanel = new JXHeaderPanel();
    headerPanel.setTitle(bundle.getString("itemprob.header"));
    // decNo is substituted into the itemprob.tip pattern by MessageFormat.
    String tip =  MessageFormat.format(this.bundle.getString("itemprob.tip"), decNo.toString());
    headerPanel.setTip(tip);  
    getContentPane().add(headerPanel, BorderLayout.NORTH);    
  }
  
  private void initTable(){
      this.model = new ResultTableModel();
      table.setModel(this.model);   
      // getColumnClass reports String for every column, so this renderer draws all cells, shading
      // odd rows and wrapping long comments.
      table.setDefaultRenderer(String.class, new HighlightRenderer());       
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The 50-pixel row height leaves room for the multi-line HTML text the renderer produces.
      table.setRowHeight(50);
      TableColumnModel columnModel = table.getColumnModel();
      // The first three columns are capped in width, so the comment column takes the remaining
      // space.
      TableColumn col = columnModel.getColumn(this.model.NUMBER_COLUMN);
      col.setMaxWidth(115);
      col.setPreferredWidth(115);
      columnModel = table.getColumnModel();
      col = columnModel.getColumn(this.model.CODE_COLUMN);
      col.setMaxWidth(40);
      col.setPreferredWidth(40);
      columnModel = table.getColumnModel();
      col = columnModel.getColumn(this.model.TYPE_COLUMN);
      col.setMaxWidth(120);
      col.setPreferredWidth(120);
  }
  
    /**
     * Keeps its own list instead of DefaultTableModel's vector and overrides the row, column and
     * value methods to read from it.
     */
    class ResultTableModel extends DefaultTableModel{
        final int NUMBER_COLUMN = 0;
        final int CODE_COLUMN = 1;
        final int TYPE_COLUMN = 2;
        final int COMMENT_COLUMN = 3;
        
        /**
         * Column names are read from the outer dialog's bundle when the model is created.
         */
        private String[] columnNames = {
            bundle.getString("itemprob.number"),
            bundle.getString("itemprob.code"),
            bundle.getString("itemprob.type"),
            bundle.getString("itemprob.comment")            
        };
        
        private List<TransactionErrorDTO> results = new ArrayList<TransactionErrorDTO>();
        
        public void dataChanged(){
            fireTableDataChanged();
        }
        public void clearData(){
            results.clear();
            fireTableDataChanged();
        }
        public List<TransactionErrorDTO> getResults(){
            return results;
        }
        /**
         * The caller's list is stored as given, and a null list shows zero rows.
         */
        public void setResults(List<TransactionErrorDTO> codes){
            results = codes;
            fireTableDataChanged();
        }
        
        public Class getColumnClass(int col) {
            return String.class;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public int getRowCount() {
            int result = 0;
            if (results != null) {
                result = results.size();
            }
            return result;
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public Object getValueAt(int row, int col) {
            Object result = new String("");
            if(col == NUMBER_COLUMN){
                // A row with no id shows the itemprob.declare label instead of a number.
                result = (results.get(row).getId() == null) ? bundle.getString("itemprob.declare") : results.get(row).getNumber();
            } else if(col == CODE_COLUMN) {
                result = results.get(row).getCode();
            } else if (col == TYPE_COLUMN){
                String res = results.get(row).getType();
                // Only the exact strings Fatal and Inconsistency are translated; any other type is
                // shown unchanged.
                if(res.equals("Fatal")){
                    result = bundle.getString("results.fatalerror");
                } else if(res.equals("Inconsistency")) {
                    result = bundle.getString("results.inconsistency");
                } else
                    result = res;
            }else if(col == COMMENT_COLUMN){
                result = results.get(row).getComment();
            }
            return result;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }  
    }

    /**
     * Places a scroll pane holding the table, plus a separator, inside a padded base panel in the
     * centre, with the close button right-aligned in a control panel at the bottom.
     * DISPOSE_ON_CLOSE makes the window's own close button dispose the dialog, just as closeButton
     * does.
     */
    private void initComponents() {
        basePanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        separator = new javax.swing.JSeparator();
        controlPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        basePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 0, 11));
        basePanel.setLayout(new java.awt.BorderLayout(0, 11));

        contentPanel.setLayout(new java.awt.BorderLayout());

        scrollPane.setMinimumSize(new java.awt.Dimension(400, 250));
        scrollPane.setPreferredSize(new java.awt.Dimension(500, 300));
        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        basePanel.add(contentPanel, java.awt.BorderLayout.CENTER);

        basePanel.add(separator, java.awt.BorderLayout.SOUTH);

        getContentPane().add(basePanel, java.awt.BorderLayout.CENTER);

        controlPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 7, 6, 6));
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        closeButton.setMnemonic('C');
        controlPanel.add(closeButton);

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

    }

    private javax.swing.JButton closeButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel basePanel;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JSeparator separator;
    private javax.swing.JTable table;
}
