// Stand-in for Fabric Loader (not served by any registry): finds every fabric.mod.json on the class path and in the
// jars in the game folder's mods folder, loads each mod's language file and runs the mods' preLaunch, main and (on a
// client) client entrypoints; then answers what the mods ask about the game: side, folders, other mods.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModMetadata> mods = new LinkedHashMap<>();
    private final Map<String, JsonObject> entrypoints = new LinkedHashMap<>();
    private EnvType environment;
    private Path gameDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() { return environment; }
    public Path getConfigDir() { return gameDir.resolve("config"); }

    public Optional<ModContainer> getModContainer(String id) {
        ModMetadata metadata = mods.get(id);
        return metadata == null ? Optional.empty() : Optional.of(() -> metadata);
    }

    /** Host: starts the game once, as a client or a dedicated server, in the given game folder. */
    public synchronized void launch(EnvType environment, Path gameDir) {
        if (this.environment != null) throw new IllegalStateException("The game is already launched");
        this.environment = environment;
        this.gameDir = gameDir.toAbsolutePath().normalize();
        Minecraft.getInstance().gameDirectory = this.gameDir.toFile();
        try {
            Files.createDirectories(getConfigDir());
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json")))
                try (InputStream in = url.openStream()) { add(in); }
            Path modsDir = this.gameDir.resolve("mods");
            if (Files.isDirectory(modsDir)) try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList())
                    try (FileSystem zip = FileSystems.newFileSystem(jar); InputStream in = Files.newInputStream(zip.getPath("fabric.mod.json"))) { add(in); }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        mods.keySet().forEach(Language.getInstance()::loadNamespace);
        run("preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);
        run("main", ModInitializer.class, ModInitializer::onInitialize);
        if (environment == EnvType.CLIENT) run("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    private void add(InputStream in) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        ModMetadata metadata = new ModMetadata(json);
        if (mods.putIfAbsent(metadata.getId(), metadata) != null) throw new IllegalStateException("Duplicate mod " + metadata.getId());
        // This stub does not read nested jars or the depends block, whereas Fabric Loader loads
        // nested jars and refuses to launch when a dependency is unmet.
        entrypoints.put(metadata.getId(), json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject());
    }

    private <T> void run(String kind, Class<T> type, Consumer<T> call) {
        for (JsonObject declared : entrypoints.values()) {
            JsonArray names = declared.getAsJsonArray(kind);
            if (names == null) continue;
            for (JsonElement name : names) {
                // The whole string is taken as a class name and built with its no-argument
                // constructor. Fabric Loader also accepts a Class::member reference to a static
                // method or field and honours an adapter key, and this stub does neither.
                String className = name.isJsonObject() ? name.getAsJsonObject().get("value").getAsString() : name.getAsString();
                try {
                    call.accept(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException("Could not run " + kind + " entrypoint " + className, failure);
                }
            }
        }
    }
}
