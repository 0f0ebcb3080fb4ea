// Stand-in for Minecraft (not served by any registry): the server's level; its chunks are saved in one file of the
// world folder and loaded when a player comes near or a block is set there.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path file;
    private final JsonObject stored;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Path file) {
        this.server = server;
        this.file = file;
        try {
            // Chunks are kept here as JSON in one file; Minecraft stores them as NBT in region
            // files under the world folder.
            stored = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    @Override public boolean isClientSide() { return false; }
    @Override public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public List<ServerPlayer> players() { return players; }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        // Here the flags are ignored and each player within view distance is sent the block at
        // once; Minecraft marks the change in the chunk holder and broadcasts it to tracking
        // players with the chunk's other changes later in the tick.
        for (ServerPlayer player : chunkSource.chunkMap.getPlayers(new ChunkPos(pos), false)) player.sendBlock(pos, true);
    }

    @Override
    protected void loadChunk(LevelChunk chunk) {
        JsonArray saved = stored.getAsJsonArray(key(chunk.getPos()));
        if (saved == null) return;
        List<BlockEntity> entities = new ArrayList<>();
        for (JsonElement element : saved) {
            JsonObject entry = element.getAsJsonObject();
            Block block = Registry.of(Registries.BLOCK).getValue(Identifier.parse(entry.get("block").getAsString()));
            if (block == null) continue;
            BlockPos pos = new BlockPos(entry.get("x").getAsInt(), entry.get("y").getAsInt(), entry.get("z").getAsInt());
            BlockState state = block.defaultBlockState();
            for (Map.Entry<String, JsonElement> value : entry.getAsJsonObject("properties").entrySet()) {
                for (EnumProperty<?> property : state.getValues().keySet())
                    if (property.getName().equals(value.getKey())) state = with(state, property, value.getValue().getAsString());
            }
            chunk.setBlockState(pos, state);
            JsonObject data = entry.getAsJsonObject("entity");
            if (data != null) {
                BlockEntity entity = Registry.of(Registries.BLOCK_ENTITY_TYPE).getValue(Identifier.parse(data.get("id").getAsString())).create(pos, state);
                entity.loadWithComponents(new CompoundTag(data.getAsJsonObject("data")));
                entities.add(entity);
            }
        }
        entities.forEach(chunk::setBlockEntity);
        chunk.tryMarkSaved();
    }

    private static <T extends Enum<T>> BlockState with(BlockState state, EnumProperty<T> property, String value) {
        return state.setValue(property, Enum.valueOf(property.getValueClass(), value));
    }

    /** Host: writes the changed chunks into the level file. */
    public void save() {
        boolean changed = false;
        for (LevelChunk chunk : loadedChunks().values()) {
            if (!chunk.isUnsaved()) continue;
            JsonArray blocks = new JsonArray();
            chunk.getBlockStates().forEach((pos, state) -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("x", pos.getX());
                entry.addProperty("y", pos.getY());
                entry.addProperty("z", pos.getZ());
                entry.addProperty("block", Registry.of(Registries.BLOCK).getKey(state.getBlock()).toString());
                JsonObject properties = new JsonObject();
                state.getValues().forEach((property, value) -> properties.addProperty(property.getName(), ((Enum<?>) value).name()));
                entry.add("properties", properties);
                BlockEntity entity = chunk.getBlockEntity(pos);
                if (entity != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", Registry.of(Registries.BLOCK_ENTITY_TYPE).getKey(entity.getType()).toString());
                    data.add("data", entity.saveWithoutMetadata(registryAccess()).json());
                    entry.add("entity", data);
                }
                blocks.add(entry);
            });
            stored.add(key(chunk.getPos()), blocks);
            chunk.tryMarkSaved();
            changed = true;
        }
        try {
            if (changed) Files.writeString(file, stored.toString());
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private static String key(ChunkPos pos) {
        return pos.x() + "," + pos.z();
    }
}
