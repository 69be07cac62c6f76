/*
 * Starts the client. main sets the default locale from Settings, loads the logging configuration
 * from the classpath and constructs Main. The constructor creates the shared RequestMediator,
 * applies the system look and feel with localized option pane and file chooser button texts, and
 * schedules frame creation on the event dispatch thread. There the program first binds a server
 * socket on a fixed port as an instance check. Only when that succeeds is
 * MainFrame built and shown, and any failure ends the process with a message and a nonzero exit
 * status.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.util.Settings;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Application entry point.
 */
public class Main {

    /** Application port number for checking for previous instance. */
    private static final int APP_PORT = 12121;
    /**
     * Created once here and passed to MainFrame. It also supplies the bundle for every startup
     * text in this class.
     */
    private RequestMediator mediator;
    // instance check
    private ServerSocket socket = null;
    private static final Logger log = Logger.getLogger(Main.class.getName());

    /** Creates a new instance of Main */
    public Main() {
        mediator = new RequestMediator();

        // set system LAF
        try {
            // Any failure to set the look and feel is only logged. The button texts below are then
            // not set either, since they share this try block.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("OptionPane.yesButtonText", mediator.getBundle().getString("common.yes"));
            UIManager.put("OptionPane.cancelButtonText", mediator.getBundle().getString("common.cancel"));
            UIManager.put("OptionPane.noButtonText", mediator.getBundle().getString("common.no"));
            UIManager.put("OptionPane.okButtonText", mediator.getBundle().getString("common.accept"));
            UIManager.put("FileChooser.saveButtonText", mediator.getBundle().getString("common.save"));
            UIManager.put("FileChooser.cancelButtonText", mediator.getBundle().getString("common.cancel"));
        } catch (ClassNotFoundException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        } catch (InstantiationException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        } catch (IllegalAccessException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        } catch (UnsupportedLookAndFeelException ex) {
            log.log(Level.SEVERE, ex.getMessage());
        }

        // Set as a system property before the frame exists, so anything that reads it afterwards
        // gets UTF-8.
        System.setProperty("textdb.encoding", "UTF-8");

        /* ensure that the gui components are created on the Event Dispatch
         * Thread.
         */
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    // initSocket either returns true or exits the process, so the frame is built
                    // only when a port was bound.
                    if (initSocket()) {
                        MainFrame mainFrame = new MainFrame(mediator);
                        mainFrame.setVisible(true);
                    }
                } catch (Exception exc) {
                    // An exception during frame creation is logged with its stack trace, reported
                    // to the user, and ends the process with status 2.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, exc.getMessage(), exc);
                    JOptionPane.showMessageDialog(
                            null,
                            mediator.getBundle().getString("frame.booterror"),
                            mediator.getBundle().getString("common.error"),
                            JOptionPane.ERROR_MESSAGE);
                    System.exit(2);
                }
            }
        });
    }

    /**
     * Check for previous application instance. If previous instance already started,
     *  then warn and exit.
     */
    private boolean initSocket() {
        try {
            // Binds the application port, and the check fails when it is already taken. The
            // socket is stored in a field and never closed here, so the port stays bound while
            // the process runs.
            socket = create(
                    APP_PORT);

            return true;
        } catch (IOException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            JOptionPane.showMessageDialog(
                    null,
                    mediator.getBundle().getString("frame.instanceerror"),
                    mediator.getBundle().getString("common.error"),
                    JOptionPane.ERROR_MESSAGE);
            // Exits with status 1, so the return false below is reached only if exit does not end
            // the process.
            System.exit(1);
        }

        return false;
    }

    /**
     * Create a server socket on the first free port of the given ones.
     * 
     * @return the created socket
     * @throws IOException if none of the ports is free
     */
    public ServerSocket create(int... ports) throws IOException {
        // Ports are tried in the given order, and a bind failure on one just moves on to the next.
        // For example, if the first port is taken and the second is free, the socket on the second
        // is returned.
        for (int port : ports) {
            try {
                return new ServerSocket(port);
            } catch (IOException ex) {
                continue; // try next port
            }
        }

        // if the program gets here, no port in the range was found
        throw new IOException("no free port found");
    }

    /**
     * Application entry point.
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // set default locale
        java.util.Locale.setDefault(new java.util.Locale(Settings.getInstance().getString("locale")));

        // set default logging.properties configuration
        try (InputStream fis = Main.class.getClassLoader().getResourceAsStream("logging.properties")) {
            // An IOException while reading the configuration is only printed, and startup
            // continues.
            LogManager.getLogManager().readConfiguration(fis);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        log.log(Level.INFO, "Startup");

        // The constructor returns once frame creation is queued, and the event thread then keeps
        // the process running.
        new Main();
    }
}
