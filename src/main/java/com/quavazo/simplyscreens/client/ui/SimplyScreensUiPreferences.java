/*
 * Process-wide holder of the personal view distance and UI theme, read and written by the screen
 * GUI. The fields are volatile, so values set on one thread are seen by others.
 */
package com.quavazo.simplyscreens.client.ui;

public final class SimplyScreensUiPreferences {
	/** Personal view distance for screen images, in blocks. */
	public static final int MIN_VIEW_DISTANCE = 16;
	public static final int MAX_VIEW_DISTANCE = 512;
	public static final int DEFAULT_VIEW_DISTANCE = 64;
	private static volatile int viewDistance = DEFAULT_VIEW_DISTANCE;
	private static volatile UiThemeMode themeMode = UiThemeMode.DARK;

	private SimplyScreensUiPreferences() {
	}
	public static int getViewDistance() { return viewDistance; }
	public static void setViewDistance(int blocks) {
		// Clamps into range, e.g. 600 becomes 512 and 5 becomes 16.
		viewDistance = Math.max(MIN_VIEW_DISTANCE, Math.min(MAX_VIEW_DISTANCE, blocks));
	}
	public static UiThemeMode getThemeMode() { return themeMode; }
	public static void setThemeMode(UiThemeMode mode) { themeMode = mode; }
}
