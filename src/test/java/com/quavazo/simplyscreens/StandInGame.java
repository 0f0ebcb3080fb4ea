/*
 * Test helpers that launch the game at most once and start a fresh server on a given world
 * directory for each call to start. Other helpers place a screen block as a player and fail the
 * test if placement fails. They also read the server-to-client payloads recorded in
 * NetworkManager.DELIVERED, send packets from the client while spacing out playlist requests, and
 * write an image file plus its metadata into the server's image folder.
 */
package com.quavazo.simplyscreens;

import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.ScreenPlaylistC2SPacket;

import dev.architectury.networking.NetworkManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.storage.LevelResource;

/** The stand-in host for tests: the game launched once per test class as a client, with OpenUI MC installed. */
public final class StandInGame {
    /**
     * Static and read only inside the synchronized start, so the game launches once while this
     * class stays loaded, however many test classes call start.
     */
    private static boolean launched;
    /**
     * Counts only ScreenPlaylistC2SPacket sends, across all tests in the process.
     */
    private static int playlistRequests;

    private StandInGame() {
    }

    public static synchronized MinecraftServer start(Path world) {
        if (!launched) {
            launched = true;
            try {
                Main.launch(Files.createTempDirectory("simply-screens-game"), "0.0.15");
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        // Each call builds a new server on the given world, so callers stop it themselves at the
        // end of a test.
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    public static ScreenBlockEntity place(ServerPlayer player, BlockPos pos, Direction looking) {
        // Anything other than SUCCESS becomes an AssertionError, so tests fail at the placement
        // rather than later on a missing block entity.
        if (player.placeBlock("simply_screens:screen", pos, looking) != InteractionResult.SUCCESS) throw new AssertionError("not placed at " + pos);
        return (ScreenBlockEntity) player.level().getBlockEntity(pos);
    }

    public static <T> List<T> received(ServerPlayer player, Class<T> type) {
        // Matches the player by identity and keeps only payloads of the requested type, in the
        // order they were delivered.
        return NetworkManager.DELIVERED.stream()
                .filter(d -> d.side() == NetworkManager.Side.S2C && d.player() == player && type.isInstance(d.payload()))
                .map(d -> type.cast(d.payload())).toList();
    }

    public static <T> T last(ServerPlayer player, Class<T> type) {
        List<T> all = received(player, type);
        // Returns null when the player received nothing of that type.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Sends as this process's client; after every 12 playlist requests it waits for the next second, as the server allows 12. */
    public static void send(CustomPacketPayload payload) {
        PacketRegistries.sendToServer(payload);
        // On the 12th, 24th, and every later multiple of 12, it spins until the whole second
        // derived from System.nanoTime changes. For example, a 12th request sent during second 5
        // returns only once second 6 begins.
        if (payload instanceof ScreenPlaylistC2SPacket && ++playlistRequests % 12 == 0) {
            long second = System.nanoTime() / 1_000_000_000L;
            while (System.nanoTime() / 1_000_000_000L == second) Thread.onSpinWait();
        }
    }

    /** Stores an image for owner the way the server keeps its library: metadata beside the file. */
    public static UUID image(MinecraftServer server, UUID owner) {
        UUID id = UUID.randomUUID();
        // Images live under the world root, in the simply_screens/images folder.
        Path folder = server.getWorldPath(LevelResource.ROOT).resolve("simply_screens/images");
        try {
            Files.createDirectories(folder);
            // The metadata names the owner, a display name and the file extension, which the image
            // file on the next line uses.
            Files.writeString(folder.resolve(id + ".json"), "{\"ownerUUID\":\"" + owner + "\",\"name\":\"picture\",\"extension\":\"png\"}");
            // Writes only four bytes, not a full picture. The renderer test relies on this file
            // failing to decode.
            Files.write(folder.resolve(id + ".png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return id;
    }
}
