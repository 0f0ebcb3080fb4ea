// Stand-in for Minecraft (not served by any registry): the client side of the game connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
