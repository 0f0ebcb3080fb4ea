/*
 * Sends playlist state for one display from server to client as a position and a JSON view string
 * of up to PlaylistWire.RESPONSE_LIMIT characters. write and the buffer constructor mirror each
 * other in order and limit. handle queues delivery to ClientPacketHandler.handleScreenPlaylist on
 * the game thread.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.playlist.PlaylistWire;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client playlist state for one display, as JSON.
 */
public final class ScreenPlaylistS2CPacket implements CustomPacketPayload {
    public static final Type<ScreenPlaylistS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "screen_playlist_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenPlaylistS2CPacket> CODEC =
            StreamCodec.ofMember(ScreenPlaylistS2CPacket::write, ScreenPlaylistS2CPacket::new);

    public final BlockPos pos;
    public final String  json;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScreenPlaylistS2CPacket(final BlockPos pos, final String json) {
        this.pos = pos;
        this.json = json;
    }

    public ScreenPlaylistS2CPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // RESPONSE_LIMIT is also the length checked by PlaylistWire.View.parse, so any string that
        // decodes here passes that size check.
        this.json = buf.readUtf(PlaylistWire.RESPONSE_LIMIT);
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(json, PlaylistWire.RESPONSE_LIMIT);
    }

    public static void handle(final ScreenPlaylistS2CPacket packet, final NetworkManager.PacketContext ctx) {
        // The fields are final, so the queued lambda sees exactly the decoded values when it runs
        // later.
        ctx.queue(() -> ClientPacketHandler.handleScreenPlaylist(packet.pos, packet.json));
    }
}
