// Stand-in for Minecraft (not served by any registry): the GUI font, measured as a fixed-width font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character is this wide on the stand-in. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} that fits into {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        int fits = Math.max(0, width) / CHAR_WIDTH;
        return fits >= text.codePointCount(0, text.length()) ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }
}
