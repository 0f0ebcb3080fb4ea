package com.quavazo.simplyscreens.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Stored images: under the world's simply_screens/images, &lt;uuid&gt;.json (metadata) beside &lt;uuid&gt;.&lt;extension&gt;. */
public final class ServerImageManager {
    private static final Gson GSON = new Gson();

    private ServerImageManager() {
    }

    private static Path folder(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("simply_screens").resolve("images");
    }

    public static ImageMetadata getImageMetadata(MinecraftServer server, UUID id) {
        Path file = folder(server).resolve(id + ".json");
        if (!Files.isRegularFile(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            return GSON.fromJson(reader, ImageMetadata.class);
        } catch (IOException | JsonParseException unreadable) {
            return null;
        }
    }

    public static Path getImageFilePath(MinecraftServer server, UUID id) {
        ImageMetadata metadata = getImageMetadata(server, id);
        return metadata == null ? null : folder(server).resolve(id + "." + metadata.getExtension());
    }
}
