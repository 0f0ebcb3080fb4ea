/*
 * Asks the server to fetch an image from a URL for the screen block at pos. The fields go on the
 * wire in a fixed order, position then URL, and the reading constructor must read them back in
 * that same order. ServerImageManager.fetch then gets the sending player, the position and the URL
 * on the game thread.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ServerImageManager;

import dev.architectury.networking.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server image fetch by URL. */
public final class FetchImageUrlC2SPacket implements CustomPacketPayload {
    public static final Type<FetchImageUrlC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "fetch_image_url_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FetchImageUrlC2SPacket> CODEC =
            StreamCodec.ofMember(FetchImageUrlC2SPacket::write, FetchImageUrlC2SPacket::new);

    public final BlockPos pos;
    public final String url;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public FetchImageUrlC2SPacket(BlockPos pos, String url) {
        this.pos = pos;
        this.url = url;
    }

    public FetchImageUrlC2SPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // A URL longer than 2048 characters fails to encode on the sender, and the reader rejects
        // one whose length prefix claims more.
        this.url = buf.readUtf(2048);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(url, 2048);
    }

    public static void handle(FetchImageUrlC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.fetch((ServerPlayer) ctx.getPlayer(), packet.pos, packet.url));
    }
}
