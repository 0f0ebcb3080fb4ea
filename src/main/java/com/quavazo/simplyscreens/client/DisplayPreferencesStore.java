package com.quavazo.simplyscreens.client;

import com.quavazo.simplyscreens.client.ui.SimplyScreensUiPreferences;
import com.quavazo.simplyscreens.client.ui.UiThemeMode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

/** Personal display settings (view distance, theme) in a small file of the client's config folder. */
public final class DisplayPreferencesStore {
	static final String FILE_NAME = "simply_screens-display.properties";

	private DisplayPreferencesStore() {
	}
	/** The saved view distance in blocks, or the default when nothing valid is saved. */
	public static int load(Path configDir) {
		try {
			return Integer.parseInt(read(configDir).getProperty("viewDistance", "").trim());
		} catch (NumberFormatException missing) {
			return SimplyScreensUiPreferences.DEFAULT_VIEW_DISTANCE;
		}
	}
	/** The saved theme, or DARK when nothing valid is saved. */
	public static UiThemeMode loadTheme(Path configDir) {
		String saved = read(configDir).getProperty("theme", "").trim().toUpperCase(Locale.ROOT);
		return saved.equals(UiThemeMode.LIGHT.name()) ? UiThemeMode.LIGHT : UiThemeMode.DARK;
	}
	public static void save(Path configDir, int viewDistance, UiThemeMode theme) {
		Properties values = new Properties();
		values.setProperty("viewDistance", Integer.toString(viewDistance));
		values.setProperty("theme", theme.name());
		try {
			Files.createDirectories(configDir);
			try (Writer out = Files.newBufferedWriter(configDir.resolve(FILE_NAME))) {
				values.store(out, "Simply Screens personal display settings");
			}
		} catch (IOException e) { throw new IllegalStateException("Cannot save display preferences", e); }
	}
	private static Properties read(Path configDir) {
		Properties values = new Properties();
		Path file = configDir.resolve(FILE_NAME);
		if (!Files.isRegularFile(file)) { return values; }
		try (Reader in = Files.newBufferedReader(file)) {
			values.load(in);
		} catch (IOException e) { throw new IllegalStateException("Cannot read display preferences", e); }
		return values;
	}
}
