// Stand-in for Architectury API (not served by any registry): server lifecycle events.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class LifecycleEvent {
    public static final Event<ServerState> SERVER_STARTED = Event.of(ServerState.class);
    public static final Event<ServerState> SERVER_STOPPING = Event.of(ServerState.class);
    public static final Event<ServerLevelState> SERVER_LEVEL_UNLOAD = Event.of(ServerLevelState.class);

    private LifecycleEvent() {
    }

    public interface ServerState {
        void stateChanged(MinecraftServer server);
    }

    public interface ServerLevelState {
        void act(ServerLevel level);
    }
}
