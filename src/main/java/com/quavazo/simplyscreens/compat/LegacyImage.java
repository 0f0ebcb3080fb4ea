/*
 * Wraps a BufferedImage that is either created blank in TYPE_INT_ARGB or decoded from a stream. It
 * exposes the size, single-pixel writes and the raw image until close releases it.
 */
package com.quavazo.simplyscreens.compat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class LegacyImage implements AutoCloseable {
    private BufferedImage image;

    public LegacyImage(int width, int height, boolean zeroInitialize) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private LegacyImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * ImageIO.read returns null when no installed reader recognises the data, and that case
     * becomes an IOException so callers handle a single failure type.
     */
    public static LegacyImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("Invalid image data");
        }
        return new LegacyImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** Takes an ABGR pixel and stores it as ARGB, swapping red and blue. */
    public void setPixelRGBA(int x, int y, int abgr) {
        // Example: 0xFF0000FF gives alpha 0xFF, red 0xFF, green 0 and blue 0, and is stored as
        // 0xFFFF0000; the unsigned shift keeps alpha within 0 to 255.
        int alpha = abgr >>> 24;
        int red = abgr & 0xFF;
        int green = (abgr >>> 8) & 0xFF;
        int blue = (abgr >>> 16) & 0xFF;
        image.setRGB(x, y, alpha << 24 | red << 16 | green << 8 | blue);
    }

    public BufferedImage buffered() {
        return image;
    }

    /**
     * After close, image is null, so getWidth, getHeight and setPixelRGBA throw
     * NullPointerException; close itself can be called repeatedly.
     */
    @Override
    public void close() {
        if (image != null) {
            image.flush();
        }
        image = null;
    }
}
