/*
 * Carries a screen access request from client to server: block position, key, revision, action,
 * value and request id. CODEC pairs write with the buffer constructor, so a packet is encoded and
 * decoded field by field in one fixed order. On receipt, handle defers the work through the packet
 * context and then hands the sending player and the packet to ScreenAccessService.access.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ScreenAccessService;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-to-server screen access request carrying an action and its value.
 */
public final class ScreenAccessC2SPacket implements CustomPacketPayload {
    public static final Type<ScreenAccessC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "screen_access_c2s"));
    /**
     * Encoder and decoder must stay in step: reordering a field or changing a length limit on only
     * one side makes every later field read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenAccessC2SPacket> CODEC =
            StreamCodec.ofMember(ScreenAccessC2SPacket::write, ScreenAccessC2SPacket::new);

    public final BlockPos pos;
    public final String  key;
    public final long revision;
    public final String action;
    public final String value;
    public final long requestId;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ScreenAccessC2SPacket(final BlockPos pos, final String key, final long revision,
                                 final String action, final String value) {
        // Requests built without an id carry requestId 0.
        this(pos, key, revision, action, value, 0);
    }

    public ScreenAccessC2SPacket(final BlockPos pos, final String key, final long revision,
                                 final String action, final String value, final long requestId) {
        this.pos = pos;
        this.key = key;
        this.revision = revision;
        this.action = action;
        this.value = value;
        this.requestId = requestId;
    }

    public ScreenAccessC2SPacket(final RegistryFriendlyByteBuf buf) {
        this.pos      = buf.readBlockPos();
        // readUtf(128) throws on a string longer than 128 characters instead of truncating it,
        // matching the limit used in write.
        this.key      = buf.readUtf(128);
        this.revision = buf.readLong();
        this.action   = buf.readUtf(128);
        this.value    = buf.readUtf(128);
        this.requestId = buf.readLong();
    }

    /**
     * Write order mirrors the buffer constructor exactly; writeUtf also fails on strings over 128
     * characters.
     */
    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(key, 128);
        buf.writeLong(revision);
        buf.writeUtf(action, 128);
        buf.writeUtf(value, 128);
        buf.writeLong(requestId);
    }

    public static void handle(final ScreenAccessC2SPacket packet, final NetworkManager.PacketContext ctx) {
        // The access call is queued through the context rather than run inside this method, and
        // the sender is cast to ServerPlayer because the payload is handled server-side.
        ctx.queue(() -> ScreenAccessService.access((ServerPlayer) ctx.getPlayer(), packet));
    }
}
