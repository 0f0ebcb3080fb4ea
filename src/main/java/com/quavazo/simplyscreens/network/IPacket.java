/*
 * Contract for packets that write themselves to a buffer and handle themselves given a context
 * supplier.
 */
package com.quavazo.simplyscreens.network;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public interface IPacket {
    void write(FriendlyByteBuf buf);

    void handle(Supplier<NetworkManager.PacketContext> contextSupplier);
}
