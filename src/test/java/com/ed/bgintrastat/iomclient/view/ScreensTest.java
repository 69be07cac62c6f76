/*
 * The screens MainFrame's File and Help menus open, with the frame shown as Main shows it: File ->
 * start screen shows ChoicePanel, whose buttons carry their texts and route to their panels;
 * Help -> About shows the program and Java versions; exit with an unsaved user profile asks first
 * and Cancel keeps the program; SettingsDialog stores the chosen export folder and copies last
 * year's favourite codes into this year once. Favourites belong to an operator of this class.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.util.Settings;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The tests share one operator and one shown MainFrame, both created once for the class. The tests
 * that switch panels end by going back to the start screen, so the next test starts from there.
 */
public class ScreensTest extends DatabaseTestBase {

    /**
     * This identifier goes to both addOperator and deleteOperator, so the cleanup removes the same
     * record that setup added.
     */
    private static final String BULSTAT = "610000028";
    /**
     * Read from the clock once, when the class loads. The favourites test stores last year's code
     * under YEAR - 1, and favourites() reads the codes for YEAR.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * The id returned by Fixtures.addOperator. It is null until openFrame runs.
     */
    private static Integer op;
    private static MainFrame frame;

    @BeforeClass
    public static void openFrame() throws Exception {
        // The operator is added before the frame is built. The start-screen test relies on this
        // operator existing to find every ledger button enabled.
        op = Fixtures.addOperator(mediator, BULSTAT);
        frame = Fixtures.frame(mediator);
    }

    @AfterClass
    public static void closeFrame() throws Exception {
        // frame stays null if Fixtures.frame threw in openFrame. The guard skips disposing it so
        // that the operator below is still deleted.
        if (frame != null) {
            Fixtures.dispose(frame);
        }
        Fixtures.deleteOperator(mediator, op, BULSTAT);
    }

    @Test(timeout = 120000)
    public void startScreenShowsTheChoicesAndAButtonOpensItsPanel() throws Exception {
        // The profile screen is shown first, then the start screen. This proves the File menu item
        // itself brings ChoicePanel back rather than ChoicePanel simply already being on top.
        ChoicePanel choice = Fixtures.in(frame, ChoicePanel.class);
        UserPanel user = Fixtures.in(frame, UserPanel.class);
        Fixtures.click(frame.userProfileMenuItem);
        Fixtures.click(frame.choiceMenuItem);
        assertTrue(choice.isShowing());
        assertFalse(user.isShowing());

        // command -> bundle key; a suitable operator (ours) exists, so all five ledger buttons work
        String[][] expected = {{"USER_ACTION", "choice.userprof"}, {"OPERATOR_ACTION", "choice.operator"},
            {"ARRIVAL_ACTION", "newarrival.header1"}, {"DISPATCH_ACTION", "newdispatch.header1"},
            {"EDIT_ARRIVAL_ACTION", "choice.editarrival"}, {"EDIT_DISPATCH_ACTION", "choice.editdispatch"},
            {"ENVELOPE_ACTION", "choice.envelope"}};
        // Each button is found by its action command. Its text must equal the bundle value for the
        // paired key, and it must be enabled.
        for (String[] e : expected) {
            AbstractButton b = Fixtures.button(choice, e[0]);
            assertEquals(text(e[1]), b.getText());
            assertTrue(e[0], b.isEnabled());
        }
        // OPERATOR_ACTION must be visible exactly when FindTDPStateAction reports true. Its
        // enabled state was already checked in the loop above, whether or not it is visible.
        boolean tdp = (Boolean) mediator.getFindTDPStateAction().execute().getData();
        assertEquals(tdp, Fixtures.button(choice, "OPERATOR_ACTION").isVisible());

        // The button must swap the panels. The menu click afterwards returns to the start screen
        // for the other tests.
        Fixtures.click(Fixtures.button(choice, "USER_ACTION"));
        assertTrue(user.isShowing());
        assertFalse(choice.isShowing());
        Fixtures.click(frame.choiceMenuItem);
    }

    @Test(timeout = 120000)
    public void aboutShowsTheProgramAndJavaVersions() throws Exception {
        // The menu call is queued on the event thread with later, so the test thread stays free to
        // find and close the dialog. about.get waits until the call returns after Close.
        FutureTask<Object> about = StartTest.later(Fixtures.call(frame.aboutMenuItem));
        AboutDialog dialog = StartTest.find(AboutDialog.class);
        List<String> labels = new ArrayList<String>();
        // components walks the whole component tree, so labels nested inside the dialog's panels
        // are collected too.
        for (Component c : StartTest.components(dialog)) {
            if (c instanceof JLabel) {
                labels.add(((JLabel) c).getText());
            }
        }
        assertEquals(text("about.title"), dialog.getTitle());
        assertTrue(labels.toString(), labels.contains(text("about.version.value")));
        assertTrue(labels.toString(), labels.contains(System.getProperty("java.version")));
        Fixtures.click(Fixtures.button(dialog, "common.close"));
        about.get(30, TimeUnit.SECONDS);
        // isDisplayable being false shows the dialog was disposed, not just hidden.
        assertFalse(dialog.isDisplayable());
    }

    @Test(timeout = 120000)
    public void exitWithUnsavedChangesAsksAndCancelKeepsTheProgram() throws Exception {
        // The profile field is changed on the event thread. Appending to the current text makes it
        // differ from the stored value, which leaves UserPanel dirty.
        Fixtures.click(frame.userProfileMenuItem);
        final UserPanel user = Fixtures.in(frame, UserPanel.class);
        StartTest.onEdt(() -> {
            JTextField field = Fixtures.in(user, JTextField.class);
            field.setText(field.getText() + " промяна");
            return null;
        });
        // File -> exit, then the window's close button: both ask before ExitAction's System.exit
        FutureTask<Object> exit = StartTest.later(Fixtures.call(frame.exitMenuItem));
        // Cancel answers the confirm question. exit.get returns only once the menu handler has
        // returned, so the frame still showing afterwards proves that Cancel stopped the exit.
        assertEquals(text("persistence.confirmdirty"), StartTest.answer(JOptionPane.CANCEL_OPTION).getMessage());
        exit.get(30, TimeUnit.SECONDS);
        // WINDOW_CLOSING is dispatched on the event thread, as a click on the window's close
        // button would send it.
        FutureTask<Object> close = StartTest.later(() -> {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertEquals(text("persistence.confirmdirty"), StartTest.answer(JOptionPane.CANCEL_OPTION).getMessage());
        close.get(30, TimeUnit.SECONDS);
        assertTrue(frame.isShowing());
        assertTrue(user.isShowing() && user.isDirty());
        assertTrue(mediator.getFindTDPStateAction().execute().isSuccess()); // database not shut down
        // closing the question's window keeps the profile as Cancel does
        FutureTask<Object> closed = StartTest.later(Fixtures.call(frame.choiceMenuItem));
        // CLOSED_OPTION sets the value a dialog gets when its window is closed rather than
        // answered.
        StartTest.answer(JOptionPane.CLOSED_OPTION);
        closed.get(30, TimeUnit.SECONDS);
        assertTrue(user.isShowing() && user.isDirty());

        // drop the change: the start screen asks the same and No discards it
        FutureTask<Object> back = StartTest.later(Fixtures.call(frame.choiceMenuItem));
        StartTest.answer(JOptionPane.NO_OPTION);
        back.get(30, TimeUnit.SECONDS);
        // After No the start screen shows, leaving the shared frame where the other tests expect
        // it.
        assertTrue(Fixtures.in(frame, ChoicePanel.class).isShowing());
    }

    @Test(timeout = 120000)
    public void settingsStoreTheExportFolderAndCopyLastYearsFavouritesOnce() throws Exception {
        File userFile = new File("settings.properties"); // where Settings.store writes
        // Keeps the bytes of any existing settings.properties, or null when there is none. The
        // finally block uses this to restore the file or delete the one the test made.
        byte[] userSettings = userFile.isFile() ? Files.readAllBytes(userFile.toPath()) : null;
        File export = new File(folder, "export");
        // mkdir returns true only if the folder did not exist yet, so the chooser is given a new,
        // empty folder.
        assertTrue(export.mkdir());
        // FavouriteDAO.insertCodesToNewYear takes its years from the clock; 84713000 of last year
        FavouriteDTO favourite = new FavouriteDTO();
        favourite.setOperatorID(op);
        // The id moves by 1000 for each year. With YEAR 2027 it is LAPTOP itself; with YEAR 2028
        // it is LAPTOP + 1000.
        favourite.setCommodityId(Fixtures.LAPTOP + (YEAR - 2027) * 1000);
        // The favourite is stored under last year only. This is why favourites(), which reads
        // YEAR, starts out empty.
        assertTrue(mediator.getAddFavouriteAction().execute(favourite, YEAR - 1).isSuccess());
        try {
            FutureTask<Object> settings = StartTest.later(Fixtures.call(frame.settingsMenuItem));
            SettingsDialog dialog = StartTest.find(SettingsDialog.class);
            // Browse is queued on the event thread. Fixtures.choose picks the export folder in the
            // chooser, and browse.get waits for the Browse call to finish.
            FutureTask<Object> browse = StartTest.later(Fixtures.call(Fixtures.button(dialog, "settings.browse")));
            Fixtures.choose(export);
            browse.get(30, TimeUnit.SECONDS);
            assertEquals(text("settings.path.success"), press(dialog, "common.ok").getMessage());
            // The folder is checked in the in-memory Settings and, below, in the properties file
            // on disk.
            assertEquals(export.getCanonicalPath(), Settings.getInstance().getString("env.path"));
            Properties stored = new Properties();
            try (InputStream in = new FileInputStream(userFile)) {
                stored.load(in);
            }
            assertEquals(export.getCanonicalPath(), stored.getProperty("env.path"));

            assertTrue(favourites().isEmpty());
            // The first copy reports success and adds the code. The second reports settings.no.add
            // and leaves the list as it was, so the copy happens only once.
            assertEquals(text("settings.add.success"), press(dialog, "settings.add.codes").getMessage());
            assertEquals(Arrays.asList("84713000"), favourites());
            assertEquals(text("settings.no.add"), press(dialog, "settings.add.codes").getMessage());
            assertEquals(Arrays.asList("84713000"), favourites());
            Fixtures.click(Fixtures.button(dialog, "common.close"));
            settings.get(30, TimeUnit.SECONDS);

            // The dialog is opened again. Its first text field must show the stored folder.
            settings = StartTest.later(Fixtures.call(frame.settingsMenuItem));
            dialog = StartTest.find(SettingsDialog.class);
            assertEquals(export.getCanonicalPath(), Fixtures.in(dialog, JTextField.class).getText());
            Fixtures.click(Fixtures.button(dialog, "common.close"));
            settings.get(30, TimeUnit.SECONDS);
        } finally {
            // The finally block puts env.path back to the test folder in memory, then restores or
            // deletes the file on disk.
            Settings.getInstance().setString("env.path", folder.getPath());
            if (userSettings == null) {
                Files.deleteIfExists(userFile.toPath());
            } else {
                Files.write(userFile.toPath(), userSettings);
            }
        }
    }

    /** This year's favourite codes as CommodityCodeFavourDialog lists them. */
    private static List<String> favourites() {
        // CommodityCodeFavourAction returns the operator's favourites for one year as a list of
        // CommodityCodeDTO. Only the codes are kept.
        ModelEvent event = mediator.getCommodityCodeFavourAction().execute(op, YEAR);
        assertTrue(event.isSuccess());
        List<String> codes = new ArrayList<String>();
        for (CommodityCodeDTO code : (List<CommodityCodeDTO>) event.getData()) {
            codes.add(code.getCode());
        }
        return codes;
    }

    /** Presses the button whose text is the bundle's and closes the message it shows with OK. */
    private static JOptionPane press(Container root, String key) throws Exception {
        // The button's call is queued on the event thread. answer then waits for the message and
        // closes it with OK. The pane is returned so the caller can check its message.
        FutureTask<Object> task = StartTest.later(Fixtures.call(Fixtures.button(root, key)));
        JOptionPane pane = StartTest.answer(JOptionPane.OK_OPTION);
        task.get(30, TimeUnit.SECONDS);
        return pane;
    }

}
