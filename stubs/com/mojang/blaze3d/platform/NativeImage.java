// Stand-in for Minecraft (not served by any registry): an image in memory, decoded from PNG bytes only, as the game's reader.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private BufferedImage image;

    public static NativeImage read(InputStream input) throws IOException {
        byte[] bytes = input.readAllBytes();
        if (!Arrays.equals(PNG_SIGNATURE, Arrays.copyOf(bytes, 8))) throw new IOException("Not a PNG image");
        NativeImage read = new NativeImage();
        read.image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (read.image == null) throw new IOException("Bad image data");
        return read;
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    /** The pixel at x, y as ARGB. */
    public int getPixel(int x, int y) { return image.getRGB(x, y); }
    /**
     * Closing drops the image, so getWidth then throws, unlike Minecraft's.
     */
    @Override public void close() { image = null; }
}
