/*
 * Checks how the client draws screens, frame by frame, for the 4 x 1 image on a 2 x 1 display.
 * Each frame's vertices come four per quad, one quad per block, and two opposite corners of each
 * quad are compared as text. The tests cover keeping the image's aspect against stretching it,
 * hiding screens beyond the view distance, asking only once for an image that cannot be decoded,
 * and clearing the renderer's per-level tiles, render types and textures when the level changes or
 * the client disconnects.
 */
package com.quavazo.simplyscreens.client.renderers;

import static com.quavazo.simplyscreens.StandInGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.client.ui.SimplyScreensUiPreferences;
import com.quavazo.simplyscreens.helpers.ClientImageManager;
import com.quavazo.simplyscreens.helpers.ServerImageManager;
import com.quavazo.simplyscreens.network.*;

import dev.architectury.networking.NetworkManager;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.*;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Screens drawn by the client's frames: a 4 x 1 image on a 2 x 1 display facing north (its left block is the east one). */
class ScreenBlockEntityRendererTest {
    private static final BlockPos LEFT = new BlockPos(0, 64, 3), RIGHT = new BlockPos(-1, 64, 3);
    @TempDir Path world;
    private final Minecraft client = Minecraft.getInstance();
    private UUID image;

    /** Per block drawn: two opposite corners of its quad as x y z (within the block) u v. */
    private Map<BlockPos, String> frame() {
        // Reading the vertices in steps of four, every quad must use the screen render type for
        // the current image's texture. Vertices 0 and 2 of a quad are taken as its opposite
        // corners.
        Map<BlockPos, String> drawn = new HashMap<>();
        List<Vertex> all = client.renderFrame().vertices;
        for (int i = 0; i < all.size(); i += 4) {
            assertEquals(ScreenRenderTypes.screen(ClientImageManager.getTextureLocation(image)), all.get(i).type());
            drawn.put(all.get(i).block(), corner(all.get(i)) + " / " + corner(all.get(i + 2)));
        }
        return drawn;
    }

    private static String corner(Vertex v) {
        float[] c = v.xyzuv();
        // The depth coordinate gets three decimals so that its -0.001 offset from the block face
        // still shows.
        return String.format(Locale.ROOT, "%.2f %.2f %.3f %.2f %.2f", c[0], c[1], c[2], c[3], c[4]);
    }

    private ServerPlayer show(MinecraftServer server) throws Exception {
        ServerPlayer ada = client.join(server, "Ada");
        place(ada, LEFT, Direction.SOUTH);
        place(ada, RIGHT, Direction.SOUTH);
        image = image(server, ada.getUUID());
        // Overwrites the library file with a real 4 x 1 PNG.
        ImageIO.write(new BufferedImage(4, 1, BufferedImage.TYPE_INT_ARGB), "png", ServerImageManager.getImageFilePath(server, image).toFile());
        send(new SelectImageC2SPacket(LEFT, image));
        assertFalse(frame().containsKey(LEFT)); // asks for the texture, which the server sends at once
        return ada;
    }

    @Test
    void drawsTheImageAcrossItsBlocksWithinViewDistance() throws Exception {
        MinecraftServer server = start(world);
        ServerPlayer ada = show(server);
        assertTrue(RenderPipelines.getStaticPipelines().containsAll(List.of(ScreenRenderTypes.SCREEN_PIPELINE, ScreenColorRestore.PIPELINE)));
        // The 4:1 image on a 2 x 1 display keeps its ratio, so it fills the full width and half
        // the height: 0.5 of a block, centred from y 0.25 to 0.75. The width of the texture splits
        // as u 0 to 0.5 on the left block and 0.5 to 1 on the right.
        assertEquals(Map.of(LEFT, "1.00 0.75 -0.001 0.00 0.00 / 0.00 0.25 -0.001 0.50 1.00",
                RIGHT, "1.00 0.75 -0.001 0.50 0.00 / 0.00 0.25 -0.001 1.00 1.00"), frame()); // kept 4:1, centred
        // aspect false, with the display size 2 x 1, makes the image fill each block from y 0 to
        // 1.
        PacketRegistries.sendToPlayer(ada, new UpdateScreenS2CPacket(LEFT, LEFT, image, false, "", 2, 1));
        assertEquals("1.00 1.00 -0.001 0.50 0.00 / 0.00 0.00 -0.001 1.00 1.00", frame().get(RIGHT)); // stretched

        SimplyScreensUiPreferences.setViewDistance(16);
        // At z 30.5 the player is 27.5 blocks from the screens at z = 3. That is beyond a view
        // distance of 16, so nothing is drawn, but within 32, where both blocks draw again.
        ada.teleportTo(0.5, 64, 30.5);
        assertEquals(Map.of(), frame());
        SimplyScreensUiPreferences.setViewDistance(32);
        assertEquals(2, frame().size());
        ada.teleportTo(0.5, 64, 5.5);
        send(new SelectImageC2SPacket(LEFT, image = image(server, ada.getUUID()))); // the PNG signature only: undecodable
        for (int i = 0; i < 5; i++) client.renderFrame();
        // Five frames with an image that fails to decode still send exactly one
        // RequestImageC2SPacket for it.
        assertEquals(1, NetworkManager.DELIVERED.stream().filter(d -> d.payload() instanceof RequestImageC2SPacket r && r.image.equals(image)).count());
        server.stop();
    }

    @Test
    void changingLevelAndDisconnectingClearWhatWasDrawn() throws Exception {
        MinecraftServer server = start(world);
        show(server);
        frame();
        ClientLevel first = client.level;
        // TILES is keyed by client level, so switching levels drops the old level's entry while
        // the render types stay cached.
        assertTrue(ScreenBlockEntityRenderer.TILES.containsKey(first));
        client.setLevel(new ClientLevel()); // as to another dimension
        assertFalse(ScreenBlockEntityRenderer.TILES.containsKey(first));
        assertFalse(ScreenBlockEntityRenderer.RENDER_TYPES.isEmpty());
        client.disconnect();
        // Disconnecting empties both renderer maps and drops the image's texture.
        assertTrue(ScreenBlockEntityRenderer.TILES.isEmpty() && ScreenBlockEntityRenderer.RENDER_TYPES.isEmpty());
        assertNull(ClientImageManager.getImageTexture(image));
        server.stop();
    }
}
