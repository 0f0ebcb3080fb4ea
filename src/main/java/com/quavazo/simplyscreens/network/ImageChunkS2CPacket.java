/*
 * Carries one piece of an image's bytes from server to client, tagged with the image UUID, its
 * index and the total count. ClientPacketHandler.handleImageChunk receives it on the client
 * thread. The file extension is optional on the wire: a presence flag comes before it, so a chunk
 * without one costs one extra byte.
 */
package com.quavazo.simplyscreens.network;

import com.quavazo.simplyscreens.helpers.ServerImageManager;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server-to-client image chunk; extension with chunk 0 only. */
public final class ImageChunkS2CPacket implements CustomPacketPayload {
    public static final Type<ImageChunkS2CPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("simply_screens", "image_chunk_s2c"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ImageChunkS2CPacket> CODEC =
            StreamCodec.ofMember(ImageChunkS2CPacket::write, ImageChunkS2CPacket::new);

    public final UUID image;
    public final int index;
    public final int count;
    public final byte[] bytes;
    public final String extension;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public ImageChunkS2CPacket(UUID image, int index, int count, byte[] bytes, String extension) {
        this.image = image;
        this.index = index;
        this.count = count;
        this.bytes = bytes;
        this.extension = extension;
    }

    public ImageChunkS2CPacket(RegistryFriendlyByteBuf buf) {
        this.image = buf.readUUID();
        this.index = buf.readVarInt();
        this.count = buf.readVarInt();
        // An array longer than ServerImageManager.CHUNK_SIZE is rejected on read, so the server
        // must cut an image into pieces of at most that size.
        this.bytes = buf.readByteArray(ServerImageManager.CHUNK_SIZE);
        // Read order mirrors write: the flag, then an extension of at most 8 characters. For
        // example, "png" costs a true byte, a length byte of 3 and three character bytes.
        this.extension = buf.readBoolean() ? buf.readUtf(8) : null;
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(image);
        buf.writeVarInt(index);
        buf.writeVarInt(count);
        buf.writeByteArray(bytes);
        buf.writeBoolean(extension != null);
        if (extension != null) buf.writeUtf(extension, 8);
    }

    public static void handle(ImageChunkS2CPacket packet, NetworkManager.PacketContext ctx) {
        ctx.queue(() -> ClientPacketHandler.handleImageChunk(packet));
    }
}
