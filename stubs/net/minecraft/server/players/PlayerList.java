// Stand-in for Minecraft (not served by any registry): the players on the server and its operators.
package net.minecraft.server.players;

import dev.architectury.event.events.common.PlayerEvent;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getName().getString().equalsIgnoreCase(name)) return player;
        return null;
    }

    public boolean isOp(NameAndId player) { return operators.contains(player.id()); }
    public void op(NameAndId player) { operators.add(player.id()); }
    public void deop(NameAndId player) { operators.remove(player.id()); }

    /** Host: a player joins; the chunks around them are sent, then the join event fires. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().players().add(player);
        player.updateChunks();
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** Host: a player leaves. */
    public void remove(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        players.remove(player);
        player.level().players().remove(player);
        if (player.client() != null) player.client().disconnect();
    }
}
