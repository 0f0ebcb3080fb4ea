/*
 * The two UI themes the screen GUI toggles between.
 */
package com.quavazo.simplyscreens.client.ui;

public enum UiThemeMode {
	DARK, LIGHT
}
