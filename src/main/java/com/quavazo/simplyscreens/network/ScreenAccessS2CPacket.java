/*
 * Carries one screen's access state from server to client as a block position plus a JSON string.
 * CODEC pairs write with the buffer constructor, so both must handle the position first and the
 * string second, with the same length cap. handle defers the client-side update to the game thread
 * through the context queue.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.ScreenAccessSnapshot;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client access state of one screen, as JSON.
 */
public final class ScreenAccessS2CPacket implements CustomPacketPayload {
    public static final Type<ScreenAccessS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "screen_access_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenAccessS2CPacket> CODEC =
            StreamCodec.ofMember(ScreenAccessS2CPacket::write, ScreenAccessS2CPacket::new);

    public final BlockPos pos;
    public final String  json;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScreenAccessS2CPacket(final BlockPos pos, final String json) {
        this.pos  = pos;
        this.json = json;
    }

    public ScreenAccessS2CPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // readUtf rejects a string longer than MAX_JSON, the same cap write uses, so an oversized
        // payload fails at decode time and never reaches the client handler.
        this.json = buf.readUtf(ScreenAccessSnapshot.MAX_JSON);
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(json, ScreenAccessSnapshot.MAX_JSON);
    }

    public static void handle(final ScreenAccessS2CPacket packet, final NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleScreenAccess(packet.pos, packet.json));
    }
}
