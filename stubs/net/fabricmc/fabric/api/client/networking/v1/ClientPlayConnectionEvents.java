// Stand-in for Fabric API (not served by any registry): the client left a server (handler: the server player it
// played as). Fabric's Event has the register and invoker of the Architectury stand-in's, used here.
package net.fabricmc.fabric.api.client.networking.v1;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public interface ClientPlayConnectionEvents {
    Event<Disconnect> DISCONNECT = Event.of(Disconnect.class);

    interface Disconnect {
        void onPlayDisconnect(ServerPlayer handler, Minecraft client);
    }
}
