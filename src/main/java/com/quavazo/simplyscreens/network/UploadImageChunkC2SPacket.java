/*
 * Carries one piece of a client upload to the server: the target block position, an upload UUID,
 * this chunk's index, the total count, the bytes and a file name. Every chunk packet holds all of
 * these fields. ServerImageManager.acceptUpload receives the whole packet with the sender on the
 * game thread, so it can read any field from any chunk.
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

/** Client-to-server upload chunk. */
public final class UploadImageChunkC2SPacket implements CustomPacketPayload {
    public static final Type<UploadImageChunkC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "upload_image_chunk_c2s"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadImageChunkC2SPacket> CODEC =
            StreamCodec.ofMember(UploadImageChunkC2SPacket::write, UploadImageChunkC2SPacket::new);

    public final BlockPos pos;
    public final UUID uploadId;
    public final int index;
    public final int count;
    public final byte[] bytes;
    public final String fileName;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public UploadImageChunkC2SPacket(BlockPos pos, UUID uploadId, int index, int count, byte[] bytes, String fileName) {
        this.pos = pos;
        this.uploadId = uploadId;
        this.index = index;
        this.count = count;
        this.bytes = bytes;
        this.fileName = fileName;
    }

    public UploadImageChunkC2SPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.uploadId = buf.readUUID();
        this.index = buf.readVarInt();
        this.count = buf.readVarInt();
        // The reader rejects more than CHUNK_SIZE bytes, the same bound ImageChunkS2CPacket reads
        // with. Uploads must be split into pieces no larger than that.
        this.bytes = buf.readByteArray(ServerImageManager.CHUNK_SIZE);
        // The file name is limited to 256 characters. It has no presence flag, so it must not be
        // null.
        this.fileName = buf.readUtf(256);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUUID(uploadId);
        buf.writeVarInt(index);
        buf.writeVarInt(count);
        buf.writeByteArray(bytes);
        buf.writeUtf(fileName, 256);
    }

    public static void handle(UploadImageChunkC2SPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ServerImageManager.acceptUpload((ServerPlayer) ctx.getPlayer(), packet));
    }
}
