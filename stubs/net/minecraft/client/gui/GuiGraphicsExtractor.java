// Stand-in for Minecraft (not served by any registry): the GUI draw context; it records every draw call in order.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    /** One recorded call: kind is fill, text, blit, scissor or unscissor; text holds the string or the texture id. */
    public record Op(String kind, int x1, int y1, int x2, int y2, int color, String text) {
    }

    private final List<Op> ops = new ArrayList<>();

    public List<Op> ops() {
        return ops;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        ops.add(new Op("text", x, y, x + font.width(text), y + font.lineHeight, color, text));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a texture of the given size scaled into width x height at x, y. */
    public void blit(Identifier texture, int x, int y, int width, int height, float u, float v,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        ops.add(new Op("blit", x, y, x + width, y + height, -1, texture.toString()));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        ops.add(new Op("scissor", x1, y1, x2, y2, 0, null));
    }

    public void disableScissor() {
        ops.add(new Op("unscissor", 0, 0, 0, 0, 0, null));
    }
}
