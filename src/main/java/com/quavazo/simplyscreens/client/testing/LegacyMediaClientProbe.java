/*
 * Drives a client-side end-to-end check of the media pipeline as a state machine fed by client
 * ticks, server probe packets and download and geometry callbacks. Ticks request a fixture (phase
 * 0), wait for its position and display id (phase 1), upload a small PNG, then collect download,
 * decoded-texture and geometry evidence. Once the evidence passes they request cleanup (phase 3),
 * and phase 4 completes the run. All state is static, and every entry point turns a runtime
 * failure into abort, which marks failure once, restores owned client state and records the reason
 * in the evidence.
 */
package com.quavazo.simplyscreens.client.testing;

import com.quavazo.simplyscreens.ScreenTileLayout;
import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.compat.DirectionalReceivers;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.UploadImageChunkC2SPacket;
import com.quavazo.simplyscreens.testing.LegacyMediaProbePacket;
import com.quavazo.simplyscreens.testing.LegacyMediaProbeProtocol;

import java.util.UUID;

import me.shedaniel.architectury.networking.NetworkManager;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class LegacyMediaClientProbe {
    /**
     * The flags advance in order: requested, uploaded, cleanupRequested, complete; failed is set
     * once, by abort.
     */
    private static boolean initialized;
    private static boolean requested;
    private static boolean uploaded;
    private static boolean cleanupRequested;
    private static boolean complete;
    private static boolean failed;
    private static UUID session;
    private static UUID display;
    private static UUID playerId;
    private static class_2338 pos;
    /**
     * Held as Object and compared by identity, so the camera is restored only in the same world
     * instance.
     */
    private static Object world;
    private static class_2960 registeredTexture;
    /**
     * nanoTime taken when the request is sent; the elapsed time is passed to requireSession.
     */
    private static long started;
    /**
     * aim overwrites the player's rotation every tick, so the original rotation is saved here and
     * put back on release.
     */
    private static float savedYaw;
    private static float savedPitch;
    private static final LegacyMediaProbeProtocol.Evidence evidence =
        new LegacyMediaProbeProtocol.Evidence();

    private LegacyMediaClientProbe() {
    }

    /**
     * Registers the server-to-client probe receiver at most once; the handler decodes the packet
     * immediately but defers receive through ctx.queue.
     */
    public static void initialize() {
        if (!LegacyMediaProbeProtocol.ENABLED || initialized) return;
        initialized = true;
        DirectionalReceivers.register(NetworkManager.s2c(), LegacyMediaProbePacket.S2C,
            (buf, ctx) -> {
                if (!LegacyMediaProbeProtocol.ENABLED) return;
                LegacyMediaProbePacket packet = LegacyMediaProbePacket.read(buf, false);
                ctx.queue(() -> receive(packet));
            });
    }

    /**
     * Returns true only when the probe is disabled or complete, which lets the caller move on;
     * failures come back as the exception built by abort.
     */
    public static boolean tick(class_310 client) {
        try {
            return tickActive(client);
        } catch (RuntimeException failure) {
            throw abort(failure);
        }
    }

    /**
     * Checks session liveness between the request and completion or failure, even on ticks where
     * tick itself is not reached.
     */
    public static void validateActiveLifecycle(class_310 client) {
        if (!LegacyMediaProbeProtocol.ENABLED || !requested || complete || failed) return;
        try {
            requireLive(client);
        } catch (RuntimeException failure) {
            throw abort(failure);
        }
    }

    private static boolean tickActive(class_310 client) {
        if (!LegacyMediaProbeProtocol.ENABLED) return true;
        // fail throws, so after a failure every later tick fails again instead of resuming.
        if (failed) fail("already failed");
        if (complete) return true;
        // The first tick that has both a player and a world sends the phase 0 request and
        // snapshots the world, camera, session and player id that requireLive later compares
        // against.
        if (!requested) {
            if (client.field_1724 == null || client.field_1687 == null) return false;
            initialize();
            requested = true;
            started = System.nanoTime();
            world = client.field_1687;
            savedYaw = client.field_1724.field_6031;
            savedPitch = client.field_1724.field_5965;
            session = UUID.randomUUID();
            playerId = client.field_1724.method_5667();
            PacketRegistries.sendToServer(
                new LegacyMediaProbePacket(0, session, null, null, null));
            return false;
        }

        requireLive(client);
        // Nothing happens until the fixture is acknowledged, and once cleanup is requested nothing
        // more is sent.
        if (pos == null || cleanupRequested) return false;
        if (!(client.field_1687.method_8321(pos) instanceof ScreenBlockEntity)) return false;
        ScreenBlockEntity screen = (ScreenBlockEntity) client.field_1687.method_8321(pos);
        if (!display.equals(screen.getDisplayId())) return false;
        aim(client);

        if (!uploaded) {
            // The fixture must start without an image, so any image seen later came from this
            // upload.
            if (screen.getResolvedImageId() != null) fail("fixture was not empty before upload");
            byte[] png = LegacyMediaProbeProtocol.png();
            // The upload is sent as chunk 0 of 1, so the whole PNG must fit in 30720 bytes.
            if (png.length > 30720) {
                fail("owned fixture no longer fits one normal chunk");
            }
            uploaded = true;
            PacketRegistries.sendToServer(new UploadImageChunkC2SPacket(
                pos, UUID.randomUUID(), 0, 1, png,
                LegacyMediaProbeProtocol.imageName(session) + ".png"));
            return false;
        }

        UUID image = screen.getResolvedImageId();
        if (image == null) return false;
        class_2960 location = ClientImageManager.getTextureLocation(image);
        class_1043 texture = ClientImageManager.getImageTexture(image);
        // Texture evidence is recorded once, only after a download has been recorded and while no
        // texture evidence exists yet.
        if (location != null && texture != null && evidence.downloaded() && !evidence.textured()) {
            class_1011 pixels = texture.method_4525();
            if (pixels == null) fail("decoded native pixels missing");
            // Size and every pixel are compared with the protocol's abgr values; a mismatch is
            // still recorded, with matches false.
            boolean matches = pixels.method_4307() == 16
                && pixels.method_4323() == 16;
            if (matches) {
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        if (pixels.method_4315(x, y) != LegacyMediaProbeProtocol.abgr(x, y)) {
                            matches = false;
                        }
                    }
                }
            }
            evidence.texture(image, pixels.method_4307(), pixels.method_4323(), matches,
                texture.method_4624() > 0);
            // Kept so that geometryActive only accepts geometry drawn with this exact texture
            // location.
            registeredTexture = location;
        }
        // Because cleanupRequested is set here, the early return above ensures phase 3 is sent
        // only once, and the download and geometry callbacks stop.
        if (evidence.passed()) {
            cleanupRequested = true;
            PacketRegistries.sendToServer(new LegacyMediaProbePacket(
                3,
                session, pos, display, evidence.image()));
        }
        return false;
    }

    private static void receive(LegacyMediaProbePacket packet) {
        try {
            receiveActive(packet);
        } catch (RuntimeException failure) {
            throw abort(failure);
        }
    }

    /**
     * Packets for another session, or packets arriving before the request or after the end, are
     * ignored.
     */
    private static void receiveActive(LegacyMediaProbePacket packet) {
        if (!LegacyMediaProbeProtocol.ENABLED || !requested || complete || failed
            || !session.equals(packet.session)) {
            return;
        }
        requireLive(class_310.method_1551());
        if (packet.phase == 5) fail("server rejected media fixture or lifecycle");
        // Phase 1 must be the first acknowledgment and must carry a position and display but no
        // image.
        if (packet.phase == 1) {
            if (pos != null || packet.pos == null || packet.display == null || packet.image != null) {
                fail("invalid fixture acknowledgment");
            }
            pos = packet.pos;
            display = packet.display;
            return;
        }
        // Every later phase must name the acknowledged position and display.
        if (pos == null || !pos.equals(packet.pos) || !display.equals(packet.display)) {
            fail("server fixture identity mismatch");
        }
        if (packet.phase == 2) {
            if (!uploaded) fail("server upload evidence preceded upload request");
            evidence.server(packet.image);
        } else if (packet.phase == 4) {
            if (!cleanupRequested || !evidence.passed() || !evidence.image().equals(packet.image)) {
                fail("cleanup preceded media evidence");
            }
            releaseOwnedClientState();
            complete = true;
            SimplyScreens.LOGGER.info(
                "SIMPLYSCREENS_LEGACY_MEDIA_CLIENT_PASS session=" + session
                + " image=" + packet.image + " download=true decodedPixels=true"
                + " registeredTexture=true geometrySubmitted=true ownedCleanup=true"
                + " framebufferPixels=not_tested");
        } else {
            fail("unexpected server probe phase");
        }
    }

    public static void downloaded(UUID image, String extension, byte[] bytes) {
        try {
            downloadedActive(image, extension, bytes);
        } catch (RuntimeException failure) {
            throw abort(failure);
        }
    }

    /**
     * A download counts only while evidence is being gathered, and only if the screen at pos still
     * shows that image under the expected display.
     */
    private static void downloadedActive(UUID image, String extension, byte[] bytes) {
        if (!LegacyMediaProbeProtocol.ENABLED || !requested || !uploaded || complete
            || failed || cleanupRequested || pos == null) return;
        class_310 client = class_310.method_1551();
        requireLive(client);
        if (!(client.field_1687.method_8321(pos) instanceof ScreenBlockEntity)) return;
        ScreenBlockEntity screen = (ScreenBlockEntity) client.field_1687.method_8321(pos);
        if (display.equals(screen.getDisplayId()) && image.equals(screen.getResolvedImageId())) {
            evidence.download(image, extension, bytes);
        }
    }

    public static void geometrySubmitted(ScreenBlockEntity screen, UUID image,
                                         class_2960 texture, ScreenTileLayout.Tile tile) {
        try {
            geometryActive(screen, image, texture, tile);
        } catch (RuntimeException failure) {
            throw abort(failure);
        }
    }

    /**
     * Geometry counts only after texture evidence exists and before cleanup is requested.
     */
    private static void geometryActive(ScreenBlockEntity screen, UUID image,
                                       class_2960 texture, ScreenTileLayout.Tile tile) {
        if (!LegacyMediaProbeProtocol.ENABLED || !requested || complete || failed
            || cleanupRequested || !evidence.textured()) return;
        requireLive(class_310.method_1551());
        // Position, display, registered texture and image must all match, and the tile must be
        // non-empty with finite bounds.
        if (pos.equals(screen.method_11016()) && display.equals(screen.getDisplayId())
            && registeredTexture.equals(texture) && image.equals(screen.getResolvedImageId())
            && !tile.isEmpty() && Float.isFinite(tile.minX()) && Float.isFinite(tile.minY())
            && Float.isFinite(tile.maxX()) && Float.isFinite(tile.maxY())) {
            evidence.geometry(image);
        }
    }

    /**
     * Points the player at the block centre. A target straight along +z (dx 0, dz 1) gives atan2
     * 90° and yaw 0; a target 1 up and 1 away horizontally gives pitch -45, which looks up.
     */
    private static void aim(class_310 client) {
        double dx = pos.method_10263() + 0.5 - client.field_1724.method_23317();
        double dy = pos.method_10264() + 0.5 - client.field_1724.method_23320();
        double dz = pos.method_10260() + 0.5 - client.field_1724.method_23321();
        client.field_1724.field_6031 = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        client.field_1724.field_5965 =
            (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /**
     * The current player id is passed as null when there is no player.
     */
    private static void requireLive(class_310 client) {
        LegacyMediaProbeProtocol.requireSession(world, playerId, System.nanoTime() - started,
            client.field_1687, client.field_1724 == null ? null : client.field_1724.method_5667());
    }

    /**
     * Invalidates the image named in the evidence and drops the texture reference. The camera is
     * restored only if the same world object and the same player are still present.
     */
    private static void releaseOwnedClientState() {
        if (evidence.image() != null) ClientImageManager.invalidateImage(evidence.image());
        registeredTexture = null;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1687 == world
            && playerId.equals(client.field_1724.method_5667())) {
            client.field_1724.field_6031 = savedYaw;
            client.field_1724.field_5965 = savedPitch;
        }
    }

    /**
     * Logs and cleans up only on the first failure; a cleanup error is logged rather than thrown,
     * so it cannot hide the original cause. evidence.fail is expected to throw, and that exception
     * is returned for the caller to throw; a normal return is treated as an AssertionError.
     */
    private static IllegalStateException abort(RuntimeException cause) {
        if (!failed) {
            failed = true;
            SimplyScreens.LOGGER.error("SIMPLYSCREENS_LEGACY_MEDIA_FAIL client", cause);
            try {
                releaseOwnedClientState();
            } catch (RuntimeException cleanupFailure) {
                SimplyScreens.LOGGER.error("Owned media probe client cleanup failed", cleanupFailure);
            }
        }
        try {
            evidence.fail(cause.getMessage());
        } catch (IllegalStateException closed) {
            return closed;
        }
        throw new AssertionError("Evidence failure did not throw");
    }

    private static void fail(String reason) {
        throw new IllegalStateException("SIMPLYSCREENS_LEGACY_MEDIA_FAIL client " + reason);
    }
}
