// Stand-in for Minecraft (not served by any registry): the client, with the level and player it plays as. The host
// connects it to a server player; that player's chunks and block updates then feed this client's level.
package net.minecraft.client;

import java.io.File;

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
    private ServerPlayer connection;
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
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
}
