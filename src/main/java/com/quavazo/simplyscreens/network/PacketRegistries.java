/*
 * Wires the mod's payloads into Architectury networking and offers two thin send helpers.
 * registerC2SPackets binds eight client-to-server types to their server handlers.
 * registerS2CPackets binds seven server-to-client types to their client handlers. The
 * dedicated-server branch declares those same seven types with their codecs only, so the server
 * can encode what it sends without having receivers for them.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketRegistries {
    private PacketRegistries() {
    }

    /** Common: the server's receivers; a dedicated server also declares what it sends, since only clients receive it. */
    public static void registerC2SPackets() {
        // Each registration pairs a payload's TYPE, its CODEC and its static handle method. Adding
        // a client-to-server payload means adding one such line here.
        NetworkManager.registerReceiver(NetworkManager.c2s(), ScreenAccessC2SPacket.TYPE, ScreenAccessC2SPacket.CODEC, ScreenAccessC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), ScreenPlaylistC2SPacket.TYPE, ScreenPlaylistC2SPacket.CODEC, ScreenPlaylistC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), UploadImageChunkC2SPacket.TYPE, UploadImageChunkC2SPacket.CODEC, UploadImageChunkC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), FetchImageUrlC2SPacket.TYPE, FetchImageUrlC2SPacket.CODEC, FetchImageUrlC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), RequestImageListC2SPacket.TYPE, RequestImageListC2SPacket.CODEC, RequestImageListC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), SelectImageC2SPacket.TYPE, SelectImageC2SPacket.CODEC, SelectImageC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), DeleteImageC2SPacket.TYPE, DeleteImageC2SPacket.CODEC, DeleteImageC2SPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.c2s(), RequestImageC2SPacket.TYPE, RequestImageC2SPacket.CODEC, RequestImageC2SPacket::handle);
        // The seven types declared in this branch must stay in step with the seven receivers in
        // registerS2CPackets. A type listed there but missing here would be one the client can
        // read but a dedicated server cannot encode.
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(ScreenAccessS2CPacket.TYPE, ScreenAccessS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(ScreenPlaylistS2CPacket.TYPE, ScreenPlaylistS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(ScreenPrefetchS2CPacket.TYPE, ScreenPrefetchS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(UpdateScreenS2CPacket.TYPE, UpdateScreenS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(ServerConfigSyncS2CPacket.TYPE, ServerConfigSyncS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(ImageListS2CPacket.TYPE, ImageListS2CPacket.CODEC);
            NetworkManager.registerS2CPayloadType(ImageChunkS2CPacket.TYPE, ImageChunkS2CPacket.CODEC);
        }
    }

    /** Client: the receivers of what the server sends. */
    public static void registerS2CPackets() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), ScreenAccessS2CPacket.TYPE, ScreenAccessS2CPacket.CODEC, ScreenAccessS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), ScreenPlaylistS2CPacket.TYPE, ScreenPlaylistS2CPacket.CODEC, ScreenPlaylistS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), ScreenPrefetchS2CPacket.TYPE, ScreenPrefetchS2CPacket.CODEC, ScreenPrefetchS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), UpdateScreenS2CPacket.TYPE, UpdateScreenS2CPacket.CODEC, UpdateScreenS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), ServerConfigSyncS2CPacket.TYPE, ServerConfigSyncS2CPacket.CODEC, ServerConfigSyncS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), ImageListS2CPacket.TYPE, ImageListS2CPacket.CODEC, ImageListS2CPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.s2c(), ImageChunkS2CPacket.TYPE, ImageChunkS2CPacket.CODEC, ImageChunkS2CPacket::handle);
    }

    /**
     * Both helpers only forward to Architectury. The payload's type must already be registered for
     * the direction it travels.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkManager.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkManager.sendToServer(payload);
    }
}
