/*
 * Asks the server for one image by UUID. On the game thread, ServerImageManager.sendImage gets the
 * sending player and the UUID.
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

/** Client-to-server image request. */
public final class RequestImageC2SPacket implements CustomPacketPayload {
    public static final Type<RequestImageC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "request_image_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestImageC2SPacket> CODEC =
            StreamCodec.ofMember(RequestImageC2SPacket::write, RequestImageC2SPacket::new);

    public final UUID image;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public RequestImageC2SPacket(UUID image) {
        this.image = image;
    }

    /**
     * The payload is exactly 16 bytes, the UUID's two longs. write and this constructor are the
     * two halves that StreamCodec.ofMember joins into CODEC, so they must read and write the same
     * bytes.
     */
    public RequestImageC2SPacket(RegistryFriendlyByteBuf buf) {
        this.image = buf.readUUID();
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(image);
    }

    public static void handle(RequestImageC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.sendImage((ServerPlayer) ctx.getPlayer(), packet.image));
    }
}
