// Stand-in for Minecraft (not served by any registry): a player on the server. It also does the host's part of what a
// player does: placing a block, right-clicking one, breaking one, moving; a client playing as this player gets the
// chunks around them and the block updates in them.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayer extends Player {
    private Minecraft client;
    private Set<ChunkPos> sentChunks = new HashSet<>();

    /** An offline-mode player: the id follows from the name. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        setPos(0.5, 64, 0.5);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public NameAndId nameAndId() { return new NameAndId(getUUID(), getName().getString()); }

    public boolean mayInteract(ServerLevel level, BlockPos pos) {
        return level == level() && level.isInWorldBounds(pos);
    }

    /** Host: the client in this process that plays as this player, or null. */
    public Minecraft client() { return client; }

    public void setClient(Minecraft client) {
        this.client = client;
        sentChunks = new HashSet<>();
        if (level().players().contains(this)) updateChunks();
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        if (client != null) client.player.setPos(x, y, z);
        updateChunks();
    }

    /** Host: loads the chunks in view and sends the client those it has not got yet. */
    public void updateChunks() {
        ChunkPos at = new ChunkPos(blockPosition());
        Set<ChunkPos> seen = new HashSet<>();
        for (int dx = -ChunkMap.VIEW_DISTANCE; dx <= ChunkMap.VIEW_DISTANCE; dx++)
            for (int dz = -ChunkMap.VIEW_DISTANCE; dz <= ChunkMap.VIEW_DISTANCE; dz++) seen.add(new ChunkPos(at.x() + dx, at.z() + dz));
        Set<ChunkPos> before = sentChunks;
        sentChunks = seen;
        for (ChunkPos pos : seen) {
            LevelChunk chunk = level().getChunkAt(new BlockPos(pos.x() << 4, 0, pos.z() << 4));
            if (!before.contains(pos)) chunk.getBlockStates().keySet().forEach(block -> sendBlock(block, false));
        }
        if (client != null) for (ChunkPos pos : before) if (!seen.contains(pos)) client.level.dropChunk(pos);
    }

    /**
     * Host: sends the client the block at pos, if the client has that chunk, with its block entity's update tag as in
     * chunk data, or after sendBlockUpdated (update) only with the data of the block entity's update packet.
     */
    public void sendBlock(BlockPos pos, boolean update) {
        if (client == null || !sentChunks.contains(new ChunkPos(pos))) return;
        BlockEntity entity = level().getBlockEntity(pos);
        CompoundTag data = entity == null ? null : !update ? entity.getUpdateTag(level().registryAccess())
                : entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet ? packet.tag() : null;
        client.level.receiveBlock(pos, level().getBlockState(pos), data);
    }

    /** Host: looks the given way and places the block item with that id at pos. */
    public InteractionResult placeBlock(String itemId, BlockPos pos, Direction looking) {
        Item item = Registry.of(Registries.ITEM).getValue(Identifier.parse(itemId));
        if (!(item instanceof BlockItem blockItem)) throw new IllegalArgumentException("No block item " + itemId);
        setDirection(looking);
        return blockItem.place(new BlockPlaceContext(this, pos, new ItemStack(item)));
    }

    /** Host: right-clicks the block at pos with an empty hand, on the client first, then on the server. */
    public InteractionResult useBlock(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(pos);
        if (client != null) client.level.getBlockState(pos).useWithoutItem(client.level, client.player, hit);
        return level().getBlockState(pos).useWithoutItem(level(), this, hit);
    }

    /** Host: breaks the block at pos. */
    public boolean destroyBlock(BlockPos pos) {
        return level().removeBlock(pos, false);
    }
}
