// Stand-in for Minecraft (not served by any registry): the blocks and block entities of one loaded chunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    public BlockState getBlockState(BlockPos at) { return states.getOrDefault(at, Blocks.AIR.defaultBlockState()); }
    public BlockEntity getBlockEntity(BlockPos at) { return blockEntities.get(at); }
    public Map<BlockPos, BlockState> getBlockStates() { return Map.copyOf(states); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return Map.copyOf(blockEntities); }
    public boolean isUnsaved() { return unsaved; }
    public void markUnsaved() { unsaved = true; }
    public void tryMarkSaved() { unsaved = false; }

    public void setBlockState(BlockPos at, BlockState state) {
        if (state.isAir()) states.remove(at); else states.put(at, state);
        unsaved = true;
    }

    /**
     * A block entity already at that position is replaced here without setRemoved; Minecraft marks
     * the replaced one removed.
     */
    public void setBlockEntity(BlockEntity entity) {
        blockEntities.put(entity.getBlockPos(), entity);
        entity.setLevel(level);
    }

    public void removeBlockEntity(BlockPos at) {
        BlockEntity removed = blockEntities.remove(at);
        if (removed != null) removed.setRemoved();
    }
}
