// Stand-in for Minecraft (not served by any registry): the client, with the level and player it plays as. The host
// connects it to a server player; that player's chunks and block updates then feed this client's level.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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
        level = new ClientLevel();
        player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getName().getString());
        serverPlayer.setClient(this);
    }

    /** Host: the server player this client plays as, or null. */
    public ServerPlayer connection() {
        return connection;
    }

    public void disconnect() {
        if (connection != null) connection.setClient(null);
        connection = null;
        level = null;
        player = null;
    }

    /** Closes the open screen and leaves the server. */
    public void stop() {
        gui.setScreen(null);
        disconnect();
    }
}
