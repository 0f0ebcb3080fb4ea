// Stand-in for Architectury API (not served by any registry): payload receivers by side and type. Sending encodes the
// payload with its codec into bytes and decodes them on the other side in this same process; the decoded payload goes
// to the receiver if the other side has one (a client only if it plays as the target player). DELIVERED keeps a plain
// record of every payload that crossed, in order.
package dev.architectury.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    public enum Side { S2C, C2S }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public record Delivery(Side side, Player player, CustomPacketPayload payload) {
    }

    public static final List<Delivery> DELIVERED = new CopyOnWriteArrayList<>();
    private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> S2C_TYPES = new ConcurrentHashMap<>();
    private static final Map<Identifier, Channel<?>> S2C = new ConcurrentHashMap<>();
    private static final Map<Identifier, Channel<?>> C2S = new ConcurrentHashMap<>();

    private record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
    }

    private NetworkManager() {
    }

    public static Side s2c() { return Side.S2C; }
    public static Side c2s() { return Side.C2S; }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        if ((side == Side.C2S ? C2S : S2C).putIfAbsent(type.id(), new Channel<>(codec, receiver)) != null)
            throw new IllegalStateException("Duplicate " + side + " receiver " + type.id());
    }

    /** On a dedicated server: a payload type it sends, whose receiver only clients register. */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (S2C_TYPES.putIfAbsent(type.id(), codec) != null) throw new IllegalStateException("Duplicate S2C payload type " + type.id());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        Channel<?> channel = S2C.get(id);
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = channel != null ? channel.codec() : S2C_TYPES.get(id);
        if (codec == null) throw new IllegalArgumentException("Unknown S2C payload type " + id);
        CustomPacketPayload received = cross(codec, payload);
        DELIVERED.add(new Delivery(Side.S2C, player, received));
        Minecraft client = player.client();
        if (client != null && channel != null) receive(channel, received, client.player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = Minecraft.getInstance().connection();
        if (player == null) throw new IllegalStateException("The client is not connected to a server");
        Channel<?> channel = C2S.get(payload.type().id());
        if (channel == null) throw new IllegalArgumentException("Unknown C2S payload type " + payload.type().id());
        CustomPacketPayload received = cross(channel.codec(), payload);
        DELIVERED.add(new Delivery(Side.C2S, player, received));
        receive(channel, received, player);
    }

    @SuppressWarnings("unchecked")
    private static <T> CustomPacketPayload cross(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, CustomPacketPayload payload) {
        ByteBuf out = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(out), (T) payload);
        ByteBuf in = Unpooled.wrappedBuffer(ByteBufUtil.getBytes(out));
        T read = codec.decode(new RegistryFriendlyByteBuf(in));
        if (in.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        return (CustomPacketPayload) read;
    }

    @SuppressWarnings("unchecked")
    private static <T> void receive(Channel<T> channel, CustomPacketPayload payload, Player player) {
        channel.receiver().receive((T) payload, new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                // Runs the task at once on the caller's thread. Architectury's queue hands it to
                // the game thread's executor instead.
                task.run();
            }
        });
    }
}
