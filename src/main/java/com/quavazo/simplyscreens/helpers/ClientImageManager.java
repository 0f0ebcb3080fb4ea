/*
 * Keeps server images as registered textures keyed by image id. getTextureLocation returns null
 * for an image not yet loaded and asks the server for it, throttled by a coordinator that allows
 * 32 outstanding requests and lets them lapse after 30 seconds. accept gathers chunks through
 * MediaDownloadReceiver, converts non-PNG data to PNG, registers the texture and ends the pending
 * request. initialize must run first, since both helpers start null.
 */
package com.quavazo.simplyscreens.helpers;

import com.mojang.blaze3d.platform.NativeImage;
import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.RequestImageC2SPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** The client's images as textures, asked for from the server when first wanted. */
public final class ClientImageManager {
    /**
     * Entries are added only after an image decodes and registers.
     */
    private static final Map<UUID, Identifier> LOCATIONS = new HashMap<>();
    private static MediaDownloadReceiver downloads;
    private static TransferRequestCoordinator<UUID> requests;

    private ClientImageManager() {
    }

    public static void initialize() {
        downloads = new MediaDownloadReceiver();
        // nanoTime serves as the lapse clock.
        requests = new TransferRequestCoordinator<>(32, Duration.ofSeconds(30), System::nanoTime);
    }

    /** Null while the image is not loaded; then it is asked for. */
    public static Identifier getTextureLocation(UUID image) {
        // A null id returns null without any request.
        Identifier location = image == null ? null : LOCATIONS.get(image);
        if (location == null && image != null)
            downloads.requestIfIdle(image, requests, () -> PacketRegistries.sendToServer(new RequestImageC2SPacket(image)));
        return location;
    }

    public static DynamicTexture getImageTexture(UUID image) {
        // Looks up the texture that accept registered for this image.
        return (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(LOCATIONS.get(image));
    }

    public static void accept(UUID image, int index, int count, byte[] bytes, String extension) {
        MediaDownloadReceiver.Download done = downloads.accept(image, index, count, bytes, extension);
        // A null result means no finished download yet, so there is nothing to decode.
        if (done == null) return;
        try { // an image that fails to decode stays requested until the request lapses
            byte[] data = done.bytes();
            if (!"png".equals(done.extension())) { // the game's reader takes PNG only
                BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                if (decoded == null || !ImageIO.write(decoded, "png", png)) throw new IOException("Bad image data");
                data = png.toByteArray();
            }
            DynamicTexture texture = new DynamicTexture(NativeImage.read(new ByteArrayInputStream(data)));
            // Each image gets its own location, "media/<uuid>".
            Identifier location = Identifier.fromNamespaceAndPath("simply_screens", "media/" + image);
            Minecraft.getInstance().getTextureManager().register(location, texture);
            LOCATIONS.put(image, location);
            // The request is ended only on success.
            requests.finish(image);
        } catch (IOException undecodable) {
            SimplyScreens.LOGGER.warn("Could not decode {}: {}", image, undecodable.getMessage());
        }
    }

    public static void invalidateImage(UUID image) {
        // This releases the texture, drops any partial download and ends the request, so the next
        // getTextureLocation asks again.
        Identifier location = LOCATIONS.remove(image);
        if (location != null) Minecraft.getInstance().getTextureManager().release(location);
        downloads.cancel(image);
        requests.finish(image);
    }

    public static void clearCache() {
        // The keys are copied first because invalidateImage removes from LOCATIONS while the loop
        // runs.
        for (UUID image : LOCATIONS.keySet().toArray(new UUID[0])) invalidateImage(image);
        downloads.clear();
        requests.clear();
    }
}
