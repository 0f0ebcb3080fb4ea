/*
 * Carries a playlist command from client to server: a block position and a JSON request of at most
 * PlaylistWire.REQUEST_LIMIT characters. Decoding and encoding share the same field order and cap.
 * handle queues the work, then passes the sending player, the position and the raw JSON to
 * ScreenPlaylistRuntime.handle.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ScreenPlaylistRuntime;
import com.quavazo.simplyscreens.playlist.PlaylistWire;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server playlist command, as JSON.
 */
public final class ScreenPlaylistC2SPacket implements CustomPacketPayload {
    public static final Type<ScreenPlaylistC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "screen_playlist_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenPlaylistC2SPacket> CODEC =
            StreamCodec.ofMember(ScreenPlaylistC2SPacket::write, ScreenPlaylistC2SPacket::new);

    public final BlockPos pos;
    public final String  json;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScreenPlaylistC2SPacket(final BlockPos pos, final String json) {
        this.pos = pos;
        this.json = json;
    }

    public ScreenPlaylistC2SPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // The request cap is much smaller than the response cap, so a longer string fails here,
        // before any JSON parsing.
        this.json = buf.readUtf(PlaylistWire.REQUEST_LIMIT);
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(json, PlaylistWire.REQUEST_LIMIT);
    }

    public static void handle(final ScreenPlaylistC2SPacket packet, final NetworkManager.PacketContext ctx) {
        // The cast assumes this payload is handled on the server side, where the context player is
        // the sending ServerPlayer.
        ctx.queue(() -> ScreenPlaylistRuntime.handle(
                (ServerPlayer) ctx.getPlayer(), packet.pos, packet.json));
    }
}
