// Stand-in for Minecraft (not served by any registry): the start. It installs the OpenUI MC stand-in, launches the game
// as a client through the Fabric stand-in, starts a server on the world folder given (default run/world), and plays the
// host's part of one short session: the client's player joins and places two screen blocks side by side, the server
// and client tick for two seconds and the server stops. It prints what happened.
package net.minecraft.server;

import dev.architectury.networking.NetworkManager;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world").toAbsolutePath();
        launch(world.getParent(), "0.0.15");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        Minecraft client = Minecraft.getInstance();
        ServerPlayer alex = client.join(server, "Alex");
        String item = "simply_screens:screen";
        String name = Component.translatable(Registry.of(Registries.ITEM).getValue(Identifier.parse(item)).getDescriptionId()).getString();
        for (BlockPos pos : new BlockPos[]{new BlockPos(0, 64, 3), new BlockPos(-1, 64, 3)}) {
            System.out.println("Alex places a " + name + " at " + pos + " looking south: " + alex.placeBlock(item, pos, Direction.SOUTH));
            System.out.println("  block " + server.overworld().getBlockState(pos) + ", data "
                    + server.overworld().getBlockEntity(pos).saveWithoutMetadata(server.overworld().registryAccess()));
        }
        for (int i = 0; i < 40; i++) {
            server.tickServer();
            client.tick();
        }
        System.out.println("Ticked to " + server.getTickCount());
        for (NetworkManager.Delivery delivery : NetworkManager.DELIVERED)
            System.out.println(delivery.side() + " " + delivery.player().getName().getString() + ": " + delivery.payload().type().id());
        server.stop();
        System.out.println("Stopped; the world folder holds:");
        try (Stream<Path> files = Files.walk(world)) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("  " + world.relativize(file)));
        }
    }

    /** Host: installs the OpenUI MC stand-in at that version in gameDir's mods folder, launches the game there as a client. */
    public static void launch(Path gameDir, String openUiVersion) throws IOException {
        Path jar = Files.createDirectories(gameDir.resolve("mods")).resolve("openui_mc.jar");
        Files.deleteIfExists(jar);
        try (FileSystem zip = FileSystems.newFileSystem(jar, Map.of("create", "true"))) {
            Files.writeString(zip.getPath("fabric.mod.json"), Files.readString(Path.of("stubs/com/quavazo/openui/fabric.mod.json")).replace("0.0.15", openUiVersion));
        }
        FabricLoader.getInstance().launch(EnvType.CLIENT, gameDir);
    }
}
