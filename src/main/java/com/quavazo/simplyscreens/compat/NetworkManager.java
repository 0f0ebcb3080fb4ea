/*
 * Carries every screen packet over one Forge channel as an envelope that holds a ResourceLocation
 * id and a raw byte payload. Senders fill a LegacyPacketBuffer and pass it to sendToPlayer or
 * sendToServer. The receiving side decodes the envelope, looks up the id in C2S or S2C, and calls
 * the receiver with a fresh buffer and a PacketContext. init must run before any send, and
 * receivers must be registered before their packets arrive, because ids with no receiver are
 * dropped silently.
 */
package com.quavazo.simplyscreens.compat;

import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.forge.SimplyScreensForge;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

/** Raw-envelope Forge transport for screen packets. */
public final class NetworkManager {
    /**
     * Discriminator 0 carries serverbound envelopes and 1 carries clientbound ones, as set up in
     * init.
     */
    private static final SimpleNetworkWrapper CHANNEL =
            NetworkRegistry.INSTANCE.newSimpleChannel("simply_screens");
    /**
     * Keyed by packet id, with at most one receiver per id as enforced in registerReceiver; C2S
     * serves Side.SERVER and S2C serves Side.CLIENT.
     */
    private static final Map<ResourceLocation, BiConsumer<LegacyPacketBuffer, PacketContext>> C2S =
            new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, BiConsumer<LegacyPacketBuffer, PacketContext>> S2C =
            new ConcurrentHashMap<>();

    public enum Side { CLIENT, SERVER }

    public interface PacketContext {
        void queue(Runnable task);
        EntityPlayer getPlayer();
    }

    /**
     * Sides are named by the receiver: client-to-server packets are received on SERVER and
     * server-to-client packets on CLIENT.
     */
    public static Side c2s() { return Side.SERVER; }
    public static Side s2c() { return Side.CLIENT; }

    /**
     * Separate envelope classes give each direction its own message type, handler and
     * discriminator.
     */
    public static void init() {
        CHANNEL.registerMessage(ServerHandler.class, ServerboundEnvelope.class, 0,
                net.minecraftforge.fml.relauncher.Side.SERVER);
        CHANNEL.registerMessage(ClientHandler.class, ClientboundEnvelope.class, 1,
                net.minecraftforge.fml.relauncher.Side.CLIENT);
    }

    public static void registerReceiver(Side side, ResourceLocation id,
            BiConsumer<LegacyPacketBuffer, PacketContext> handler) {
        Map<ResourceLocation, BiConsumer<LegacyPacketBuffer, PacketContext>> target =
                side == Side.SERVER ? C2S : S2C;
        // putIfAbsent makes a second registration of the same id on the same side fail instead of
        // replacing the first; the same id can still be registered once on each side.
        if (target.putIfAbsent(id, handler) != null) {
            throw new IllegalStateException("Duplicate packet " + id);
        }
    }

    /**
     * The envelope constructor copies the buffer's readable bytes and releases buf, so callers
     * must not reuse it after sending.
     */
    public static void sendToPlayer(EntityPlayerMP player, ResourceLocation id, LegacyPacketBuffer buf) {
        CHANNEL.sendTo(new ClientboundEnvelope(id, buf), player);
    }

    public static void sendToServer(ResourceLocation id, LegacyPacketBuffer buf) {
        CHANNEL.sendToServer(new ServerboundEnvelope(id, buf));
    }

    /**
     * Each receiver gets its own wrapped view of the payload; any RuntimeException it throws, such
     * as a DecoderException from readUtf, is logged at debug and swallowed, and the buffer is
     * released in every case.
     */
    private static void deliver(Envelope envelope, PacketContext context,
            Map<ResourceLocation, BiConsumer<LegacyPacketBuffer, PacketContext>> receivers) {
        BiConsumer<LegacyPacketBuffer, PacketContext> receiver = receivers.get(envelope.id);
        if (receiver == null) return;
        LegacyPacketBuffer buf = new LegacyPacketBuffer(Unpooled.wrappedBuffer(envelope.payload));
        try {
            receiver.accept(buf, context);
        } catch (RuntimeException exception) {
            SimplyScreens.LOGGER.debug("Rejected malformed screen packet {}", envelope.id, exception);
        } finally {
            buf.release();
        }
    }

    /**
     * Dispatches a clientbound envelope to the S2C receivers using a context supplied by the
     * caller.
     */
    public static void receiveClient(Envelope envelope, PacketContext context) {
        deliver(envelope, context, S2C);
    }

    public static class Envelope implements IMessage {
        private ResourceLocation id;
        /**
         * Holds only the bytes between readerIndex and writerIndex of the sender's buffer at
         * construction.
         */
        private byte[] payload;

        /**
         * Forge creates incoming messages through this no-argument constructor and then fills them
         * with fromBytes.
         */
        public Envelope() {}

        Envelope(ResourceLocation id, LegacyPacketBuffer codec) {
            this.id = id;
            try {
                // Payloads are capped at 1 MiB, matching the decode limit in fromBytes.
                int readableBytes = codec.readableBytes();
                // The check runs inside try so that the finally still releases codec when an
                // oversized payload is refused.
                if (readableBytes > 1048576) throw new IllegalArgumentException("Oversized screen packet");
                payload = new byte[readableBytes];
                codec.readBytes(payload);
            } finally {
                codec.release();
            }
        }

        @Override
        public void fromBytes(ByteBuf source) {
            LegacyPacketBuffer buf = new LegacyPacketBuffer(source);
            // readUtf refuses ids longer than 128 chars or 384 UTF-8 bytes with a
            // DecoderException.
            id = new ResourceLocation(buf.readUtf(128));
            payload = buf.func_189425_b(1048576);
            // Every byte must belong to the id or the payload, so any leftover bytes mark a
            // misframed envelope and are refused.
            if (buf.isReadable()) throw new IllegalArgumentException("Trailing envelope bytes");
        }

        @Override
        public void toBytes(ByteBuf destination) {
            LegacyPacketBuffer buf = new LegacyPacketBuffer(destination);
            // Writes the two fields in the order fromBytes reads them, with the same 128-char cap
            // on the id.
            buf.writeUtf(id.toString(), 128);
            buf.func_179250_a(payload);
        }
    }

    public static final class ClientboundEnvelope extends Envelope {
        public ClientboundEnvelope() { super(); }
        ClientboundEnvelope(ResourceLocation id, LegacyPacketBuffer codec) { super(id, codec); }
    }

    public static final class ServerboundEnvelope extends Envelope {
        public ServerboundEnvelope() { super(); }
        ServerboundEnvelope(ResourceLocation id, LegacyPacketBuffer codec) { super(id, codec); }
    }

    public static final class ServerHandler
            implements IMessageHandler<ServerboundEnvelope, IMessage> {
        @Override
        public IMessage onMessage(ServerboundEnvelope message, MessageContext context) {
            // queue forwards tasks to func_152344_a on the sender's func_71121_q, so each receiver
            // chooses which work leaves onMessage.
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            deliver(message, new PacketContext() {
                @Override
                public void queue(Runnable task) {
                    player.func_71121_q().func_152344_a(task);
                }

                @Override
                public EntityPlayer getPlayer() { return player; }
            }, C2S);
            // Returning null sends no reply message.
            return null;
        }
    }

    public static final class ClientHandler
            implements IMessageHandler<ClientboundEnvelope, IMessage> {
        @Override
        public IMessage onMessage(ClientboundEnvelope message, MessageContext context) {
            // Unlike ServerHandler, this builds no PacketContext and hands the envelope to the
            // proxy unchanged.
            SimplyScreensForge.proxy.receive(message);
            return null;
        }
    }
}
