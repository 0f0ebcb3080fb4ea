// Stand-in for Minecraft (not served by any registry): the loaded chunks of a server level.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk if it is loaded, without loading it. */
    public LevelChunk getChunkNow(int x, int z) {
        return level.loadedChunks().get(new ChunkPos(x, z));
    }
}
