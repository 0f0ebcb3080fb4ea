package com.quavazo.simplyscreens.fabric;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.Config;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.StandInGame;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.creative_tabs.CreativeTabRegistries;
import com.quavazo.simplyscreens.helpers.ScreenPlaylistRuntime;
import com.quavazo.simplyscreens.items.ItemRegistries;
import com.quavazo.simplyscreens.playlist.ScreenPlaylistService;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimplyScreensFabricTest {
    @TempDir Path world;

    @Test
    void startsThroughItsEntrypointsTicksAndSavesOnStop() {
        MinecraftServer server = StandInGame.start(world);
        ModMetadata mod = FabricLoader.getInstance().getModContainer("simply_screens").orElseThrow().getMetadata();
        assertEquals("Simply Screens", mod.getName());
        // The item registered as SCREEN must place the very block registered as SCREEN.
        assertSame(BlockRegistries.SCREEN.get(), ((BlockItem) ItemRegistries.SCREEN.get()).getBlock());
        assertEquals("Screen", Component.translatable(ItemRegistries.SCREEN.get().getDescriptionId()).getString());
        assertEquals("Simply Screens", CreativeTabRegistries.CREATIVE_TAB.get().getDisplayName().getString());
        assertSame(ItemRegistries.SCREEN.get(), CreativeTabRegistries.CREATIVE_TAB.get().getIconItem().getItem());
        // The tab lists exactly one item, the screen.
        assertEquals(List.of(ItemRegistries.SCREEN.get()), CreativeTabRegistries.CREATIVE_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertNotNull(ScreenPlaylistRuntime.service());
        // A placed screen gives the ticks and the save something to work on.
        StandInGame.place(server.join("Alex"), new BlockPos(0, 64, 3), Direction.SOUTH);
        for (int i = 0; i < 5; i++) server.tickServer();
        server.stop();
        // Stopping the server clears the runtime, so nothing of this world outlives it.
        assertNull(ScreenPlaylistRuntime.service());
        // Each file must exist in the temp world folder; the file name is the failure message.
        for (String file : List.of("level.json", ScreenRegistry.FILE_NAME, ScreenPlaylistService.FILE_NAME))
            assertTrue(Files.isRegularFile(world.resolve(file)), file);
    }

    @Test
    void joiningPlayersGetTheServerConfigUntilTheyLeave() throws Exception {
        MinecraftServer server = StandInGame.start(world);
        Path settings = Platform.getConfigFolder().resolve("simply_screens.properties");
        try {
            // Only two keys are set; disableUrlDownload is left out to show that a missing key
            // keeps its default.
            Files.writeString(settings, "disableUpload=true\nmaxUploadSize=1024\n");
            Config.load(Platform.getConfigFolder());
            Minecraft.getInstance().join(server, "Cleo");
            assertTrue(ClientServerConfig.disableUpload);
            assertFalse(ClientServerConfig.disableUrlDownload);
            assertEquals(1024, ClientServerConfig.maxUploadSize);
            // Leaving the server drops the received values back to the defaults.
            Minecraft.getInstance().disconnect();
            assertFalse(ClientServerConfig.disableUpload);
            assertEquals(Config.DEFAULT_MAX_UPLOAD_SIZE, ClientServerConfig.maxUploadSize);
            // The unparsable number falls back to the default, and the now absent disableUpload
            // reads false.
            Files.writeString(settings, "maxUploadSize=lots\n");
            Config.load(Platform.getConfigFolder());
            assertFalse(Config.DISABLE_UPLOAD);
            assertEquals(Config.DEFAULT_MAX_UPLOAD_SIZE, Config.MAX_UPLOAD_SIZE);
        } finally {
            // Runs even on failure: the file is removed and both config copies are reloaded, so
            // later tests start from defaults.
            server.stop();
            Files.deleteIfExists(settings);
            Config.load(Platform.getConfigFolder());
            ClientServerConfig.reset();
        }
    }
}
