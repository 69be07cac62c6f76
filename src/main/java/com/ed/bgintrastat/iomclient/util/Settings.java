/*
 * The program's settings (locale, db.path, env.path). The defaults ship on the classpath in
 * settings.properties beside this class; the user's own values are kept in settings.properties in
 * the working directory, which store() writes and the next start reads over the defaults.
 */
package com.ed.bgintrastat.iomclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Settings {

    private static final File USER_FILE = new File("settings.properties");
    private static Settings instance;

    private final Properties properties = new Properties();

    private Settings() {
        try (InputStream defaults = Settings.class.getResourceAsStream("settings.properties")) {
            properties.load(defaults);
            if (USER_FILE.isFile()) {
                try (InputStream user = new FileInputStream(USER_FILE)) {
                    properties.load(user);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, ex.getMessage());
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
    }

    public void store() {
        try (OutputStream out = new FileOutputStream(USER_FILE)) {
            properties.store(out, null);
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, ex.getMessage());
        }
    }
}
