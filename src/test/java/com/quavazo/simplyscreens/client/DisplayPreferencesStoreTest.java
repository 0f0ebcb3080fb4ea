package com.quavazo.simplyscreens.client;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.client.ui.UiThemeMode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DisplayPreferencesStoreTest {
	@TempDir
	Path dir;

	@Test
	void savedViewDistanceAndThemeComeBack() {
		Path config = dir.resolve("config");
		assertEquals(64, DisplayPreferencesStore.load(config));
		assertEquals(UiThemeMode.DARK, DisplayPreferencesStore.loadTheme(config));
		DisplayPreferencesStore.save(config, 384, UiThemeMode.LIGHT);
		assertEquals(384, DisplayPreferencesStore.load(config));
		assertEquals(UiThemeMode.LIGHT, DisplayPreferencesStore.loadTheme(config));
	}

	@Test
	void unreadableValuesFallBackToDefaults() throws Exception {
		Files.writeString(dir.resolve(DisplayPreferencesStore.FILE_NAME), "viewDistance=far\ntheme=neon\n");
		assertEquals(64, DisplayPreferencesStore.load(dir));
		assertEquals(UiThemeMode.DARK, DisplayPreferencesStore.loadTheme(dir));
	}
}
