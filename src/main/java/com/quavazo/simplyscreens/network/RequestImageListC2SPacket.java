/*
 * Asks the server to send the image library back to the sender. ServerImageManager.sendImageList
 * handles the request on the game thread.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ServerImageManager;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server image library request. */
public final class RequestImageListC2SPacket implements CustomPacketPayload {
    public static final Type<RequestImageListC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "request_image_list_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestImageListC2SPacket> CODEC =
            StreamCodec.ofMember(RequestImageListC2SPacket::write, RequestImageListC2SPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public RequestImageListC2SPacket() {
    }

    /**
     * Nothing is written or read, so the payload is only its type id. The no-argument constructor
     * builds it on the client, and this one builds it from the buffer for the codec.
     */
    public RequestImageListC2SPacket(RegistryFriendlyByteBuf buf) {
    }

    public void write(RegistryFriendlyByteBuf buf) {
    }

    public static void handle(RequestImageListC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.sendImageList((ServerPlayer) ctx.getPlayer()));
    }
}
