/*
 * Small undecorated modal dialog that shows a wait message while the database is checked and, if
 * needed, patched at startup. MainFrame builds it before any screen reads the database. Once the
 * dialog is open a worker runs the check action and, when its data is TRUE, the update action; the
 * worker then closes the dialog, so the constructor returns only after the work is done. A failed
 * check or update is logged and thrown, which Main turns into the boot error message.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.swingworker.SwingWorker;

public class WaitingDialog extends JDialog {

    private final RequestMediator mediator;
    private ModelEvent event;
    private Exception error;

    public WaitingDialog(MainFrame parent) {
        // Modal, so setVisible(true) below blocks until the worker disposes the dialog while the
        // event thread keeps painting the message.
        super(parent, true);
        this.mediator = parent.getMediator();

        JLabel label = new JLabel(mediator.getBundle().getString("waiting.message"));
        label.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(20, 30, 20, 30)));
        getContentPane().add(label);
        setUndecorated(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);

        // The work starts only once the dialog is open, so its dispose can never come before the
        // dialog is shown.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                startWork();
            }
        });
        setVisible(true);

        if (error != null) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, error.getMessage(), error);
            throw new IllegalStateException("Database check failed", error);
        }
        if (!event.isSuccess()) {
            String message = "Database check or update failed " + event.getMessages();
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, message);
            throw new IllegalStateException(message);
        }
    }

    private void startWork() {
        SwingWorker<ModelEvent, Void> worker = new SwingWorker<ModelEvent, Void>() {

            @Override
            public ModelEvent doInBackground() {
                ModelEvent check = mediator.getCheckForDatabaseUpdateAction().execute();
                if (check.isSuccess() && Boolean.TRUE.equals(check.getData())) {
                    return mediator.getUpdateDatabaseAction().execute();
                }
                return check;
            }

            @Override
            public void done() {
                try {
                    event = get();
                } catch (InterruptedException | ExecutionException ex) {
                    error = ex;
                }
                dispose();
            }
        };
        worker.execute();
    }
}
