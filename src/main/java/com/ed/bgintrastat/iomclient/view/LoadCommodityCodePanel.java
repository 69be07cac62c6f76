/*
 * Lets the user pick a spreadsheet file and a year, then imports commodity codes from that file
 * through the mediator's actions. The constructor builds the layout, adds the header, resets the
 * form, limits the year chooser to three years either side of its current value, and registers
 * itself as listener on both buttons. Browse fills the read-only path field and enables Import.
 * Import first asks the exists action whether codes are stored for the chosen year and, if they
 * are, asks the user to confirm. It then runs the import on a background worker, with the status
 * panel, buttons, year chooser and cursor showing a busy state that the worker's done step always
 * undoes.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.JXHeaderPanel;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.toedter.calendar.JYearChooser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jdesktop.swingworker.SwingWorker;

/**
 * Commodity Code import panel.
 */
public class LoadCommodityCodePanel extends JPanel implements ActionListener {

    /**
     * Localized texts taken from the parent's mediator. Every label, dialog title and message is
     * looked up here, and the bundle is also handed to the import action.
     */
    private ResourceBundle bundle;
    /**
     * Owning frame, used as the parent of every dialog and as the way to reach the mediator and
     * its actions.
     */
    private MainFrame parent;
    private JPanel basePanel;
    private JButton browseButton;
    private JPanel dataPanel;
    private JLabel fileLabel;
    /**
     * Holds the canonical path of the chosen file. The field is not editable, so only the Browse
     * dialog sets it, and importCC builds the import file from its text.
     */
    private JTextField fileTextField;
    private JButton importButton;
    private JLabel positionLabel;
    private JToolBar toolBar;
    /**
     * Year the imported codes belong to. It is read both for the exists check and for the import
     * itself.
     */
    private JYearChooser yearChooser;
    private JLabel yearLabel;

    /** Creates new LoadCommodityCodePanel */
    public LoadCommodityCodePanel(MainFrame parent) {
        this.parent = parent;
        // The bundle must be set before initHeader and the label texts below, since all of them
        // read it.
        this.bundle = parent.getMediator().getBundle();

        // initComponents must run first, because initHeader, initData, the year range and the
        // listener setup all use the components it creates.
        initComponents();
        initHeader();

        // Starts with Import disabled until a file has been chosen.
        initData();

        // The range is centred on the chooser's initial value. If it shows year Y, the selectable
        // years become Y - 3 to Y + 3.
        int period = 3;
        yearChooser.setStartYear(yearChooser.getValue() - period);
        yearChooser.setEndYear(yearChooser.getValue() + period);

        // One listener serves both buttons, and actionPerformed tells them apart by event source.
        browseButton.addActionListener(this);
        importButton.addActionListener(this);

        fileLabel.setText(bundle.getString("commodity.file"));
        yearLabel.setText(bundle.getString("commodity.year"));
        browseButton.setText(bundle.getString("commodity.browse"));
        importButton.setText(bundle.getString("commodity.import"));
    }

    /**
     * Resets the UI to its initial state.
     */
    void initData() {
        // Keeping Import disabled prevents an import from starting with the empty path set on the
        // next line.
        importButton.setEnabled(false);
        fileTextField.setText("");
    }

    /**
     * Places a header with title and tip text in the north of the BorderLayout that initComponents
     * installed.
     */
    private void initHeader() {
        JXHeaderPanel headerPanel = new JXHeaderPanel(
                bundle.getString("commodity.header"),
                bundle.getString("commodity.tip"));
        add(headerPanel, BorderLayout.NORTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any event that does not come from Browse is treated as an Import press, since only these
        // two buttons carry this listener.
        if (e.getSource().equals(browseButton)) {
            JFileChooser fc = new JFileChooser();
            // The project's spreadsheet filter and view limit and decorate what the chooser lists.
            fc.setFileFilter(new ExcelFileChooseFilter(bundle.getString("chooser.xlsfile")));
            fc.setFileView(new ExcelFileChooseView());
            int result = fc.showOpenDialog(parent);
            int answer = JOptionPane.CLOSED_OPTION;
            // Cancel or a dialog error leaves both the path and the Import button's state
            // unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                try {
                    // A canonical path resolves relative parts. If resolving fails, the error is
                    // only logged and the field keeps its previous text, while Import is enabled
                    // below either way.
                    fileTextField.setText(fc.getSelectedFile().getCanonicalPath());
                } catch (IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                }
                importButton.setEnabled(true);
            }
        } else {
            importCC();
        }
    }

    /**
     * Do import.
     */
    private void importCC() {
        // Stays CLOSED_OPTION when no codes exist, so in that case the check below depends on
        // ccExist alone.
        int answer = JOptionPane.CLOSED_OPTION;

        // The exists query runs synchronously on the event thread. Its data is unboxed as a
        // Boolean, so the action must return a non-null Boolean here.
        boolean ccExist = (Boolean) parent.getMediator().getExistsCommodityAction().execute(yearChooser.getYear()).getData();
        if (ccExist) {
            // Passing the year as a string keeps MessageFormat from formatting it as a grouped
            // number.
            String message = MessageFormat.format(
                    bundle.getString("commodity.exists"),
                    new Integer(yearChooser.getYear()).toString());
            answer = JOptionPane.showConfirmDialog(
                    parent,
                    message,
                    bundle.getString("common.question"),
                    JOptionPane.YES_NO_OPTION);
        }
        // Proceeds when nothing is stored for the year or the user chose Yes. No, or closing the
        // dialog, ends here with no change.
        if (!ccExist || answer == JOptionPane.YES_OPTION) {
            // File and year are copied into final locals on the event thread, so the worker uses
            // fixed values rather than reading the live components.
            final File file = new File(fileTextField.getText());
            final int year = yearChooser.getYear();

            // Every control that could start a second import or change its inputs is disabled
            // until done runs.
            JXStatusPanel.setBusyState(true);
            browseButton.setEnabled(false);
            importButton.setEnabled(false);
            yearChooser.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

                @Override
                public ModelEvent doInBackground() {
                    // Runs off the event thread, so the UI stays responsive during the import.
                    ModelEvent writeEvent = parent.getMediator().getImportCommoditiesAction().execute(file, year, bundle);
                    return writeEvent;
                }

                @Override
                public void done() {
                    ModelEvent writeEvent = null;
                    try {
                        // done runs on the event thread, so dialogs can be shown directly. get
                        // returns the background result, or throws if doInBackground threw or the
                        // wait was interrupted.
                        writeEvent = get();
                        if (writeEvent.isSuccess()) {
                            JOptionPane.showMessageDialog(parent,
                                    bundle.getString("import.success"),
                                    bundle.getString("common.info"),
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(parent,
                                    bundle.getString("import.error"),
                                    bundle.getString("common.error"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (InterruptedException ex) {
                        // An interrupted wait is only logged. A failure of the background step is
                        // logged and reported with an error dialog.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                    } catch (ExecutionException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getMessage());
                        JOptionPane.showMessageDialog(parent,
                                bundle.getString("import.error"),
                                bundle.getString("common.error"),
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // The finally block restores the controls for every outcome, exceptions
                        // included. Import comes back enabled because the path field still holds
                        // the file.
                        JXStatusPanel.setBusyState(false);
                        browseButton.setEnabled(true);
                        importButton.setEnabled(true);
                        yearChooser.setEnabled(true);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            };
            // execute returns at once, and the controls stay disabled until done runs.
            worker.execute();
        }
    }

    /** Creates the form's components and lays them out. */
    private void initComponents() {
        // Builds an outer panel with a non-floating toolbar on top and a GridBagLayout form below
        // it. The form has the file label, path field and Browse on row 0, the year label and
        // chooser on row 1, and Import on row 2.
        basePanel = new JPanel();
        toolBar = new JToolBar();
        dataPanel = new JPanel();
        fileLabel = new JLabel();
        fileTextField = new JTextField();
        browseButton = new JButton();
        yearLabel = new JLabel();
        yearChooser = new JYearChooser();
        importButton = new JButton();
        positionLabel = new JLabel();

        setLayout(new BorderLayout());

        basePanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 0));
        basePanel.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        basePanel.add(toolBar, BorderLayout.PAGE_START);

        dataPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        dataPanel.add(fileLabel, gridBagConstraints);

        fileTextField.setEditable(false);
        fileTextField.setMinimumSize(new Dimension(200, 22));
        fileTextField.setPreferredSize(new Dimension(350, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 11, 5);
        dataPanel.add(fileTextField, gridBagConstraints);

        // Default constraints place Browse in the next cell of row 0, right after the path field.
        dataPanel.add(browseButton, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        // gridx stays relative, and row 1 has no earlier component, so the label lands in column
        // 0.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 5);
        dataPanel.add(yearLabel, gridBagConstraints);

        yearChooser.setMinimumSize(new Dimension(60, 22));
        yearChooser.setPreferredSize(new Dimension(80, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        dataPanel.add(yearChooser, gridBagConstraints);

        importButton.setFocusable(false);
        importButton.setHorizontalTextPosition(SwingConstants.CENTER);
        importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        // Import spans the label and field columns of row 2.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 11, 11);
        dataPanel.add(importButton, gridBagConstraints);

        // The filler label at column 3, row 3 takes all the weight, absorbing spare space so the
        // form stays packed in the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        dataPanel.add(positionLabel, gridBagConstraints);

        basePanel.add(dataPanel, BorderLayout.CENTER);

        add(basePanel, BorderLayout.CENTER);
    }
}
