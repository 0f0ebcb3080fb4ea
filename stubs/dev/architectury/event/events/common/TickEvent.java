// Stand-in for Architectury API (not served by any registry): server tick events.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

public final class TickEvent {
    public static final Event<Server> SERVER_POST = Event.of(Server.class);

    private TickEvent() {
    }

    public interface Server {
        void tick(MinecraftServer server);
    }
}
