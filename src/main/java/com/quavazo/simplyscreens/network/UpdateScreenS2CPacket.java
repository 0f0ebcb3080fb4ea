/*
 * Sends a client the state of one screen display: the block position, a second position held as
 * anchorPos, an optional image, an aspect flag, a screen id, and a width and height.
 * ClientPacketHandler.handleUpdateScreen receives the whole packet on the client thread.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client state of the display a screen block belongs to.
 */
public final class UpdateScreenS2CPacket implements CustomPacketPayload {
    public static final Type<UpdateScreenS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "update_screen_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateScreenS2CPacket> CODEC =
            StreamCodec.ofMember(UpdateScreenS2CPacket::write, UpdateScreenS2CPacket::new);

    public final BlockPos pos;
    public final BlockPos anchorPos;
    public final UUID image;
    public final boolean aspect;
    public final String screenId;
    public final int width;
    public final int height;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public UpdateScreenS2CPacket(final BlockPos pos, final BlockPos anchorPos, final UUID image, final boolean aspect,
                                 final String screenId, final int width, final int height) {
        this.pos = pos;
        this.anchorPos = anchorPos;
        this.image = image;
        this.aspect = aspect;
        this.screenId = screenId;
        this.width = width;
        this.height = height;
    }

    /**
     * Read order must match write field for field. Both block positions are 8-byte longs, so
     * reading them in the wrong order would swap pos and anchorPos without any error.
     */
    public UpdateScreenS2CPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.anchorPos = buf.readBlockPos();
        // Only image is optional, behind a presence flag. screenId has no flag, so it must be
        // non-null on the sender and may hold at most 128 characters.
        this.image = buf.readBoolean() ? buf.readUUID() : null;
        this.aspect = buf.readBoolean();
        this.screenId = buf.readUtf(128);
        // Width and height are VarInts. A value up to 127 takes one byte and 200 takes two, but
        // any negative value takes five.
        this.width = buf.readVarInt();
        this.height = buf.readVarInt();
    }

    public void write(final RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBlockPos(anchorPos);
        buf.writeBoolean(image != null);
        if (image != null) buf.writeUUID(image);
        buf.writeBoolean(aspect);
        buf.writeUtf(screenId, 128);
        buf.writeVarInt(width);
        buf.writeVarInt(height);
    }

    public static void handle(final UpdateScreenS2CPacket packet, final NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleUpdateScreen(packet));
    }
}
