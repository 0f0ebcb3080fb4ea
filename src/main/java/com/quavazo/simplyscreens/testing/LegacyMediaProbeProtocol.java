/*
 * Holds the constants and checks for an opt-in media smoke test, turned on by the
 * simplyscreens.mediaSmokeTest system property. It supplies the reference image as PNG bytes plus
 * per-pixel ARGB and ABGR colours for a 16x16 checkerboard. Evidence tracks the stages of one
 * probe for a single image id. Every failure throws IllegalStateException with a message that
 * starts with the FAIL marker, so logs can be scanned for it.
 */
package com.quavazo.simplyscreens.testing;

import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

public final class LegacyMediaProbeProtocol {
    public static final boolean ENABLED = Boolean.getBoolean("simplyscreens.mediaSmokeTest");
    /**
     * 120 seconds in nanoseconds.
     */
    public static final long TIMEOUT_NANOS = 120_000_000_000L;
    public static final String SERVER_PASS = "SIMPLYSCREENS_LEGACY_MEDIA_SERVER_PASS";
    public static final String CLIENT_PASS = "SIMPLYSCREENS_LEGACY_MEDIA_CLIENT_PASS";
    public static final String FAIL = "SIMPLYSCREENS_LEGACY_MEDIA_FAIL";
    public static final int SIZE = 16;

    private LegacyMediaProbeProtocol() {}

    public static void requireSession(Object expectedWorld, UUID expectedPlayer, long elapsedNanos,
                                      Object currentWorld, UUID currentPlayer) {
        // The deadline is checked first, so a timeout is reported even if the world also changed.
        if (elapsedNanos > TIMEOUT_NANOS)
            throw new IllegalStateException(FAIL + " client deadline waiting for media gates/cleanup");
        // Worlds are compared by reference, players by UUID equality, and a null expected value
        // always fails.
        if (expectedWorld == null || currentWorld != expectedWorld || expectedPlayer == null
                || !expectedPlayer.equals(currentPlayer))
            throw new IllegalStateException(FAIL + " client/player world changed");
    }

    public static String imageName(UUID session) { return "legacy-media-" + session; }

    // 4x4 checkerboard of two colours.
    public static int argb(int x, int y) {
        // Blocks are 4 pixels wide: (5,2) gives 1+0, which is odd, so the second colour; (5,5)
        // gives 1+1, which is even, so the first.
        return ((x / 4 + y / 4) & 1) == 0 ? 0xFF12A4ED : 0xFFEF5831;
    }

    public static int abgr(int x, int y) { return argbToAbgr(argb(x, y)); }
    // Swaps the red and blue channels.
    public static int argbToAbgr(int value) {
        // Alpha and green stay put. For example, 0xFF12A4ED becomes 0xFFEDA412.
        return (value & 0xff00ff00) | ((value & 0xff) << 16) | ((value >>> 16) & 0xff);
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAJ0lEQVR42mMQWvL2PzJ+H2GIggnJMwwDA0jVgC4/HAwYTQej6QCIAe9kjJ/uAjxqAAAAAElFTkSuQmCC");
    /**
     * Returns a copy so callers cannot change the shared reference bytes.
     */
    public static byte[] png() { return PNG.clone(); }

    /**
     * Requires download before texture and texture before geometry; server may come at any time.
     * passed needs all four and no failure.
     */
    public static final class Evidence {
        private UUID image;
        private boolean server, download, texture, geometry, failed;

        public void server(UUID id) { identity(id); server = true; }
        public void download(UUID id, String format, byte[] bytes) {
            identity(id);
            // The format must be exactly "png" and the bytes must match the reference image
            // exactly.
            if (!"png".equals(format) || !Arrays.equals(LegacyMediaProbeProtocol.png(), bytes)) fail("download content mismatch");
            download = true;
        }
        public void texture(UUID id, int width, int height, boolean pixelsMatch, boolean registered) {
            identity(id);
            if (!download || width != SIZE || height != SIZE || !pixelsMatch || !registered) fail("native texture evidence mismatch");
            texture = true;
        }
        public void geometry(UUID id) { identity(id); if (!texture) fail("geometry preceded native texture verification"); geometry = true; }
        public boolean passed() { return !failed && server && download && texture && geometry; }
        public boolean downloaded() { return !failed && download; }
        public boolean textured() { return !failed && texture; }
        public UUID image() { return image; }
        /**
         * Marks the evidence failed before throwing, so every later stage call is rejected in
         * identity.
         */
        public void fail(String reason) { failed = true; throw new IllegalStateException(FAIL + " " + reason); }
        private void identity(UUID id) {
            if (failed) throw new IllegalStateException(FAIL + " probe already failed");
            // The first non-null id fixes the image; a null id or a different later id fails.
            if (id == null || (image != null && !image.equals(id))) fail("image identity mismatch");
            image = id;
        }
    }
}
