package com.quavazo.simplyscreens;

import java.util.UUID;
import java.util.function.Function;

/** Reads a player typed into the access tab: a UUID, or the name of a player the lookup knows. */
public final class ScreenPlayerInput {
    private ScreenPlayerInput() {}

    public static UUID resolve(String text, Function<String, UUID> nameLookup) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) return null;
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException notUuid) {
            return nameLookup == null ? null : nameLookup.apply(value);
        }
    }
}
