package com.quavazo.simplyscreens.helpers;

import static com.quavazo.simplyscreens.StandInGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.Config;
import com.quavazo.simplyscreens.api.ScreenEvents;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.*;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The image library as the images tab drives it, and the client's download of what screens show. */
class ImageLibraryTest {
    private static final BlockPos POS = new BlockPos(0, 64, 3);
    @TempDir Path world;

    /**
     * A 1×1 ARGB image encoded as PNG, so different colours give distinct files that decode.
     */
    private static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<ImageMetadata> upload(ServerPlayer player, UUID id, byte[] bytes, String name, int... chunks) {
        // Ceiling of a third: for the six-byte upload below, step 2 gives the ranges 0–2, 2–4 and
        // 4–6, and the min keeps the last range inside the array.
        int step = (bytes.length + 2) / 3;
        // Only the listed indexes are sent, so a test can leave chunks out or send them out of
        // order; every chunk still announces three in total.
        for (int i : chunks)
            send(new UploadImageChunkC2SPacket(POS, id, i, 3, Arrays.copyOfRange(bytes, i * step, Math.min(bytes.length, i * step + step)), name));
        // The result is the server's library for the player after the chunks, not a packet.
        return ServerImageManager.getImageListForPlayer(player.level().getServer(), player.getUUID().toString());
    }

    private static List<ImageMetadata> upload(ServerPlayer player, byte[] bytes, String name) {
        // Last chunk first, so the server must reassemble by index, not by arrival.
        return upload(player, UUID.randomUUID(), bytes, name, 2, 1, 0);
    }

    private static UUID seen() {
        // Reads the client level, so a match shows the change reached the client, not just the
        // server.
        return ((ScreenBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).getResolvedImageId();
    }

    @Test
    void uploadIsStoredAndShownUnlessDisabledTooLargeOrNotAnImage() throws IOException {
        MinecraftServer server = start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        place(alex, POS, Direction.SOUTH);
        byte[] png = png(0xFF00FF00);
        UUID id = upload(alex, png, "photo.png").get(0).getId(); // three chunks, the last first
        // The answer splits the file name into name and extension and names Alex as owner.
        assertEquals("[{\"id\":\"" + id + "\",\"name\":\"photo\",\"extension\":\"png\",\"owner\":\"" + alex.getUUID() + "\"}]",
                last(alex, ImageListS2CPacket.class).json);
        assertArrayEquals(png, ServerImageManager.getImageData(server, id));
        assertEquals(id, seen());
        // Text under a .png name is refused, leaving the list at one.
        assertEquals(1, upload(alex, "plain text".getBytes(), "a.png").size());
        // These six bytes named b.jpeg are accepted and listed with the extension jpg.
        upload(alex, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 0, 0}, "b.jpeg");
        assertTrue(last(alex, ImageListS2CPacket.class).json.contains("\"name\":\"b\",\"extension\":\"jpg\""));
        // One byte under the file's size, so the limit check must refuse it.
        Config.MAX_UPLOAD_SIZE = png.length - 1;
        assertEquals(2, upload(alex, png, "big.png").size());
        Config.MAX_UPLOAD_SIZE = Config.DEFAULT_MAX_UPLOAD_SIZE;
        Config.DISABLE_UPLOAD = true;
        assertEquals(2, upload(alex, png, "off.png").size());
        Config.DISABLE_UPLOAD = false;
        UUID left = UUID.randomUUID();
        upload(alex, left, png, "left.png", 2, 1); // Alex leaves before chunk 0
        server.getPlayerList().remove(alex);
        alex = Minecraft.getInstance().join(server, "Alex");
        // Chunk 0 sent after rejoining does not complete the earlier upload, so the list stays at
        // two.
        assertEquals(2, upload(alex, left, png, "left.png", 0).size());
        server.stop();
    }

    @Test
    void fetchByUrlOnAWorkerUnlessDisabled() throws Exception {
        MinecraftServer server = start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        byte[] png = png(0xFF0000FF);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Each answer waits for the latch, which keeps the first accepted fetch busy while the
            // later requests arrive.
            try { answer.await(); } catch (InterruptedException stop) { throw new IOException(stop); }
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1"); // the way out to hosts beyond this machine
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        String url = "http://203.0.113.7/cats/cat.png?size=2";
        Config.DISABLE_URL_DOWNLOAD = true;
        // Sent while URL downloads are off, so the dog image must never be stored.
        send(new FetchImageUrlC2SPacket(POS, url.replace("cat", "dog")));
        Config.DISABLE_URL_DOWNLOAD = false;
        send(new FetchImageUrlC2SPacket(POS, url));
        send(new FetchImageUrlC2SPacket(POS, url.replace("cat.png", "kitten.png"))); // one worker per player: refused
        ServerPlayer bob = server.join("Bob");
        Minecraft.getInstance().connect(bob);
        send(new FetchImageUrlC2SPacket(POS, "http://127.0.0.1:" + http.getAddress().getPort() + "/cats/cat.png")); // the server's own host: refused
        Minecraft.getInstance().connect(alex);
        answer.countDown();
        // Up to 500 rounds of 10 ms and a server tick, and at least 30 of them, so the fetch
        // result has time to arrive and be applied on a tick.
        for (int i = 0; i < 500 && (screen.getResolvedImageId() == null || i < 30); i++) {
            Thread.sleep(10);
            server.tickServer();
        }
        // Exactly one image for Alex: only the cat fetch got through.
        assertEquals(1, ServerImageManager.getImageListForPlayer(server, alex.getUUID().toString()).size());
        assertEquals(0, ServerImageManager.getImageListForPlayer(server, bob.getUUID().toString()).size());
        assertEquals("cat", ServerImageManager.getImageMetadata(server, screen.getResolvedImageId()).getName()); // not dog

        long[] sent = {0};
        CountDownLatch ended = new CountDownLatch(1);
        // Streams 64 KiB blocks with no declared length until 256 MiB are sent or a write fails;
        // the finally releases the waiting test either way.
        http.createContext("/endless", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (byte[] block = new byte[65536]; sent[0] < 1 << 28; sent[0] += block.length) body.write(block);
            } finally {
                ended.countDown();
            }
        });
        // A 1000-byte limit, far below what the endless answer offers.
        Config.MAX_UPLOAD_SIZE = 1000;
        send(new FetchImageUrlC2SPacket(POS, "http://203.0.113.7/endless"));
        assertTrue(ended.await(30, TimeUnit.SECONDS));
        Config.MAX_UPLOAD_SIZE = Config.DEFAULT_MAX_UPLOAD_SIZE;
        // Fewer than 64 MiB written means the loop ended on a failed write once the fetcher
        // stopped reading.
        assertTrue(sent[0] < 1 << 26, sent[0] + " bytes taken of an endless answer"); // read no further than the limit
        // Proxy settings are global to the JVM, so they are cleared for other tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        http.stop(0);
        server.stop();
    }

    @Test
    void selectClearAndDeleteReachEveryViewer() throws Exception {
        MinecraftServer server = start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex"), bob = server.join("Bob");
        ScreenBlockEntity screen = place(alex, POS, Direction.SOUTH);
        // One image each for Alex and Bob, so Alex can try to show an image he does not own.
        UUID a = image(server, alex.getUUID()), b = image(server, bob.getUUID());
        List<UUID> shown = new ArrayList<>();
        // Records each image change of this screen in order; a null entry is a cleared screen.
        AutoCloseable listening = ScreenEvents.listen(change -> {
            if (change.type() == ScreenEvents.Type.IMAGE_CHANGED && change.key().equals(screen.contentKey())) shown.add(change.image());
        });
        send(new SelectImageC2SPacket(POS, a));
        assertEquals(a, seen());
        send(new SelectImageC2SPacket(POS, null));
        assertNull(seen());
        send(new SelectImageC2SPacket(POS, b)); // Bob's
        // Alex may not show Bob's image, so the screen stays empty.
        assertNull(seen());
        send(new SelectImageC2SPacket(POS, a));

        Minecraft.getInstance().connect(bob); // a viewer, no control
        // Bob only views this screen, so his select and delete are refused.
        send(new SelectImageC2SPacket(POS, b));
        send(new DeleteImageC2SPacket(a));
        assertEquals(2, upload(bob, png(0xFF000000), "mine.png").size()); // not shown
        assertEquals(a, seen());
        // Deleting as the owner takes the image off the screen that shows it and empties Alex's
        // list.
        assertTrue(ServerImageManager.deleteImage(server, a, alex.getUUID().toString()));
        assertNull(seen());
        assertEquals("[]", last(alex, ImageListS2CPacket.class).json);
        server.tickServer();
        listening.close();
        // Four changes; the refused selection of Bob's image and all of Bob's attempts add none.
        assertEquals(Arrays.asList(a, null, a, null), shown);
        server.stop();
    }

    @Test
    void clientsDownloadAndPrefetchWhatTheyMayReadOnly() throws Exception {
        MinecraftServer server = start(world);
        ServerPlayer alex = Minecraft.getInstance().join(server, "Alex"), bob = server.join("Bob");
        ScreenBlockEntity bobs = place(bob, new BlockPos(2, 64, 3), Direction.SOUTH);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "jpg", jpeg); // black
        UUID own = upload(alex, jpeg.toByteArray(), "own.jpg").get(0).getId();
        UUID shown = image(server, bob.getUUID()), hidden = image(server, bob.getUUID());
        Files.write(ServerImageManager.getImageFilePath(server, shown), Arrays.copyOf(png(0xFF445566), 70_000)); // three chunks
        // Bob puts the padded image on his screen, which is what later lets Alex read it.
        assertTrue(ScreenAccessService.select(bob, bobs, shown));

        assertNull(ClientImageManager.getTextureLocation(own)); // asked for, answered at once
        assertNotNull(ClientImageManager.getTextureLocation(own));
        assertEquals(0xFF000000, ClientImageManager.getImageTexture(own).getPixels().getPixel(0, 0)); // the game reads PNG only
        // The prefetch names both of Bob's images, but only the one on a screen may be sent to
        // Alex.
        PacketRegistries.sendToPlayer(alex, new ScreenPrefetchS2CPacket(bobs.getBlockPos(), shown + "," + hidden));
        assertEquals(0xFF445566, ClientImageManager.getImageTexture(shown).getPixels().getPixel(0, 0));
        // One chunk of Alex's own image and three of the shown one, and none of the hidden one.
        assertEquals(List.of(own, shown, shown, shown), received(alex, ImageChunkS2CPacket.class).stream().map(c -> c.image).toList());
        server.stop();
    }
}
