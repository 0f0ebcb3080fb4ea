package com.quavazo.simplyscreens.network;

import com.google.gson.Gson;
import com.quavazo.simplyscreens.ScreenAccessSnapshot;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.playlist.PlaylistWire;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client side of the server's packets. */
public final class ClientPacketHandler {
    private static final Gson GSON = new Gson();

    private ClientPacketHandler() {
    }

    /** The open screen GUI, if it is the one of the screen at pos (any one for null). */
    private static ImageLoadScreen open(BlockPos pos) {
        return Minecraft.getInstance().gui.screen() instanceof ImageLoadScreen screen && (pos == null || screen.pos().equals(pos)) ? screen : null;
    }

    /** Shows the access answer in the open GUI of the screen at pos. */
    public static void handleScreenAccess(BlockPos pos, String json) {
        ScreenAccessSnapshot snapshot = ScreenAccessSnapshot.parse(json);
        ImageLoadScreen screen = open(pos);
        if (screen != null) screen.showAccess(snapshot);
    }

    /** Shows the playlist answer in the open GUI of the screen at pos. */
    public static void handleScreenPlaylist(BlockPos pos, String json) {
        PlaylistWire.View view = PlaylistWire.View.parse(json);
        ImageLoadScreen screen = open(pos);
        if (screen != null) screen.showPlaylists(view);
    }

    /** Shows the player's image library (a JSON array of {id, name, extension, owner}) in the open screen GUI. */
    public static void handleImageList(String json) {
        List<ImageLoadScreen.Image> images = List.of(GSON.fromJson(json, ImageLoadScreen.Image[].class));
        // The list carries no position, so any open screen GUI takes it.
        ImageLoadScreen screen = open(null);
        if (screen != null) screen.showImages(images);
    }

    /** Reads the ids of the images the screen at pos shows next; the client image cache fetches them. */
    public static void handleScreenPrefetch(BlockPos pos, String ids) {
        // ids holds comma-separated UUIDs. The returned texture locations are discarded; only the
        // lookup's side effect counts.
        Arrays.stream(ids.split(",")).map(UUID::fromString).forEach(ClientImageManager::getTextureLocation);
    }

    public static void handleImageChunk(ImageChunkS2CPacket packet) {
        ClientImageManager.accept(packet.image, packet.index, packet.count, packet.bytes, packet.extension);
    }

    public static void handleUpdateScreen(UpdateScreenS2CPacket packet) {
        Minecraft client = Minecraft.getInstance();
        // With no world loaded there is nothing to update.
        if (client.level == null) return;
        // Both the changed block and its anchor take the update. A position with no loaded screen
        // entity is skipped.
        for (BlockPos pos : new BlockPos[]{packet.pos, packet.anchorPos}) {
            if (client.level.getBlockEntity(pos) instanceof ScreenBlockEntity screen)
                screen.updateFromServer(packet.anchorPos, packet.image, packet.aspect, packet.screenId, packet.width, packet.height);
        }
    }

    public static void handleServerConfig(boolean disableUpload, boolean disableUrlDownload, int maxUploadSize) {
        // Stored as sent, with no check.
        ClientServerConfig.disableUpload = disableUpload;
        ClientServerConfig.disableUrlDownload = disableUrlDownload;
        ClientServerConfig.maxUploadSize = maxUploadSize;
    }
}
