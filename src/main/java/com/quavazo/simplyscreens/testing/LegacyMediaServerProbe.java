/*
 * Runs a server-side probe that places one screen block near a requesting player, waits for that
 * player's upload of a known PNG to land on it, then removes both the image and the block. A
 * phase-0 packet from the client is handled by receive and place, which reply with phase 1. Each
 * server tick, tick checks the deadline, the player and the block, and sends phase 2 once the
 * screen's resolved image matches what uploadStored recorded. A phase-3 packet then triggers
 * cleanup, answered with 4 on success or 5 otherwise; any failure along the way also sends 5. All
 * of this shares static state: at most one active fixture, the last retired one, and a
 * one-probe-per-server-run flag that only SERVER_STOPPED resets.
 */
package com.quavazo.simplyscreens.testing;

import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.blocks.ScreenBlock;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.compat.DirectionalReceivers;
import com.quavazo.simplyscreens.helpers.ImageMetadata;
import com.quavazo.simplyscreens.helpers.ScreenPacketSecurity;
import com.quavazo.simplyscreens.helpers.ServerImageManager;
import com.quavazo.simplyscreens.network.PacketRegistries;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import me.shedaniel.architectury.event.events.LifecycleEvent;
import me.shedaniel.architectury.event.events.TickEvent;
import me.shedaniel.architectury.networking.NetworkManager;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LegacyMediaServerProbe {
    /**
     * The single active fixture; it is nulled on failure, after phase-3 cleanup and when the
     * server is stopping.
     */
    private static Fixture fixture;
    /**
     * The last fixture that ended, kept so that uploadStored can still delete images that arrive
     * after it was retired; only SERVER_STOPPED clears it.
     */
    private static Fixture retired;
    private static boolean initialized;
    /**
     * Allows one phase-0 request per server run, even if placement then throws.
     */
    private static boolean used;

    private LegacyMediaServerProbe() {
    }

    public static void initialize() {
        // Guards against registering the receiver and the event listeners twice.
        if (!LegacyMediaProbeProtocol.ENABLED || initialized) {
            return;
        }
        initialized = true;
        DirectionalReceivers.register(NetworkManager.c2s(), LegacyMediaProbePacket.C2S, (buffer, context) -> {
            if (!LegacyMediaProbeProtocol.ENABLED) {
                return;
            }
            LegacyMediaProbePacket packet = LegacyMediaProbePacket.read(buffer, true);
            // The packet is decoded where it arrives, and the handling is queued through the
            // context so that it runs later, off the receiver callback.
            context.queue(() -> receive((class_3222) context.getPlayer(), packet));
        });
        TickEvent.SERVER_POST.register(LegacyMediaServerProbe::tick);
        // Cleans up a still-active fixture while the server stops and retires it, so later uploads
        // for it are deleted.
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            if (fixture != null) {
                cleanup(server, fixture);
                retired = fixture;
            }
            fixture = null;
        });
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            fixture = null;
            retired = null;
            used = false;
        });
    }

    private static void receive(class_3222 player, LegacyMediaProbePacket packet) {
        // The player list's lookup by this player's UUID must return this same player object;
        // otherwise the packet is ignored.
        if (!LegacyMediaProbeProtocol.ENABLED || player == null || player.method_5682() == null
                || player.method_5682().method_3760().method_14602(player.method_5667()) != player) {
            return;
        }
        if (packet.phase == 0) {
            // A start request must carry no position, display or image, and only the first one per
            // server run is honoured.
            if (used || packet.pos != null || packet.display != null || packet.image != null) {
                return;
            }
            used = true;
            try {
                fixture = place(player, packet.session);
                reply(player, 1, fixture);
            } catch (RuntimeException exception) {
                SimplyScreens.LOGGER.error("SIMPLYSCREENS_LEGACY_MEDIA_FAIL server fixture", exception);
                // On placement failure the client gets phase 5, carrying only the session.
                PacketRegistries.sendToPlayer(player, new LegacyMediaProbePacket(5, packet.session,
                        null, null, null));
            }
            return;
        }
        Fixture active = fixture;
        // Each later packet must echo the session, position, display and image of the active
        // fixture exactly, with an image of null matching null; mismatches are dropped silently,
        // without failing the fixture.
        if (active == null || !active.owner.equals(player.method_5667()) || !active.session.equals(packet.session)
                || player.method_14220() != active.level || !active.pos.equals(packet.pos)
                || !active.display.equals(packet.display)
                || !Objects.equals(active.image, packet.image)) {
            return;
        }
        if (expired(active) || !ownedBlock(active)) {
            fail(player.method_5682(), active, player, "deadline or fixture identity changed before control acknowledgment");
            return;
        }
        // Only a phase-3 packet after verification leads to cleanup; any other phase that passes
        // the checks does nothing.
        if (packet.phase == 3 && active.verified && active.image != null) {
            boolean cleaned = cleanup(player.method_5682(), active);
            reply(player, cleaned ? 4 : 5, active);
            retired = active;
            fixture = null;
        }
    }

    private static Fixture place(class_3222 player, UUID session) {
        class_3218 level = player.method_14220();
        // Refuses to start if the player already has a stored image under this session's name, so
        // cleanup never deletes media that predates the probe.
        for (ImageMetadata metadata : ServerImageManager.getImageListForPlayer(player.method_5682(), player.method_5667().toString())) {
            if (LegacyMediaProbeProtocol.imageName(session).equals(metadata.getName())) {
                throw new IllegalStateException("Probe session already has stored media");
            }
        }
        class_2338 base = player.method_24515();
        // Tries four candidate directions in order; each candidate is three steps along the
        // direction plus one further step, and the first one that passes every check wins.
        for (class_2350 direction : new class_2350[]{class_2350.field_11035, class_2350.field_11043,
                class_2350.field_11034, class_2350.field_11039}) {
            class_2338 pos = base.method_10079(direction, 3).method_10093(class_2350.field_11036);
            if (!level.method_22340(pos) || !level.method_22347(pos) || !player.method_7294() || player.method_7325()
                    || !level.method_8505(player, pos)) {
                continue;
            }
            // The fixture must not touch unloaded chunks or another screen.
            boolean isolated = true;
            for (class_2350 neighbor : class_2350.values()) {
                class_2338 adjacent = pos.method_10093(neighbor);
                if (!level.method_22340(adjacent) || level.method_8321(adjacent) instanceof ScreenBlockEntity) {
                    isolated = false;
                }
            }
            // A failed placement moves on to the next direction rather than throwing.
            if (!isolated || !level.method_8652(pos, BlockRegistries.SCREEN.get().method_9564()
                    .method_11657(ScreenBlock.FACING, direction.method_10153()), 3)) {
                continue;
            }
            if (!(level.method_8321(pos) instanceof ScreenBlockEntity)) {
                // Removes a bare screen block left without its entity before giving up.
                if (level.method_8320(pos).method_26204() == BlockRegistries.SCREEN.get()) {
                    level.method_8650(pos, false);
                }
                throw new IllegalStateException("Fixture has no block entity");
            }
            ScreenBlockEntity screen = (ScreenBlockEntity) level.method_8321(pos);
            try {
                screen.claimPlaced(player.method_5667());
            } catch (RuntimeException exception) {
                // Removes the block only if the entity there is still the one that failed to be
                // claimed.
                if (level.method_8321(pos) == screen) {
                    level.method_8650(pos, false);
                }
                throw exception;
            }
            Fixture created = new Fixture(session, player.method_5667(), level, pos, screen.getDisplayId());
            fixture = created;
            level.method_8413(pos, screen.method_11010(), screen.method_11010(), 3);
            // A permission rejection undoes the placement and throws; receive's catch turns that
            // into a phase-5 reply.
            if (!ScreenPacketSecurity.canModify(player, pos)) {
                cleanup(player.method_5682(), created);
                fixture = null;
                throw new IllegalStateException("Real screen permission rejected fixture; permissions were not changed");
            }
            return created;
        }
        throw new IllegalStateException("No permitted isolated air block near the real player");
    }

    private static void tick(MinecraftServer server) {
        Fixture active = fixture;
        if (!LegacyMediaProbeProtocol.ENABLED || active == null) {
            return;
        }
        class_3222 player = server.method_3760().method_14602(active.owner);
        // A missing player still fails the fixture and cleans it up, but no reply can be sent.
        if (expired(active) || player == null || player.method_14220() != active.level) {
            fail(server, active, player, "deadline or player/world changed");
            return;
        }
        if (!ownedBlock(active)) {
            fail(server, active, player, "fixture identity changed");
            return;
        }
        if (active.verified) {
            return;
        }
        // ownedBlock has just confirmed a ScreenBlockEntity at this position.
        ScreenBlockEntity screen = (ScreenBlockEntity) active.level.method_8321(active.pos);
        UUID image = screen.getResolvedImageId();
        // Waits until both the screen has resolved an image and uploadStored has recorded one.
        if (image == null || active.image == null) {
            return;
        }
        // The screen's image must be the recorded one, must pass the owner, name and byte checks,
        // and the player must still be allowed to modify the screen.
        if (!active.image.equals(image) || !ownedImage(server, active, image)
                || !ScreenPacketSecurity.canModify(player, active.pos)) {
            fail(server, active, player, "completed upload identity/content/permission mismatch");
            return;
        }
        active.verified = true;
        SimplyScreens.LOGGER.info("SIMPLYSCREENS_LEGACY_MEDIA_SERVER_PASS session=" + active.session
                + " image=" + image + " position=" + active.pos + " uploadStored=true ownership=true");
        reply(player, 2, active);
    }

    public static void uploadStored(class_3222 player, class_3218 level, class_2338 pos, UUID image, String originalName) {
        if (!LegacyMediaProbeProtocol.ENABLED || player == null || player.method_5682() == null) {
            return;
        }
        // Matches the upload against the active fixture first, and otherwise against the retired
        // one.
        Fixture active = fixture != null ? fixture : retired;
        if (active == null || active.level != level || !active.owner.equals(player.method_5667())
                || !active.pos.equals(pos)
                || !(LegacyMediaProbeProtocol.imageName(active.session) + ".png").equals(originalName)
                || !ownedImage(player.method_5682(), active, image)) {
            return;
        }
        // An upload for a fixture that already ended is deleted right away.
        if (active == retired) {
            ServerImageManager.deleteImage(player.method_5682(), image, active.owner.toString());
            return;
        }
        if (expired(active) || player.method_14220() != active.level) {
            // On a late upload the first image is still recorded so that fail's cleanup deletes
            // it; a different image is deleted here, because cleanup only covers the recorded one.
            if (active.image == null) {
                active.image = image;
            } else if (!active.image.equals(image)) {
                ServerImageManager.deleteImage(player.method_5682(), image, active.owner.toString());
            }
            fail(player.method_5682(), active, player, "deadline or player/world changed before upload completion");
            return;
        }
        if (active.image == null) {
            active.image = image;
        } else if (!active.image.equals(image)) {
            // A second, different upload for a live fixture is deleted and fails the whole
            // fixture.
            ServerImageManager.deleteImage(player.method_5682(), image, active.owner.toString());
            fail(player.method_5682(), active, player, "unexpected duplicate fixture upload");
        }
    }

    // A fixture expires 120 seconds after it was placed.
    private static boolean expired(Fixture active) {
        return System.nanoTime() - active.started > 120000000000L;
    }

    private static boolean ownedBlock(Fixture active) {
        // The position's chunk must be loaded and the screen there must keep the recorded display
        // ID, so a replacement screen at the same position does not count.
        return active.level.method_22340(active.pos) && active.level.method_8321(active.pos) instanceof ScreenBlockEntity
                && active.display.equals(((ScreenBlockEntity) active.level.method_8321(active.pos)).getDisplayId());
    }

    private static boolean ownedImage(MinecraftServer server, Fixture active, UUID image) {
        ImageMetadata metadata = ServerImageManager.getImageMetadata(server, image);
        // Besides owner, name and extension, the stored bytes must equal the probe's expected PNG
        // exactly.
        return metadata != null && active.owner.toString().equals(metadata.getOwnerUUID())
                && LegacyMediaProbeProtocol.imageName(active.session).equals(metadata.getName())
                && "png".equals(metadata.getExtension())
                && Arrays.equals(LegacyMediaProbeProtocol.png(), ServerImageManager.getImageData(server, image));
    }

    private static boolean cleanup(MinecraftServer server, Fixture active) {
        boolean clean = true;
        // An image that fails ownedImage is left in place and makes the result false.
        if (active.image != null) {
            if (ownedImage(server, active, active.image)) {
                clean = ServerImageManager.deleteImage(server, active.image, active.owner.toString());
            } else {
                clean = false;
            }
        }
        // The block is removed only when it still belongs to the fixture; otherwise it stays and
        // the result is false.
        if (ownedBlock(active)) {
            clean &= active.level.method_8650(active.pos, false);
        } else {
            clean = false;
        }
        return clean;
    }

    private static void fail(MinecraftServer server, Fixture active, class_3222 player, String reason) {
        SimplyScreens.LOGGER.error("SIMPLYSCREENS_LEGACY_MEDIA_FAIL server " + reason);
        // Cleanup's result is ignored here; the fixture is retired whether or not cleanup
        // succeeded.
        cleanup(server, active);
        if (player != null) {
            reply(player, 5, active);
        }
        retired = active;
        fixture = null;
    }

    private static void reply(class_3222 player, int phase, Fixture active) {
        PacketRegistries.sendToPlayer(player, new LegacyMediaProbePacket(phase, active.session, active.pos, active.display, active.image));
    }

    /**
     * started is taken when the fixture is created and drives expired; image is set by
     * uploadStored and verified by tick.
     */
    private static final class Fixture {
        final UUID session;
        final UUID owner;
        final UUID display;
        final class_3218 level;
        final class_2338 pos;
        final long started = System.nanoTime();
        UUID image;
        boolean verified;

        Fixture(UUID session, UUID owner, class_3218 level, class_2338 pos, UUID display) {
            this.session = session;
            this.owner = owner;
            this.level = level;
            this.pos = pos;
            this.display = display;
        }
    }
}
