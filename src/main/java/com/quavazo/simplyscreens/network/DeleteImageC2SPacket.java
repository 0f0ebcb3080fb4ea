/*
 * Carries one image UUID from a client to the server as a request to delete that image. The UUID
 * travels as its 16 raw bytes. On the server the request becomes a call to
 * ServerImageManager.deleteImage with the server, the image and the sender's UUID as a string.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ServerImageManager;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server image deletion. */
public final class DeleteImageC2SPacket implements CustomPacketPayload {
    public static final Type<DeleteImageC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "delete_image_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteImageC2SPacket> CODEC =
            StreamCodec.ofMember(DeleteImageC2SPacket::write, DeleteImageC2SPacket::new);

    public final UUID image;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public DeleteImageC2SPacket(UUID image) {
        this.image = image;
    }

    public DeleteImageC2SPacket(RegistryFriendlyByteBuf buf) {
        this.image = buf.readUUID();
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(image);
    }

    /**
     * Architectury's queue runs the call on the game thread, not the network thread. The cast to
     * ServerPlayer holds for a payload received on the server side, where the context's player is
     * the sender.
     */
    public static void handle(DeleteImageC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.deleteImage(((ServerPlayer) ctx.getPlayer()).level().getServer(), packet.image, ctx.getPlayer().getUUID().toString()));
    }
}
