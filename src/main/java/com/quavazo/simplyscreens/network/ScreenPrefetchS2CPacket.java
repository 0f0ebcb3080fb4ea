/*
 * Sends a prefetch hint for one screen from server to client: a block position plus an ids string.
 * The string is capped at 128 characters on both write and read. handle hands both values to
 * ClientPacketHandler.handleScreenPrefetch on the game thread.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server-to-client prefetch hint for one screen. */
public final class ScreenPrefetchS2CPacket implements CustomPacketPayload {
    public static final Type<ScreenPrefetchS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "screen_prefetch_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenPrefetchS2CPacket> CODEC =
            StreamCodec.ofMember(ScreenPrefetchS2CPacket::write, ScreenPrefetchS2CPacket::new);

    public final BlockPos pos;
    public final String ids;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public ScreenPrefetchS2CPacket(final BlockPos pos, final String ids) {
        this.pos = pos;
        this.ids = ids;
    }

    public ScreenPrefetchS2CPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // The 128 limit appears both here and in write. If the two ever differ, a string that
        // write accepts can fail to decode.
        this.ids = buf.readUtf(128);
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(ids, 128);
    }

    public static void handle(final ScreenPrefetchS2CPacket packet, final NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleScreenPrefetch(packet.pos, packet.ids));
    }
}
