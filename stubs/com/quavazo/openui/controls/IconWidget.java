// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a texture icon drawn centred in its bounds.
package com.quavazo.openui.controls;

import com.quavazo.openui.api.UIComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class IconWidget extends UIComponent {
    private final Identifier texture;
    private final int textureWidth;
    private final int textureHeight;
    private int size = 16;

    private IconWidget(Identifier texture, int textureWidth, int textureHeight) {
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static IconWidget texture(String namespace, String path, int textureWidth, int textureHeight) {
        return new IconWidget(Identifier.fromNamespaceAndPath(namespace, path), textureWidth, textureHeight);
    }

    public IconWidget size(int size) {
        this.size = size;
        return this;
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : size;
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : size;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        int shown = Math.min(size, Math.min(width, height));
        graphics.blit(texture, x + (width - shown) / 2, y + (height - shown) / 2, shown, shown, 0, 0,
                textureWidth, textureHeight, textureWidth, textureHeight);
    }
}
