package com.quavazo.simplyscreens.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavazo.packetweave.api.TransferId;
import com.quavazo.packetweave.api.TransferLimits;
import com.quavazo.packetweave.api.TransferRegistry;
import com.quavazo.simplyscreens.Config;
import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.compat.Java8;
import com.quavazo.simplyscreens.network.ImageChunkS2CPacket;
import com.quavazo.simplyscreens.network.ImageListS2CPacket;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.UploadImageChunkC2SPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Stored images: under the world's simply_screens/images, &lt;uuid&gt;.json (metadata) beside &lt;uuid&gt;.&lt;extension&gt;. */
public final class ServerImageManager {
    /**
     * Both directions split at this size: sendImage cuts stored files into 30 * 1024 = 30720-byte
     * chunks, and the upload registry is given the same figure.
     */
    public static final int CHUNK_SIZE = 30 * 1024;
    private static final Gson GSON = new Gson();
    private static final TransferRegistry UPLOADS = new TransferRegistry(new TransferLimits(CHUNK_SIZE, Integer.MAX_VALUE, 64, 4,
            1L << 28, Duration.ofSeconds(30)), (transfer, context) -> true, System::nanoTime);
    /**
     * Uploads begun but not yet finished or dropped, kept so cancelUploads can find a player's
     * transfers. acceptUpload prunes whatever the registry no longer holds.
     */
    private static final Set<TransferId> OPEN_UPLOADS = new HashSet<>();
    private static final WorkerTransferCoordinator<UUID> FETCHES = new WorkerTransferCoordinator<>(2);
    /**
     * Daemon threads, so a fetch in progress never keeps the process alive on shutdown.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, task -> {
        Thread worker = new Thread(task, "Image fetch");
        worker.setDaemon(true);
        return worker;
    });

    /**
     * Field names are the wire format of the image list. The client reads them as id, name,
     * extension and owner.
     */
    private record Listed(String id, String name, String extension, String owner) {}

    private ServerImageManager() {
    }

    private static Path folder(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("simply_screens").resolve("images");
    }

    /**
     * Null when the metadata file is missing or unreadable. The id always comes from the file
     * name, never from the JSON.
     */
    public static ImageMetadata getImageMetadata(MinecraftServer server, UUID id) {
        Path file = folder(server).resolve(id + ".json");
        if (!Files.isRegularFile(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            ImageMetadata metadata = GSON.fromJson(reader, ImageMetadata.class);
            if (metadata != null) metadata.id = id;
            return metadata;
        } catch (IOException | JsonParseException unreadable) {
            return null;
        }
    }

    public static Path getImageFilePath(MinecraftServer server, UUID id) {
        ImageMetadata metadata = getImageMetadata(server, id);
        return metadata == null ? null : folder(server).resolve(id + "." + metadata.getExtension());
    }

    public static List<ImageMetadata> getImageListForPlayer(MinecraftServer server, String ownerUuidString) {
        // A missing images folder makes Files.list throw, which yields an empty list. Only
        // lower-case UUID names match, and sorting by name orders the result by id, not by upload
        // time.
        try (Stream<Path> files = Files.list(folder(server))) {
            return files.map(file -> file.getFileName().toString()).filter(name -> name.matches("[0-9a-f-]{36}\\.json")).sorted()
                    .map(name -> getImageMetadata(server, UUID.fromString(name.substring(0, 36))))
                    .filter(metadata -> metadata != null && ownerUuidString.equals(metadata.getOwnerUUID())).toList();
        } catch (IOException none) {
            return List.of();
        }
    }

    public static byte[] getImageData(MinecraftServer server, UUID id) {
        Path path = getImageFilePath(server, id);
        try {
            return path == null ? null : Files.readAllBytes(path);
        } catch (IOException unreadable) {
            return null;
        }
    }

    /** Also off playlists and screens. */
    public static boolean deleteImage(MinecraftServer server, UUID id, String requesterUuidString) {
        ImageMetadata metadata = getImageMetadata(server, id);
        if (metadata == null || !requesterUuidString.equals(metadata.getOwnerUUID())) return false;
        // The data file goes first for two reasons. getImageFilePath reads the JSON to learn the
        // extension, and a failed data delete leaves the metadata, so the image stays listed.
        try {
            Files.deleteIfExists(getImageFilePath(server, id));
            Files.delete(folder(server).resolve(id + ".json"));
        } catch (IOException failure) {
            SimplyScreens.LOGGER.error("Could not delete {}", id, failure);
            return false;
        }
        // Once the files are gone, no playlist or screen may keep pointing at the id.
        ScreenPlaylistRuntime.purgeImage(id);
        ScreenNetworkService networks = ScreenRegistry.networks();
        for (String key : networks.keys()) {
            ScreenNetworkService.State state = networks.snapshot(key);
            if (state != null && id.equals(state.image())) networks.setImage(key, null);
        }
        ServerPlayer requester = server.getPlayerList().getPlayer(UUID.fromString(requesterUuidString));
        if (requester != null) sendImageList(requester);
        return true;
    }

    public static void cancelUploads(UUID player) {
        // Cancel in one pass and remove in a second. Removing from the set inside this loop would
        // throw ConcurrentModificationException.
        for (TransferId upload : OPEN_UPLOADS) if (upload.sender().equals(player)) UPLOADS.cancel(upload);
        OPEN_UPLOADS.removeIf(upload -> upload.sender().equals(player));
    }

    public static void acceptUpload(ServerPlayer player, UploadImageChunkC2SPacket packet) {
        // Expired transfers are reaped first so they free their slots before a new one begins.
        UPLOADS.reapExpired();
        // The sender's UUID is part of the key, so two players using the same uploadId never share
        // a transfer.
        TransferId id = new TransferId("simply_screens_upload", player.getUUID(), packet.uploadId);
        if (Config.DISABLE_UPLOAD || !UPLOADS.contains(id) && !UPLOADS.beginBounded(id, packet.count, Config.MAX_UPLOAD_SIZE)) return;
        OPEN_UPLOADS.add(id);
        // A rejected chunk ends the whole transfer. A later chunk with this id then tries to begin
        // a new one.
        if (!UPLOADS.accept(id, packet.index, packet.bytes)) UPLOADS.cancel(id);
        byte[] bytes = UPLOADS.complete(id);
        // Drops ids that completed, were cancelled or were reaped.
        OPEN_UPLOADS.removeIf(upload -> !UPLOADS.contains(upload));
        if (bytes != null) store(player, packet.pos, packet.fileName, bytes);
    }

    /**
     * http(s) only, from hosts outside the server's own and local networks, without following redirects; on a worker
     * (two at once, one per player); read no further than the size limits; stored on the server thread.
     */
    public static void fetch(ServerPlayer player, BlockPos pos, String url) {
        if (Config.DISABLE_URL_DOWNLOAD || !url.matches("(?i)https?://.+")) return;
        FETCHES.tryStart(player.getUUID(), WORKERS, () -> {
            try {
                URL target = URI.create(url).toURL();
                // A host is refused if any of its resolved addresses is local. The last test
                // covers IPv6 unique-local addresses (fc00::/7), which isSiteLocalAddress does
                // not.
                if (Arrays.stream(InetAddress.getAllByName(target.getHost())).anyMatch(address -> address.isAnyLocalAddress() || address.isLoopbackAddress()
                        || address.isLinkLocalAddress() || address.isSiteLocalAddress() || address.isMulticastAddress()
                        || address.getAddress().length == 16 && (address.getAddress()[0] & 0xFE) == 0xFC)) return;
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                // Redirects are not followed, so connection.getURL() below stays the URL that was
                // checked.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                try (InputStream input = connection.getInputStream()) {
                    // 104857600 is 100 * 1024 * 1024, so a larger configured limit is capped at
                    // 100 MiB here.
                    int limit = Math.min(Config.MAX_UPLOAD_SIZE, 104857600); // LegacyStreams' decode input budget
                    // Reading one byte past the limit tells a too-long body from one of exactly
                    // limit bytes. The too-long one is dropped without storing.
                    byte[] bytes = Java8.readNBytes(input, limit + 1);
                    // Storing touches the world folder and screens, so it is handed to the server
                    // thread.
                    if (bytes.length <= limit) player.level().getServer().execute(() -> store(player, pos, connection.getURL().getPath(), bytes));
                }
            } catch (IOException | IllegalArgumentException failure) {
                SimplyScreens.LOGGER.warn("Could not fetch {}", url, failure);
            }
        });
    }

    private static void store(ServerPlayer player, BlockPos pos, String path, byte[] bytes) {
        // Only the PNG signature or the JPEG start-of-image marker is accepted, and anything else
        // is dropped silently. The extension comes from the bytes, never from the name.
        String extension = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "png"
                : bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 && bytes[2] == (byte) 0xFF ? "jpg" : null;
        if (extension == null) return;
        Path folder = folder(player.level().getServer());
        UUID id = UUID.randomUUID();
        // The display name is the last path segment without its extension: "/pics/cat.png" gives
        // "cat". A name with a leading dot, as in ".png", is kept whole, and a path ending in '/'
        // gives an empty name.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        try {
            Files.createDirectories(folder);
            // Data is written before metadata. An image is only listed once its JSON exists, so a
            // failed data write never shows up in the library.
            Files.write(folder.resolve(id + "." + extension), bytes);
            Files.writeString(folder.resolve(id + ".json"), GSON.toJson(new ImageMetadata(player.getUUID().toString(),
                    dot > 0 ? fileName.substring(0, dot) : fileName, extension)));
        } catch (IOException failure) {
            SimplyScreens.LOGGER.error("Could not store {}", id, failure);
            return;
        }
        select(player, pos, id);
        sendImageList(player);
    }

    public static void select(ServerPlayer player, BlockPos pos, UUID image) {
        ScreenBlockEntity screen = ScreenPacketSecurity.nearby(player, pos);
        if (screen != null) ScreenAccessService.select(player, screen, image);
    }

    public static void sendImageList(ServerPlayer player) {
        PacketRegistries.sendToPlayer(player, new ImageListS2CPacket(GSON.toJson(getImageListForPlayer(player.level().getServer(), player.getUUID().toString())
                .stream().map(image -> new Listed(image.getId().toString(), image.getName(), image.getExtension(), image.getOwnerUUID())).toList())));
    }

    public static void sendImage(ServerPlayer player, UUID id) {
        byte[] data = ScreenAccessService.canReadImage(player, id) ? getImageData(player.level().getServer(), id) : null;
        if (data == null) return;
        String extension = getImageMetadata(player.level().getServer(), id).getExtension();
        // Rounds up: 70000 bytes make 3 chunks of 30720, 30720 and 8560. An empty file makes none.
        int count = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        for (int i = 0; i < count; i++) {
            // Only the first chunk carries the extension.
            PacketRegistries.sendToPlayer(player, new ImageChunkS2CPacket(id, i, count,
                    Arrays.copyOfRange(data, i * CHUNK_SIZE, Math.min(data.length, (i + 1) * CHUNK_SIZE)), i == 0 ? extension : null));
        }
    }
}
