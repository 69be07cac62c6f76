/*
 * Test base: one database per test run, built by UpdateDatabaseAction from the patch files in a
 * temporary folder, and the actions as RequestMediator hands them out.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.util.Settings;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;

import static org.junit.Assert.assertTrue;

public abstract class DatabaseTestBase {

    protected static File folder;
    protected static RequestMediator mediator;

    @BeforeClass
    public static void buildDatabase() throws IOException {
        if (mediator != null) {
            return;
        }
        folder = Files.createTempDirectory("iomtest").toFile();
        Settings.getInstance().setString("db.path", new File(folder, "iomdb").getPath());
        Settings.getInstance().setString("env.path", folder.getPath());
        Locale.setDefault(new Locale(Settings.getInstance().getString("locale")));
        mediator = new RequestMediator();
        ModelEvent event = mediator.getUpdateDatabaseAction().execute();
        assertTrue(event.isSuccess());
    }

    /** The bundle's text for the key, as the screens show it. */
    protected static String text(String key) {
        return mediator.getBundle().getString(key);
    }
}
