/*
 * Tells the server which image the screen block at pos should show. ServerImageManager.select
 * applies the choice for the sending player on the game thread. A null image is allowed and is
 * carried by a leading flag instead of a UUID.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ServerImageManager;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server image choice for a screen; null shows none. */
public final class SelectImageC2SPacket implements CustomPacketPayload {
    public static final Type<SelectImageC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "select_image_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectImageC2SPacket> CODEC =
            StreamCodec.ofMember(SelectImageC2SPacket::write, SelectImageC2SPacket::new);

    public final BlockPos pos;
    public final UUID image;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public SelectImageC2SPacket(BlockPos pos, UUID image) {
        this.pos = pos;
        this.image = image;
    }

    public SelectImageC2SPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // The flag keeps null through the round trip, since writeUUID on null would throw. For
        // sizes: the position takes 8 bytes and the flag 1, giving 9 bytes for null and 25 with a
        // 16-byte UUID.
        this.image = buf.readBoolean() ? buf.readUUID() : null;
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeBoolean(image != null);
        if (image != null) buf.writeUUID(image);
    }

    public static void handle(SelectImageC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.select((ServerPlayer) ctx.getPlayer(), packet.pos, packet.image));
    }
}
