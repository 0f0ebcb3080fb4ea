/*
 * Reads the server's upload settings from a properties file into static fields that other code
 * reads directly, so load must run before anything uses them; an absent file or a missing key
 * leaves that setting at its default.
 */
package com.quavazo.simplyscreens;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Server settings, read from config/simply_screens.properties; a missing file or entry keeps the default. */
public final class Config {
    /**
     * Eight mebibytes: 8 * 1024 * 1024 = 8388608 bytes.
     */
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 8 * 1024 * 1024;
    public static boolean DISABLE_UPLOAD;
    public static boolean DISABLE_URL_DOWNLOAD;
    public static int MAX_UPLOAD_SIZE = DEFAULT_MAX_UPLOAD_SIZE;

    private Config() {
    }

    public static void load(Path configDir) {
        Properties settings = new Properties();
        Path file = configDir.resolve("simply_screens.properties");
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                settings.load(reader);
            } catch (IOException failure) {
                SimplyScreens.LOGGER.warn("Could not read {}; using the default settings", file, failure);
            }
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other text turns
        // the setting off.
        DISABLE_UPLOAD = Boolean.parseBoolean(settings.getProperty("disableUpload", "false").trim());
        DISABLE_URL_DOWNLOAD = Boolean.parseBoolean(settings.getProperty("disableUrlDownload", "false").trim());
        try {
            MAX_UPLOAD_SIZE = Integer.parseInt(settings.getProperty("maxUploadSize", String.valueOf(DEFAULT_MAX_UPLOAD_SIZE)).trim());
        } catch (NumberFormatException invalid) {
            SimplyScreens.LOGGER.warn("maxUploadSize in {} is not a number; using {}", file, DEFAULT_MAX_UPLOAD_SIZE);
            // The failed parse assigned nothing, so without this reset a value from an earlier
            // load would remain.
            MAX_UPLOAD_SIZE = DEFAULT_MAX_UPLOAD_SIZE;
        }
    }
}
