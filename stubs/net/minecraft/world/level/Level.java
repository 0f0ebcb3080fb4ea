// Stand-in for Minecraft (not served by any registry): a world of chunks with blocks and block entities.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();

    public abstract boolean isClientSide();

    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    /** The chunk holding pos, loaded first if it is not. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos at = new ChunkPos(pos);
        LevelChunk chunk = chunks.get(at);
        if (chunk == null) {
            chunk = new LevelChunk(this, at);
            chunks.put(at, chunk);
            loadChunk(chunk);
        }
        return chunk;
    }

    /** Fills a chunk that has just been loaded; a new chunk is empty. */
    protected void loadChunk(LevelChunk chunk) {
    }

    public Map<ChunkPos, LevelChunk> loadedChunks() {
        return chunks;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos));
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // Build height is fixed here to -64 up to 319; Minecraft reads it from the level's
        // dimension type.
        return pos.getY() >= -64 && pos.getY() < 320 && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /**
     * Here flags only reach sendBlockUpdated; Minecraft also reads them, notifying neighbours with
     * flag 1 and telling clients only with flag 2.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old.equals(state)) return false;
        BlockEntity entity = chunk.getBlockEntity(pos);
        if (entity != null && !old.is(state.getBlock())) {
            if (!isClientSide()) entity.preRemoveSideEffects(pos, old);
            chunk.removeBlockEntity(pos);
            entity = null;
        }
        chunk.setBlockState(pos, state);
        if (entity != null) entity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block) chunk.setBlockEntity(block.newBlockEntity(pos, state));
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Tells the clients that see this block about its new state and block entity data. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        if (chunk != null) chunk.markUnsaved();
    }
}
