/*
 * Pairs a DynamicTexture built from a LegacyImage's BufferedImage with that LegacyImage, so
 * releasing the texture also closes the image.
 */
package com.quavazo.simplyscreens.compat;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class LegacyDynamicTexture extends DynamicTexture implements AutoCloseable {
    private LegacyImage pixels;

    public LegacyDynamicTexture(LegacyImage pixels) {
        super(pixels.buffered());
        this.pixels = pixels;
    }

    public LegacyImage getPixels() {
        return pixels;
    }

    /**
     * Releases the texture through super, then closes the image; pixels is null afterwards, so
     * repeat calls skip close and getPixels returns null.
     */
    @Override
    public void func_147631_c() {
        super.func_147631_c();
        if (pixels != null) {
            pixels.close();
        }
        pixels = null;
    }

    @Override
    public void close() {
        func_147631_c();
    }
}
