/*
 * Sends the server's image library to a client as a single JSON string, which
 * ClientPacketHandler.handleImageList receives on the client thread.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server-to-client image library, as JSON [{"id","name","extension","owner"}]. */
public final class ImageListS2CPacket implements CustomPacketPayload {
    public static final Type<ImageListS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "image_list_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ImageListS2CPacket> CODEC =
            StreamCodec.ofMember(ImageListS2CPacket::write, ImageListS2CPacket::new);

    public final String json;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public ImageListS2CPacket(String json) {
        this.json = json;
    }

    public ImageListS2CPacket(RegistryFriendlyByteBuf buf) {
        // The cap of 262144 characters applies both ways. The sender fails to encode a longer
        // string and the reader rejects one. The whole library therefore has to fit into one
        // packet.
        this.json = buf.readUtf(262144);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(json, 262144);
    }

    public static void handle(ImageListS2CPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleImageList(packet.json));
    }
}
