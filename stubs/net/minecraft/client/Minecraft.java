// Stand-in for Minecraft (not served by any registry): the client, with the level and player it plays as. The host
// connects it to a server player; that player's chunks and block updates then feed this client's level. It also ticks
// it and draws frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import dev.architectury.event.events.client.ClientTickEvent;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public File gameDirectory = new File(".");
    public final Options options = new Options();
    /** The screen slot, in GUI pixels of an 854 x 480 window at GUI scale 2. */
    public final Gui gui = new Gui(new Font(), 427, 240);
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window(options.guiScale());
    private ServerPlayer connection;
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    /** Host: this client joins the server as a new player. */
    public ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer joined = new ServerPlayer(server.overworld(), name);
        connect(joined);
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    /** Host: this client plays as the given server player from now on. */
    public void connect(ServerPlayer serverPlayer) {
        disconnect();
        connection = serverPlayer;
        setLevel(new ClientLevel());
        player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getName().getString());
        Vec3 at = serverPlayer.position();
        player.setPos(at.x(), at.y(), at.z());
        serverPlayer.setClient(this);
    }

    /** Host: the server player this client plays as, or null. */
    public ServerPlayer connection() {
        return connection;
    }

    /** Host: the client plays in this level from now on (joining, another dimension). */
    public void setLevel(ClientLevel level) {
        this.level = level;
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(this, level);
    }

    public void disconnect() {
        ServerPlayer left = connection;
        connection = null;
        level = null;
        player = null;
        if (left == null) return;
        left.setClient(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(left, this);
    }

    /** Host: one client tick. */
    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /** Host: one frame seen from the player; the renderers draw the block entities they want drawn. */
    @SuppressWarnings("unchecked")
    public MultiBufferSource.BufferSource renderFrame() {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (LevelChunk chunk : level.loadedChunks().values()) {
            for (BlockEntity entity : chunk.getBlockEntities().values()) {
                BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) BlockEntityRendererRegistry.RENDERERS.get(entity.getType());
                if (renderer == null || !renderer.shouldRender(entity, player.position())) continue;
                buffers.block = entity.getBlockPos();
                renderer.render(entity, 0, buffers, player.position());
            }
        }
        return buffers;
    }

    /** Closes the open screen and leaves the server. */
    public void stop() {
        gui.setScreen(null);
        disconnect();
    }
}
