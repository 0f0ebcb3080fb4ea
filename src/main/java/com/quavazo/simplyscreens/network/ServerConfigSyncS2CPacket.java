/*
 * Sends two flags and an integer size limit from server to client. On the client thread the three
 * values go unchanged to ClientPacketHandler.handleServerConfig.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client upload settings, sent when a player joins.
 */
public final class ServerConfigSyncS2CPacket implements CustomPacketPayload {
    public static final Type<ServerConfigSyncS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "server_config_sync_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigSyncS2CPacket> CODEC =
            StreamCodec.ofMember(ServerConfigSyncS2CPacket::write, ServerConfigSyncS2CPacket::new);

    public final boolean disableUpload;
    public final boolean disableUrlDownload;
    public final int maxUploadSize;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ServerConfigSyncS2CPacket(final boolean disableUpload, final boolean disableUrlDownload, final int maxUploadSize) {
        this.disableUpload = disableUpload;
        this.disableUrlDownload = disableUrlDownload;
        this.maxUploadSize = maxUploadSize;
    }

    /**
     * Fields are read in the order write puts them. Swapping the two booleans here would silently
     * swap the two settings, since each is a single byte.
     */
    public ServerConfigSyncS2CPacket(final RegistryFriendlyByteBuf buf) {
        this.disableUpload = buf.readBoolean();
        this.disableUrlDownload = buf.readBoolean();
        // readInt and writeInt use a fixed four bytes rather than a VarInt. The payload is
        // therefore always 6 bytes, two boolean bytes plus the int, and a negative size travels
        // unchanged.
        this.maxUploadSize = buf.readInt();
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(disableUpload);
        buf.writeBoolean(disableUrlDownload);
        buf.writeInt(maxUploadSize);
    }

    public static void handle(final ServerConfigSyncS2CPacket packet, final NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleServerConfig(packet.disableUpload, packet.disableUrlDownload, packet.maxUploadSize));
    }
}
