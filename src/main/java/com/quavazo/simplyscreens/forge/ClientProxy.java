/*
 * Client-side proxy. Initialize refuses to start without the openui_mc mod, registers the client
 * packet handlers, the image cache, the screen renderer and the item model, then subscribes itself
 * to the Forge event bus so that tick and disconnect run. Each incoming envelope goes to
 * NetworkManager with a context built around the client instance. At the end of each client tick
 * it fires the shared post-tick event and then drives an optional chain of test probes, which
 * hands a stop callback to the test protocol once the live join test passes.
 */
package com.quavazo.simplyscreens.forge;

import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.client.renderers.ScreenBlockEntityRenderer;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;
import com.quavazo.simplyscreens.client.testing.LegacyMediaClientProbe;
import com.quavazo.simplyscreens.client.testing.PersonalSettingsProbe;
import com.quavazo.simplyscreens.client.testing.UiSmokeTest;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.items.ItemRegistries;
import com.quavazo.simplyscreens.network.PacketRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

public final class ClientProxy extends CommonProxy {
    /**
     * Set once the UI smoke test returns true and never reset, so later ticks go straight to the
     * media probe.
     */
    private boolean uiCompleted;

    @Override
    public void receive(com.quavazo.simplyscreens.compat.NetworkManager.Envelope envelope) {
        Minecraft client = Minecraft.func_71410_x();
        // The context is an anonymous class that captures the client looked up for this envelope,
        // and queue passes work to that client instead of running it directly.
        com.quavazo.simplyscreens.compat.NetworkManager.receiveClient(envelope, new com.quavazo.simplyscreens.compat.NetworkManager.PacketContext() {
            @Override
            public net.minecraft.entity.player.EntityPlayer getPlayer() {
                return client.field_71439_g;
            }

            @Override
            public void queue(Runnable runnable) {
                client.func_152344_a(runnable);
            }
        });
    }

    @Override
    public void initialize() {
        // Checked before anything is registered, so a missing dependency stops loading before any
        // handler or renderer exists.
        if (!Loader.isModLoaded("openui_mc"))
            throw new IllegalStateException("Simply Screens clients require OpenUI MC 0.0.15 or newer for Forge 1.12.2");
        com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.startProbe();
        PacketRegistries.registerS2CPackets();
        ClientImageManager.initialize();
        ClientRegistry.bindTileEntitySpecialRenderer(ScreenBlockEntity.class, new ScreenBlockEntityRenderer());
        ModelLoader.setCustomModelResourceLocation(ItemRegistries.SCREEN, 0, new ModelResourceLocation("simply_screens:screen", "inventory"));
        // Registered last, so tick and disconnect only get events after everything above is set
        // up.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override
    public void open(BlockPos pos) {
        Minecraft.func_71410_x().func_147108_a(new ImageLoadScreen(pos));
    }

    @SubscribeEvent
    public void tick(TickEvent.ClientTickEvent event) {
        // Forge fires both START and END phases, so handling only END runs this logic once per
        // tick.
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft minecraft = Minecraft.func_71410_x();
        com.quavazo.simplyscreens.compat.ClientTickEvent.CLIENT_POST.fire(minecraft);
        LegacyMediaClientProbe.validateActiveLifecycle(minecraft);
        // When this system property is set, only the personal settings probe advances, and the
        // live join chain below is skipped after the shared event and lifecycle check.
        if (Boolean.getBoolean("simplyscreens.personalSettingsTest")) {
            PersonalSettingsProbe.tick(minecraft);
            return;
        }
        // The probes need both a player and a world, so nothing advances until both exist.
        if (!com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.isEnabled()
                || minecraft.field_71439_g == null || minecraft.field_71441_e == null)
            return;
        // The stages run in order: the UI smoke test repeats each tick until it returns true, then
        // the media probe repeats until it returns true.
        if (!uiCompleted) {
            if (!UiSmokeTest.tick(minecraft))
                return;
            uiCompleted = true;
        }
        if (!LegacyMediaClientProbe.tick(minecraft))
            return;
        com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.markCompleted();
        // markReported is only called when passed is true, and the pass line is logged and the
        // stop callback handed over only if it also returns true.
        if (com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.passed()
                && com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.markReported()) {
            com.quavazo.simplyscreens.SimplyScreens.LOGGER
                    .info("SIMPLYSCREENS_LIVE_JOIN_TEST_PASS");
            com.quavazo.simplyscreens.testing.LiveJoinTestProtocol.stopClient(minecraft::func_71400_g);
        }
    }

    @SubscribeEvent
    public void disconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Cache and config clearing are queued on the client instead of running inside the
        // disconnect handler itself.
        Minecraft.func_71410_x().func_152344_a(() -> {
            ClientImageManager.clearCache();
            ClientServerConfig.reset();
        });
    }
}
