// Stand-in for Minecraft (not served by any registry): a packet for a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
