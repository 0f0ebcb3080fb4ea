// Stand-in for Architectury API (not served by any registry): players joining and leaving the server.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerEvent {
    public static final Event<PlayerJoin> PLAYER_JOIN = Event.of(PlayerJoin.class);
    public static final Event<PlayerQuit> PLAYER_QUIT = Event.of(PlayerQuit.class);

    private PlayerEvent() {
    }

    public interface PlayerJoin {
        void join(ServerPlayer player);
    }

    public interface PlayerQuit {
        void quit(ServerPlayer player);
    }
}
