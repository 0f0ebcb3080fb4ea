// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): one line of text, cut at its width.
package com.quavazo.openui.controls;

import com.quavazo.openui.api.UIComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class Label extends UIComponent {
    private final Supplier<Component> text;
    private boolean muted;

    public Label(Supplier<Component> text) {
        this.text = text;
    }

    public Label(Component text) {
        this(() -> text);
    }

    public Label muted() {
        muted = true;
        return this;
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : font.width(text.get());
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : font.lineHeight;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, font.plainSubstrByWidth(text.get().getString(), width), x, y + (height - font.lineHeight) / 2,
                muted ? theme().colors().textMuted() : theme().colors().text());
    }
}
