/*
 * Removes a registry entry and runs its close action only while the key still maps to the exact
 * expected instance, compared by reference.
 */
package com.quavazo.simplyscreens.compat;

import java.util.Map;

public final class OwnedTextureReleaser {
    private OwnedTextureReleaser() {}

    public static <K, T> boolean release(Map<K, T> registry, K key, T expected, Runnable close) {
        if (expected == null || registry.get(key) != expected) return false;
        registry.remove(key); close.run(); return true;
    }
}
