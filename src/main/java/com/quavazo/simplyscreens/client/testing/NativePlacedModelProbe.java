/*
 * Smoke-tests, only when the system property simplyscreens.mediaSmokeTest is true, that a placed
 * screen block renders with real model data and leaves a screenshot behind. verifyAndCapture
 * collects the block's baked quads and rejects them if they match the reference missing model or
 * sprite. It then writes a screenshot named after the session and reads it back to confirm its
 * size. Every failure throws IllegalStateException with a message starting
 * SIMPLYSCREENS_LEGACY_MEDIA_FAIL, and success prints one PASS line to standard output.
 */
package com.quavazo.simplyscreens.client.testing;

import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ScreenShotHelper;

public final class NativePlacedModelProbe {
    private NativePlacedModelProbe() {
    }

    public static void verifyAndCapture(Minecraft minecraft, ScreenBlockEntity entity, UUID sessionId) {
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case, so
        // an unset property or any other value makes the probe do nothing.
        if (!Boolean.getBoolean("simplyscreens.mediaSmokeTest")) {
            return;
        }
        IBlockState blockState = minecraft.field_71441_e.func_180495_p(entity.func_174877_v());
        IBakedModel model = minecraft.func_175602_ab().func_184389_a(blockState);
        IBakedModel missing = minecraft.func_175602_ab().func_175023_a().func_178126_b().func_174951_a();
        TextureAtlasSprite missingSprite = minecraft.func_147117_R().func_174944_f();
        // Starts with the unsided quads (null facing) and then adds the quads for each of the six
        // faces, all with seed 0, so quads on any face make the model count as non-empty.
        List<BakedQuad> quads = new ArrayList<>(model.func_188616_a(blockState, null, 0L));
        for (EnumFacing side : EnumFacing.values()) {
            quads.addAll(model.func_188616_a(blockState, side, 0L));
        }
        if (model == missing || quads.isEmpty()) {
            fail("placed block resolves to missing/empty native model");
        }
        for (BakedQuad quad : quads) {
            // A sprite counts as missing if it is null, is the reference sprite itself, or is a
            // different object whose func_94215_i value equals the reference sprite's.
            if (quad.func_187508_a() == null || quad.func_187508_a() == missingSprite
                    || missingSprite.func_94215_i().equals(quad.func_187508_a().func_94215_i())) {
                fail("placed block resolves to missing native sprite");
            }
        }
        String screenshotName = "simplyscreens-legacy-media-" + sessionId + ".png";
        File screenshot = new File(new File(minecraft.field_71412_D, "screenshots"), screenshotName);
        // A file left from an earlier run could pass the read-back check below, so an existing
        // file fails the probe before capture.
        if (screenshot.exists()) {
            fail("screenshot evidence already exists");
        }
        // Uses the same directory and file name that the File above was built from, and
        // field_71443_c and field_71440_d as the size the read-back expects.
        ScreenShotHelper.func_148259_a(minecraft.field_71412_D, screenshotName, minecraft.field_71443_c,
                minecraft.field_71440_d, minecraft.func_147110_a());
        try {
            BufferedImage image = ImageIO.read(screenshot);
            // ImageIO.read returns null when no reader accepts the file; fail throws
            // IllegalStateException, which the IOException catch below does not intercept.
            if (image == null || image.getWidth() != minecraft.field_71443_c
                    || image.getHeight() != minecraft.field_71440_d) {
                fail("native screenshot missing or invalid");
            }
        } catch (IOException exception) {
            // Read errors get the same message prefix as fail, with the IOException kept as the
            // cause.
            throw new IllegalStateException("SIMPLYSCREENS_LEGACY_MEDIA_FAIL screenshot capture", exception);
        }
        System.out.println("SIMPLYSCREENS_LEGACY_PLACED_MODEL_PASS modelNonMissing=true spritesNonMissing=true screenshot=" + screenshotName);
    }

    /**
     * Never returns normally, so each call ends verifyAndCapture.
     */
    private static void fail(String reason) {
        throw new IllegalStateException("SIMPLYSCREENS_LEGACY_MEDIA_FAIL " + reason);
    }
}
