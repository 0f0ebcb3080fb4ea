package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.ScreenAccessSnapshot;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.ClientServerConfig;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.playlist.PlaylistWire;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client side of the server's packets. */
public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    /** Reads the access answer for the screen at pos; the screen GUI will show it. */
    public static void handleScreenAccess(BlockPos pos, String json) {
        ScreenAccessSnapshot.parse(json);
    }

    /** Reads the playlist answer for the screen at pos; the screen GUI will show it. */
    public static void handleScreenPlaylist(BlockPos pos, String json) {
        PlaylistWire.View.parse(json);
    }

    /** Reads the ids of the images the screen at pos shows next; the client image cache fetches them. */
    public static void handleScreenPrefetch(BlockPos pos, String json) {
        Arrays.stream(json.split(",")).map(UUID::fromString).forEach(ClientImageManager::getTextureLocation);
    }

    public static void handleImageList(String json) {
        // the screen GUI shows the list
    }

    public static void handleImageChunk(ImageChunkS2CPacket packet) {
        ClientImageManager.accept(packet.image, packet.index, packet.count, packet.bytes, packet.extension);
    }

    public static void handleUpdateScreen(UpdateScreenS2CPacket packet) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        for (BlockPos pos : new BlockPos[]{packet.pos, packet.anchorPos}) {
            if (client.level.getBlockEntity(pos) instanceof ScreenBlockEntity screen)
                screen.updateFromServer(packet.anchorPos, packet.image, packet.aspect, packet.screenId, packet.width, packet.height);
        }
    }

    public static void handleServerConfig(boolean disableUpload, boolean disableUrlDownload, int maxUploadSize) {
        ClientServerConfig.disableUpload = disableUpload;
        ClientServerConfig.disableUrlDownload = disableUrlDownload;
        ClientServerConfig.maxUploadSize = maxUploadSize;
    }
}
