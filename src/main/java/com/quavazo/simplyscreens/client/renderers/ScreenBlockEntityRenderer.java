/*
 * Draws each screen block's share of its display's image as one textured quad. For every block it
 * takes the anchor's image and skips blocks whose texture ClientImageManager does not yet hold. It
 * then derives the block's column and row inside the display and looks up, or computes with
 * ScreenTileLayout, which part of the face and of the image the block covers. Tiles are cached per
 * level by layout, and render types per texture, until clearCaches or clearLevel drops them.
 */
package com.quavazo.simplyscreens.client.renderers;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.quavazo.simplyscreens.ScreenTileLayout;
import com.quavazo.simplyscreens.ScreenTileLayout.Tile;
import com.quavazo.simplyscreens.blocks.ScreenBlock;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;
import com.quavazo.simplyscreens.client.ui.SimplyScreensUiPreferences;
import com.quavazo.simplyscreens.helpers.ClientImageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Draws on each screen block its part of the display's image, within the player's personal view distance. */
public class ScreenBlockEntityRenderer implements BlockEntityRenderer<ScreenBlockEntity> {
    static final Map<Identifier, RenderType> RENDER_TYPES = new HashMap<>();
    /**
     * Kept per level so that clearLevel can drop one level's tiles; equal Layout records share one
     * Tile.
     */
    static final Map<Level, Map<Layout, Tile>> TILES = new HashMap<>();

    record Layout(int column, int row, int width, int height, int imageWidth, int imageHeight, boolean aspect) {
        Tile tile() { return ScreenTileLayout.tile(column, row, width, height, imageWidth, imageHeight, aspect); }
    }

    public ScreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        ImageLoadScreen.loadPreferences();
    }

    public static void clearCaches() {
        RENDER_TYPES.clear();
        TILES.clear();
    }

    public static void clearLevel(Level level) { TILES.remove(level); }

    @Override
    public int getViewDistance() { return SimplyScreensUiPreferences.getViewDistance(); }

    @Override
    public void render(ScreenBlockEntity screen, float partialTick, MultiBufferSource buffers, Vec3 cameraPos) {
        UUID image = screen.getResolvedImageId();
        Identifier texture = image == null ? null : ClientImageManager.getTextureLocation(image);
        if (texture == null) return;
        ScreenBlockEntity anchor = screen.getAnchorEntity();
        Direction facing = screen.getBlockState().getValue(ScreenBlock.FACING), right = facing.getCounterClockWise();
        BlockPos pos = screen.getBlockPos(), corner = anchor.getBlockPos();
        NativeImage pixels = ClientImageManager.getImageTexture(image).getPixels();
        // Column counts to the right of the anchor and row counts downward: an anchor at y 65 and
        // a block at y 64 give row 1.
        Layout layout = new Layout((pos.getX() - corner.getX()) * right.getStepX() + (pos.getZ() - corner.getZ()) * right.getStepZ(),
                corner.getY() - pos.getY(), anchor.getScreenWidth(), anchor.getScreenHeight(), pixels.getWidth(), pixels.getHeight(),
                anchor.isMaintainAspectRatio());
        Tile tile = TILES.computeIfAbsent(screen.getLevel(), level -> new HashMap<>()).computeIfAbsent(layout, Layout::tile);
        // With aspect kept, an image may miss a block entirely. For example, a 200x100 image on a
        // 1x3 display becomes 1 wide and 0.5 high, centred from 1.25 to 1.75 down, so rows 0 and 2
        // draw nothing.
        if (tile.isEmpty()) return;
        VertexConsumer buffer = buffers.getBuffer(RENDER_TYPES.computeIfAbsent(texture, ScreenRenderTypes::screen));
        // Top-left, bottom-left, bottom-right and top-right of the tile.
        float[][] corners = {{tile.minX(), tile.minY(), tile.minU(), tile.minV()}, {tile.minX(), tile.maxY(), tile.minU(), tile.maxV()},
                {tile.maxX(), tile.maxY(), tile.maxU(), tile.maxV()}, {tile.maxX(), tile.minY(), tile.maxU(), tile.minV()}};
        for (float[] c : corners) { // just in front of the face; x to the right and y down from its top-left corner
            float across = c[0] - 0.5F;
            // Tile y runs down while block y runs up, hence 1 - c[1]; 0.501 along facing puts the
            // quad 0.001 outside the face.
            buffer.addVertex(0.5F + facing.getStepX() * 0.501F + right.getStepX() * across, 1 - c[1],
                    0.5F + facing.getStepZ() * 0.501F + right.getStepZ() * across).setUv(c[2], c[3]);
        }
    }
}
