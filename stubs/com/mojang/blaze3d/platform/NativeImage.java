// Stand-in for Minecraft (not served by any registry): an image in memory, decoded from PNG or JPEG bytes.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private BufferedImage image;

    public static NativeImage read(InputStream input) throws IOException {
        NativeImage read = new NativeImage();
        read.image = ImageIO.read(input);
        if (read.image == null) throw new IOException("Bad image data");
        return read;
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    /** The pixel at x, y as ARGB. */
    public int getPixel(int x, int y) { return image.getRGB(x, y); }
    @Override public void close() { image = null; }
}
