package com.quavazo.simplyscreens;

import java.util.regex.Pattern;

/** Screen network ids as players type them. */
public final class ScreenRegistryHelper {
    private static final Pattern SCREEN_ID = Pattern.compile("[A-Za-z0-9._:-]{1,64}");

    private ScreenRegistryHelper() {}

    /** The trimmed id when it is valid, otherwise "". */
    public static String normalizeScreenId(String value) {
        String id = value == null ? "" : value.trim();
        return SCREEN_ID.matcher(id).matches() ? id : "";
    }
}
