/*
 * Server-side access layer for screen networks. It checks a player's view, control and manage
 * rights through ScreenRegistry.networks(), applies image selection and network relinking, and
 * answers access packets with a snapshot trimmed to the player's rights. It also keeps two static
 * indexes of screen block entities, kept in step by refreshMedia and untrack: INDEXED maps each
 * screen to the image it is indexed under, and MEDIA maps each image to the screens showing it.
 * canReadImage and prefetch read these indexes to decide which images a player may fetch and which
 * upcoming playlist images to push early.
 */
package com.quavazo.simplyscreens.helpers;

import com.quavazo.simplyscreens.ScreenAccessSnapshot;
import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenPlayerInput;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.ScreenRegistryHelper;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.ScreenAccessC2SPacket;
import com.quavazo.simplyscreens.network.ScreenAccessS2CPacket;
import com.quavazo.simplyscreens.network.ScreenPrefetchS2CPacket;
import com.quavazo.simplyscreens.network.UpdateScreenS2CPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ScreenAccessService {
    /**
     * Each set is identity-based, so distinct block entities are never merged by equals. A set is
     * removed as soon as it becomes empty.
     */
    private static final Map<UUID, Set<ScreenBlockEntity>> MEDIA = new HashMap<>();
    /**
     * Reverse index from a screen to the image it was last indexed under. The value may be null,
     * in which case the screen is tracked but appears in no MEDIA set.
     */
    private static final Map<ScreenBlockEntity, UUID> INDEXED = new IdentityHashMap<>();

    private ScreenAccessService() {
    }

    public static ScreenNetworkService.Actor actor(ServerPlayer player) {
        // Operator status is read from the player list on every call, so a change in op status
        // applies to the next check.
        return new ScreenNetworkService.Actor(player.getUUID(), player.level().getServer().getPlayerList().isOp(player.nameAndId()));
    }

    public static ScreenNetworkService.State state(ScreenBlockEntity screen) {
        return ScreenRegistry.networks().ensure(screen.accessKey(), screen.getImageId(), null);
    }

    public static boolean allowed(ServerPlayer player, ScreenBlockEntity screen, ScreenNetworkService.Permission permission) {
        return ScreenRegistry.networks().allowed(screen.accessKey(), actor(player), permission);
    }

    public static boolean select(ServerPlayer player, ScreenBlockEntity screen, UUID image) {
        // A null image clears the screen without a library check. Any other image must pass
        // library: owned by the player, without an owner, or the player is an operator.
        if (!allowed(player, screen, ScreenNetworkService.Permission.CONTROL)
                || (image != null && !library(player, image))) return false;
        // With a local override, only the block entity's image changes; the shared network state
        // and its revision are not touched.
        if (screen.isLocalImageOverride()) {
            ScreenPlaylistRuntime.stop(screen.contentKey());
            screen.setImageId(image);
            return true;
        }
        // The revision is read before the playlist stops and is passed to select. If select
        // returns false, the playlist stays stopped but the block entity keeps its old image.
        ScreenNetworkService.State current = state(screen);
        ScreenPlaylistRuntime.stop(screen.contentKey());
        if (!ScreenRegistry.networks().select(screen.accessKey(), actor(player), image, current.revision())) return false;
        screen.setImageId(image);
        return true;
    }

    public static boolean library(ServerPlayer player, UUID image) {
        ImageMetadata metadata = ServerImageManager.getImageMetadata(player.level().getServer(), image);
        // Owner ids are stored as strings and compared with the player's UUID text. Images with no
        // owner are readable by anyone, while unknown images (null metadata) are readable by no
        // one, operators included.
        return metadata != null && (actor(player).operator() || metadata.getOwnerUUID() == null || metadata.getOwnerUUID().equals(player.getUUID().toString()));
    }

    public static boolean relink(ServerPlayer player, ScreenBlockEntity anchor, String id) {
        if (!allowed(player, anchor, ScreenNetworkService.Permission.MANAGE)) return false;
        // Relinking to the current id succeeds without change, but MANAGE on the current network
        // is still required.
        if (id.equals(anchor.getScreenId())) return true;
        // An empty id detaches the screen. The resolved image is captured first and written back
        // as the block entity's own image, so the screen keeps showing it after leaving the
        // network.
        if (id.isEmpty()) {
            UUID image = anchor.getResolvedImageId();
            ScreenRegistry.detachDisplay(anchor.getDisplayId(), anchor.accessKey(), image);
            anchor.setScreenId("");
            anchor.setImageId(image);
            return true;
        }
        String key = ScreenNetworkService.network(id);
        ScreenNetworkService.State target = ScreenRegistry.networks().snapshot(key);
        // An unknown key creates a network owned by the player and seeded with the anchor's own
        // image, which must pass library. An existing network also requires MANAGE on that
        // network.
        if (target == null) {
            UUID image = anchor.getImageId();
            if (image != null && !library(player, image)) return false;
            if (!ScreenRegistry.networks().createOwned(key, player.getUUID(), image)) return false;
        } else if (!ScreenRegistry.networks().allowed(key, actor(player), ScreenNetworkService.Permission.MANAGE)) {
            return false;
        }
        anchor.setScreenId(id);
        // Unless it has a local override, the anchor adopts the image the registry now holds for
        // the key, whether the network was just created or already existed.
        if (!anchor.isLocalImageOverride()) anchor.setImageId(ScreenRegistry.networks().snapshot(key).image());
        return true;
    }

    public static void refreshMedia(ScreenBlockEntity screen) {
        // Only live, server-side block entities are indexed.
        if (screen.getLevel() == null || screen.getLevel().isClientSide() || screen.isRemoved()) return;
        // Called only for its effect on the network entry; the returned state is discarded.
        state(screen);
        UUID next = screen.getResolvedImageId();
        // containsKey is needed because null is a valid indexed value. A new screen with no image
        // has containsKey false, so it is still tracked, under null.
        if (INDEXED.containsKey(screen) && Objects.equals(INDEXED.get(screen), next)) return;
        // Removes the screen from its old image's set first, so it sits in at most one MEDIA set.
        untrack(screen);
        INDEXED.put(screen, next);
        if (next != null) MEDIA.computeIfAbsent(next, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())).add(screen);
    }

    public static void refreshLoadedContent(String key) {
        // Iterates over a copy because untrack removes entries from INDEXED during the loop.
        for (ScreenBlockEntity screen : new ArrayList<>(INDEXED.keySet())) {
            // Drops screens that were removed, are not in a server level, or are not the block
            // entity at their position in a loaded chunk. pos >> 4 turns block coordinates into
            // chunk coordinates, for example x = -17 gives chunk -2.
            if (screen.isRemoved() || !(screen.getLevel() instanceof ServerLevel level)) { untrack(screen); continue; }
            BlockPos pos = screen.getBlockPos();
            LevelChunk loaded = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            if (loaded != null && loaded.getBlockEntity(pos) == screen) {
                // A null key refreshes every loaded tracked screen; otherwise only screens with a
                // matching content key are refreshed.
                if (key == null || key.equals(screen.contentKey())) screen.refreshAuthoritativeContent();
            } else untrack(screen);
        }
    }

    public static void clearLevel(Level level) {
        // Levels are compared by identity, and the loop iterates over a copy because untrack
        // changes INDEXED.
        for (ScreenBlockEntity screen : new ArrayList<>(INDEXED.keySet())) if (screen.getLevel() == level) untrack(screen);
    }

    public static void untrack(ScreenBlockEntity screen) {
        // Also safe for untracked screens: remove returns null, and MEDIA.get(null) finds nothing
        // because null keys are never put into MEDIA.
        UUID previous = INDEXED.remove(screen);
        Set<ScreenBlockEntity> refs = MEDIA.get(previous);
        if (refs != null) {
            refs.remove(screen);
            if (refs.isEmpty()) MEDIA.remove(previous);
        }
    }

    public static boolean canReadImage(ServerPlayer player, UUID image) {
        // The player object must still be the instance the player list holds for that UUID; a
        // stale or disconnected ServerPlayer is refused.
        if (player == null || player.level().getServer().getPlayerList().getPlayer(player.getUUID()) != player) return false;
        if (library(player, image)) return true;
        // Candidates are screens currently showing the image plus any tracked screen whose
        // playlist lists it as upcoming. Both are copied into a new set before being checked.
        Set<ScreenBlockEntity> refs = MEDIA.get(image);
        Set<ScreenBlockEntity> candidates = new HashSet<>(refs == null ? Set.of() : refs);
        for (ScreenBlockEntity entry : INDEXED.keySet()) {
            if (ScreenPlaylistRuntime.upcoming(entry.contentKey(), image)) candidates.add(entry);
        }
        for (ScreenBlockEntity screen : candidates) {
            // Each candidate is checked again: it must be live, in the player's level, and still
            // showing or about to show the image.
            if (screen.isRemoved() || screen.getLevel() != player.level() || (!image.equals(screen.getResolvedImageId()) && !ScreenPlaylistRuntime.upcoming(screen.contentKey(), image))) continue;
            ServerLevel level = (ServerLevel) screen.getLevel();
            BlockPos pos = screen.getBlockPos();
            LevelChunk loaded = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            // Access also requires the chunk to be loaded with this exact block entity, the player
            // to be tracking that chunk, and VIEW permission. One matching screen is enough.
            if (loaded != null && loaded.getBlockEntity(pos) == screen && level.getChunkSource().chunkMap.getPlayers(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4), false).contains(player) && allowed(player, screen, ScreenNetworkService.Permission.VIEW)) return true;
        }
        return false;
    }

    public static void prefetch(MinecraftServer server) {
        // Image ids already queued per player during this call, shared across all screens. Each
        // player therefore gets at most two prefetched ids per call, and never the same id twice.
        Map<ServerPlayer, Set<UUID>> sent = new IdentityHashMap<>();
        for (ScreenBlockEntity screen : new ArrayList<>(INDEXED.keySet())) {
            if (screen.isRemoved() || !(screen.getLevel() instanceof ServerLevel level)) continue;
            BlockPos pos = screen.getBlockPos();
            LevelChunk loaded = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            // When the playlist service is null, every screen is skipped.
            if (loaded == null || loaded.getBlockEntity(pos) != screen || ScreenPlaylistRuntime.service() == null) continue;
            List<UUID> upcoming = ScreenPlaylistRuntime.service().snapshot(screen.contentKey()).upcomingImages();
            if (upcoming.isEmpty()) continue;
            for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4), false)) {
                if (!allowed(player, screen, ScreenNetworkService.Permission.VIEW)) continue;
                Set<UUID> budget = sent.computeIfAbsent(player, ignored -> new HashSet<>());
                List<String> ids = new ArrayList<>();
                for (UUID id : upcoming) {
                    // With upcoming images [A, B, C], the first screen a player sees queues A and
                    // B, and C is skipped. Later screens for the same player then add nothing.
                    if (budget.size() >= 2 || budget.contains(id)) continue;
                    Path path = ServerImageManager.getImageFilePath(server, id);
                    try {
                        // Missing or non-regular files, files over 8 * 1024 * 1024 = 8,388,608
                        // bytes, and size read errors are all skipped without using up budget.
                        if (path == null || !Files.isRegularFile(path) || Files.size(path) > 8 * 1024 * 1024) continue;
                    } catch (IOException ignored) {
                        continue;
                    }
                    budget.add(id);
                    ids.add(id.toString());
                }
                // Sends one packet per screen and player, with the ids joined by commas.
                if (!ids.isEmpty()) PacketRegistries.sendToPlayer(player, new ScreenPrefetchS2CPacket(pos, String.join(",", ids)));
            }
        }
    }

    public static void access(ServerPlayer player, ScreenAccessC2SPacket packet) {
        ScreenBlockEntity screen = ScreenPacketSecurity.nearby(player, packet.pos);
        // The request is dropped without a reply unless ScreenPacketSecurity.nearby returns a
        // screen for the packet position.
        if (screen == null) return;
        ScreenNetworkService.State current = state(screen);
        boolean changed = false;
        if ("GET".equals(packet.action)) {
            // read-only refresh
        } else if (!screen.accessKey().equals(packet.key) || current.revision() != packet.revision) {
            changed = false;
        } else if ("LINK".equals(packet.action)) {
            String id = ScreenRegistryHelper.normalizeScreenId(packet.value);
            // A non-blank value that normalizes to an empty id is rejected. A blank value becomes
            // an empty id, which relink treats as a detach.
            changed = (packet.value.isBlank() || !id.isEmpty()) && relink(player, screen, id);
        } else if ("OVERRIDE".equals(packet.action) && allowed(player, screen, ScreenNetworkService.Permission.MANAGE)
                && ("true".equals(packet.value) || "false".equals(packet.value))) {
            screen.useLocalImage(Boolean.parseBoolean(packet.value));
            changed = true;
        } else if (Set.of("TRUST", "UNTRUST", "TRANSFER").contains(packet.action)) {
            if (allowed(player, screen, ScreenNetworkService.Permission.MANAGE)) {
                // Resolves the value to a UUID, using online players' names as the lookup. If no
                // UUID is found, changed stays false.
                UUID subject = ScreenPlayerInput.resolve(packet.value, name -> {
                    ServerPlayer resolved = player.level().getServer().getPlayerList().getPlayerByName(name);
                    return resolved == null ? null : resolved.getUUID();
                });
                if (subject != null) {
                    // For TRANSFER, playlist access for the key is invalidated before the network
                    // call.
                    if ("TRANSFER".equals(packet.action)) ScreenPlaylistRuntime.invalidateAccess(screen.accessKey());
                    changed = ScreenRegistry.networks().access(packet.key, actor(player), packet.revision, packet.action, subject.toString());
                }
            }
        } else {
            // Any other action, CLAIM included, is decided by the network service, which receives
            // the raw action and value.
            changed = "CLAIM".equals(packet.action)
                    ? ScreenRegistry.networks().claim(packet.key, actor(player))
                    : ScreenRegistry.networks().access(packet.key, actor(player), packet.revision, packet.action, packet.value);
        }
        // Rights are read again after the action, because the action may have changed them.
        boolean manager = allowed(player, screen, ScreenNetworkService.Permission.MANAGE);
        ScreenNetworkService.State view = state(screen);
        if (!manager) {
            // Non-managers get the state with an empty trusted set and a null fifth component, so
            // the name lookup below covers only the owner.
            view = new ScreenNetworkService.State(view.owner(), Set.of(), view.view(), view.control(), null,
                    view.mode(), view.slide(), view.offsetMillis(), view.revision());
        }
        // Names are filled in only for players who are online; offline ids get no entry.
        HashMap<UUID, String> names = new HashMap<>();
        HashSet<UUID> ids = new HashSet<>(view.trusted());
        if (view.owner() != null) ids.add(view.owner());
        for (UUID id : ids) {
            ServerPlayer online = player.level().getServer().getPlayerList().getPlayer(id);
            if (online != null) names.put(id, online.getName().getString());
        }
        // The change flag is true for GET or for a successful change. requestId is echoed back
        // from the packet.
        ScreenAccessSnapshot snapshot = new ScreenAccessSnapshot(screen.accessKey(), view, manager,
                "GET".equals(packet.action) || changed, screen.isLocalImageOverride(), names, packet.requestId);
        // LINK also sends a screen update carrying the packet position, the block entity position,
        // the resolved image, the screen id and the dimensions.
        if ("LINK".equals(packet.action)) PacketRegistries.sendToPlayer(player, new UpdateScreenS2CPacket(packet.pos, screen.getBlockPos(),
                screen.getResolvedImageId(), screen.isMaintainAspectRatio(), screen.getScreenId(), screen.getScreenWidth(), screen.getScreenHeight()));
        PacketRegistries.sendToPlayer(player, new ScreenAccessS2CPacket(packet.pos, snapshot.toJson()));
    }

    public static boolean canMerge(ScreenBlockEntity left, ScreenBlockEntity right) {
        ScreenNetworkService.State a = state(left), b = state(right);
        // Screens can merge only when owner, view, control and trusted sets are all equal; their
        // images and revisions may differ.
        return Objects.equals(a.owner(), b.owner()) && a.view() == b.view() && a.control() == b.control()
                && a.trusted().equals(b.trusted());
    }
}
