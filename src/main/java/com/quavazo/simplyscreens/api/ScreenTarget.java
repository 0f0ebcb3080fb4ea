/*
 * Turns a public target string into a screen key. "display/<uuid>" becomes a display key, and
 * "network/<name>" or any other string becomes a network key.
 */
package com.quavazo.simplyscreens.api;

import com.quavazo.simplyscreens.ScreenNetworkService;

import java.util.UUID;

/** Parses a public screen target string into a screen key. */
public final class ScreenTarget {
    private ScreenTarget() {}

    public static String parse(String input) {
        if (input == null) {
            throw new IllegalArgumentException("Missing screen target");
        }
        // A bad UUID after the prefix throws IllegalArgumentException from UUID.fromString.
        if (input.startsWith("display/")) {
            return ScreenNetworkService.display(UUID.fromString(input.substring("display/".length())));
        }
        if (input.startsWith("network/")) {
            return ScreenNetworkService.network(input.substring("network/".length()));
        }
        // A bare name such as "lobby" gives the same key as "network/lobby".
        return ScreenNetworkService.network(input);
    }
}
