// Stand-in for Minecraft (not served by any registry): which players see which chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** How many chunks around them players see. */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> seeing = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            int distance = Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z()));
            if (onlyOnWatchDistanceEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) seeing.add(player);
        }
        return seeing;
    }
}
