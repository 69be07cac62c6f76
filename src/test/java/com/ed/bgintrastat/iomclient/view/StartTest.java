/*
 * Start and sign in: the program started as the README starts it (Main.main) reaches the login
 * dialog, a wrong password is refused with the dialog left open, and the initial credentials
 * reach the main window; the help set loads as MainFrame.initHelp loads it. The window
 * helpers here are shared with the other screen tests.
 */
package com.ed.bgintrastat.iomclient.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartTest extends DatabaseTestBase {

    @Test(timeout = 120000)
    public void startReachesLoginAndOnlyTheInitialCredentialsOpenTheMainWindow() throws Exception {
        Main.main(new String[0]);
        LoginDialog login = find(LoginDialog.class);

        submit(login, "admin", "wrong");
        JOptionPane error = answer(JOptionPane.OK_OPTION);
        assertEquals(mediator.getBundle().getString("login.incorrect"), error.getMessage());
        assertTrue(login.isShowing());
        assertNull(login.getResult());

        submit(login, "admin", "admin");
        final MainFrame frame = find(MainFrame.class);
        assertTrue(login.getResult());
        onEdt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    public void helpSetLoadsWithATopicForEveryHelpIdTheScreensSet() throws Exception {
        URL url = HelpSet.findHelpSet(MainFrame.class.getClassLoader(), "com/ed/bgintrastat/iomclient/help/iom_helpset.hs");
        HelpSet helpSet = new HelpSet(null, url);
        assertNotNull(helpSet.createHelpBroker());
        assertEquals("intro.main", helpSet.getHomeID().id);
        // the ids of MainFrame.showcorrective/setDefaultHelpContext and of the two commodity dialogs
        for (String id : new String[] {"intro.main", "chapter2new", "chapter2edit", "chapter2view",
                "chapter2envelope", "chapter2declare", "chapter2result", "chapter2user", "chapter2operator",
                "chapter2userpass", "chapter2compliance", "chapter2threshold", "chapter2searchcc", "chapter2favourcc"}) {
            URL topic = helpSet.getCombinedMap().getURLFromID(javax.help.Map.ID.create(id, helpSet));
            assertNotNull(id, topic);
            topic.openStream().close();
        }
    }

    /** Fills the login fields and presses OK, as the user does. */
    static void submit(final LoginDialog login, final String user, final String pass) throws Exception {
        onEdt(() -> {
            JTextField userField = null;
            JButton ok = null;
            for (Component c : components(login)) {
                if (c instanceof JPasswordField) {
                    ((JPasswordField) c).setText(pass);
                } else if (c instanceof JTextField) {
                    userField = (JTextField) c;
                } else if (c instanceof JButton && "OK_ACTION".equals(((JButton) c).getActionCommand())) {
                    ok = (JButton) c;
                }
            }
            userField.setText(user);
            ok.doClick();
            return null;
        });
    }

    /** Waits for a message or confirm dialog and closes it with the given answer. */
    static JOptionPane answer(final int value) throws Exception {
        final JOptionPane pane = find(JOptionPane.class);
        onEdt(() -> {
            pane.setValue(value);
            return null;
        });
        return pane;
    }

    /** Waits up to 30 s for a component of the type in a showing window. */
    static <T> T find(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    for (Component c : components(w)) {
                        if (type.isInstance(c)) {
                            return type.cast(c);
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        fail("no " + type.getSimpleName() + " shown");
        return null;
    }

    static List<Component> components(Component root) {
        List<Component> all = new ArrayList<Component>();
        all.add(root);
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                all.addAll(components(c));
            }
        }
        return all;
    }

    /** Starts the call on the event thread; get() waits for it. */
    static <T> FutureTask<T> later(Callable<T> call) {
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeLater(task);
        return task;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        return later(call).get(30, TimeUnit.SECONDS);
    }
}
