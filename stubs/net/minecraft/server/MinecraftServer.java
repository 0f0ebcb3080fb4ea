// Stand-in for Minecraft (not served by any registry): a server with one level on a world folder, its players, and
// the host's part of starting, ticking and stopping it.
package net.minecraft.server;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(this.worldDir);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        this.overworld = new ServerLevel(this, this.worldDir.resolve("level.json"));
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return overworld; }

    /** Host: the server has started. */
    public void start() {
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
    }

    /** Runs task on the server thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: one server tick (50 ms of game time). */
    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    /** Host: a player without a client in this process joins. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        playerList.placeNewPlayer(player);
        return player;
    }

    /** Host: stops the server: players leave, the level is saved and unloaded. */
    public void stop() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        for (ServerPlayer player : playerList.getPlayers()) playerList.remove(player);
        overworld.save();
        LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(overworld);
    }
}
