// Stand-in for Minecraft (not served by any registry): the client's copy of the level, fed with what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    @Override
    public boolean isClientSide() {
        return true;
    }

    /** Host: a block update from the server, with the block entity's data if it has one. */
    public void receiveBlock(BlockPos pos, BlockState state, CompoundTag data) {
        setBlock(pos, state, 0);
        BlockEntity entity = getBlockEntity(pos);
        if (entity != null && data != null) entity.loadWithComponents(data);
    }

    /** Host: the chunk left the player's view. */
    public void dropChunk(ChunkPos pos) {
        LevelChunk chunk = loadedChunks().remove(pos);
        if (chunk != null) chunk.getBlockEntities().keySet().forEach(chunk::removeBlockEntity);
    }
}
