/*
 * Wires the mod into the game. initCommon loads the config, registers blocks, items, block
 * entities, creative tabs and client-to-server packets, then hooks lifecycle, tick and player
 * events. Per-world state starts when the server has started: initializeScreens loads the screen
 * networks first and then the slideshow runtime. Each server tick advances slideshows and then
 * flushes queued screen events. On stopping, the runtime shuts down before the networks are
 * written to disk.
 */
package com.quavazo.simplyscreens;

import com.quavazo.simplyscreens.api.ScreenEvents;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.blocks.entities.BlockEntityRegistries;
import com.quavazo.simplyscreens.creative_tabs.CreativeTabRegistries;
import com.quavazo.simplyscreens.helpers.ScreenAccessService;
import com.quavazo.simplyscreens.helpers.ScreenPlaylistRuntime;
import com.quavazo.simplyscreens.helpers.ServerImageManager;
import com.quavazo.simplyscreens.items.ItemRegistries;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.ServerConfigSyncS2CPacket;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimplyScreens {
    public static final Logger LOGGER = LoggerFactory.getLogger("simply_screens");

    private SimplyScreens() {
    }

    public static void initCommon() {
        // Loaded first because the join handler sends Config's static fields to each player as
        // they connect.
        Config.load(Platform.getConfigFolder());
        BlockRegistries.BLOCKS.register();
        ItemRegistries.ITEMS.register();
        BlockEntityRegistries.BLOCK_ENTITIES.register();
        CreativeTabRegistries.CREATIVE_TABS.register();
        PacketRegistries.registerC2SPackets();

        LifecycleEvent.SERVER_STARTED.register(server -> initializeScreens(server.getWorldPath(LevelResource.ROOT)));
        TickEvent.SERVER_POST.register(server -> {
            ScreenPlaylistRuntime.tick(server);
            // Listener failures that the flush reports are handed to this handler, which logs
            // them.
            ScreenEvents.flush(failure -> LOGGER.error("Screen event listener failed", failure));
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            ScreenPlaylistRuntime.shutdown();
            ScreenRegistry.save();
        });
        PlayerEvent.PLAYER_JOIN.register(player -> PacketRegistries.sendToPlayer(player,
                new ServerConfigSyncS2CPacket(Config.DISABLE_UPLOAD, Config.DISABLE_URL_DOWNLOAD, Config.MAX_UPLOAD_SIZE)));
        PlayerEvent.PLAYER_QUIT.register(player -> ServerImageManager.cancelUploads(player.getUUID()));
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(ScreenAccessService::clearLevel);
    }

    /** Loads the screen networks and the slideshows saved in the world folder. */
    public static void initializeScreens(Path worldRoot) {
        // Until this runs ScreenRegistry.networks() is null, a case that ScreenBlockEntity checks
        // before it touches the registry.
        ScreenRegistry.load(worldRoot);
        ScreenPlaylistRuntime.init(worldRoot);
    }
}
