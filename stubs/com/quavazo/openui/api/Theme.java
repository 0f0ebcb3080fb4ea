// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): the colour theme all components draw with.
package com.quavazo.openui.api;

public record Theme(String name, Colors colors) {
    public record Colors(int surface, int surfaceRaised, int surfaceVariant, int primary, int onPrimary,
                         int text, int textMuted, int outline) {
    }

    public static final Theme DARK = new Theme("dark", new Colors(0xF01A1C22, 0xFF2A2E37, 0xFF3A404C, 0xFF4C8DFF,
            0xFFFFFFFF, 0xFFE8EAF0, 0xFF8A90A0, 0xFF5A6070));
    public static final Theme LIGHT = new Theme("light", new Colors(0xF0F4F5F8, 0xFFFFFFFF, 0xFFE2E5EC, 0xFF2F6FE0,
            0xFFFFFFFF, 0xFF1C1F26, 0xFF6A7080, 0xFFB0B6C4));
    private static Theme current = DARK;

    public static Theme current() {
        return current;
    }

    public static void use(Theme theme) {
        current = theme;
    }
}
