/*
 * Client entry point that registers the render pipelines, the screen block entity renderer, the
 * S2C packets, the image manager and a per-tick test hook. It also ties renderer and image caches
 * to the current connection and level. The static currentClientLevel is shared by two listeners:
 * disconnect clears it along with the caches, and a level change clears renderer state for the
 * previous level before recording the new one. Each tick either drives the personal settings
 * probe, or, when the live-join test is enabled and a player and level exist, advances the UI
 * smoke test until it reports completion.
 */
package com.quavazo.simplyscreens.fabric.client;

import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.blocks.entities.BlockEntityRegistries;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.client.mixin.RenderPipelinesAccessor;
import com.quavazo.simplyscreens.client.renderers.ScreenBlockEntityRenderer;
import com.quavazo.simplyscreens.client.renderers.ScreenColorRestore;
import com.quavazo.simplyscreens.client.renderers.ScreenRenderTypes;
import com.quavazo.simplyscreens.client.testing.PersonalSettingsProbe;
import com.quavazo.simplyscreens.client.testing.UiSmokeTest;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.testing.LiveJoinTestProtocol;

import dev.architectury.event.events.client.ClientTickEvent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientSetup implements ClientModInitializer {
    /**
     * Last level seen by AFTER_CLIENT_LEVEL_CHANGE. It is null before the first level and after a
     * disconnect, so the next level change has nothing to clear.
     */
    private static ClientLevel currentClientLevel;

    @Override
    @SuppressWarnings("removal")
    public void onInitializeClient() {
        RenderPipelinesAccessor.simplyscreens$register(ScreenColorRestore.PIPELINE);
        RenderPipelinesAccessor.simplyscreens$register(ScreenRenderTypes.SCREEN_PIPELINE);
        LiveJoinTestProtocol.startProbe();
        ClientTickEvent.CLIENT_POST.register(ClientSetup::onClientTick);

        ClientImageManager.initialize();

        BlockEntityRendererRegistry.register(
                BlockEntityRegistries.SCREEN.get(),
                ScreenBlockEntityRenderer::new
        );
        PacketRegistries.registerS2CPackets();

        // On leaving a server, cached images, renderer caches and the config received from the
        // server are all dropped, so nothing carries into the next connection. Nulling the level
        // means a later level change does not clear a stale level.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            ClientImageManager.clearCache();
            ScreenBlockEntityRenderer.clearCaches();
            ClientServerConfig.reset();
            currentClientLevel = null;
        });
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((minecraft, level) -> {
            // Only a switch to a different level clears the old one. A repeat event with the same
            // level, or the first level after startup or a disconnect, leaves the caches
            // untouched.
            if (currentClientLevel != null && currentClientLevel != level) {
                ScreenBlockEntityRenderer.clearLevel(currentClientLevel);
            }
            currentClientLevel = level;
        });
    }

    private static void onClientTick(Minecraft minecraft) {
        // When the system property simplyscreens.personalSettingsTest is true, the personal
        // settings probe runs instead of the live-join test on every tick.
        if (Boolean.getBoolean("simplyscreens.personalSettingsTest")) {
            PersonalSettingsProbe.tick(minecraft);
            return;
        }
        if (!LiveJoinTestProtocol.isEnabled()) {
            return;
        }
        // The smoke test only advances while the client is in a world, and it runs only when the
        // live-join protocol is enabled.
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        if (UiSmokeTest.tick(minecraft)) {
            LiveJoinTestProtocol.markCompleted();
            // The pass marker is logged and the client stopped only when the protocol reports a
            // pass and markReported returns true. A failed run is marked completed, but it is not
            // logged or stopped here.
            if (LiveJoinTestProtocol.passed() && LiveJoinTestProtocol.markReported()) {
                SimplyScreens.LOGGER.info("SIMPLYSCREENS_LIVE_JOIN_TEST_PASS");
                LiveJoinTestProtocol.stopClient(minecraft::stop);
            }
        }
    }
}
