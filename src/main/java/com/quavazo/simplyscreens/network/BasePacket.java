/*
 * Abstract base for custom payloads: each subclass passes its own Type to the constructor, type()
 * returns it, and the subclass serializes itself through write. The nested handler processes an
 * already-decoded packet with its context.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public abstract class BasePacket<T extends BasePacket<T>> implements CustomPacketPayload {

    private final Type<T> type;

    protected BasePacket(Type<T> type) {
        this.type = type;
    }

    @Override
    public Type<T> type() {
        return type;
    }

    public abstract void write(RegistryFriendlyByteBuf buf);

    /**
     * The self-referencing bound T ties each handler to exactly one concrete packet subclass.
     */
    public static abstract class BasePacketHandler<T extends BasePacket<T>> {

        public abstract void handle(T packet, NetworkManager.PacketContext context);
    }

}
