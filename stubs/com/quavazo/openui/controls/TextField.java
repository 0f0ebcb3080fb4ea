// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a one-line text input bound to a
// Signal<String>; focused by a click, it takes typed characters and Backspace.
package com.quavazo.openui.controls;

import com.quavazo.openui.api.Theme;
import com.quavazo.openui.api.UIComponent;
import com.quavazo.openui.state.Signal;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TextField extends UIComponent {
    private final Signal<String> value;
    private Component placeholder = Component.empty();
    private int maxLength = 256;

    public TextField(Signal<String> value) {
        this.value = value;
    }

    public TextField placeholder(Component placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public TextField maxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : 120;
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : 20;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) {
            return false;
        }
        focus();
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (character < ' ' || character == 127 || value.get().length() >= maxLength) {
            return false;
        }
        value.set(value.get() + character);
        return true;
    }

    /** Backspace (GLFW key 259) removes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        String text = value.get();
        if (keyCode != 259 || text.isEmpty()) {
            return false;
        }
        value.set(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        Theme.Colors colors = theme().colors();
        graphics.fill(x, y, x + width, y + height, isFocused() ? colors.primary() : colors.outline());
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, colors.surface());
        String text = value.get() + (isFocused() ? "_" : "");
        int ty = y + (height - font.lineHeight + 1) / 2;
        if (value.get().isEmpty() && !isFocused()) {
            graphics.drawString(font, font.plainSubstrByWidth(placeholder.getString(), width - 8), x + 4, ty, colors.textMuted());
            return;
        }
        // The end of the text stays visible while typing.
        String tail = new StringBuilder(font.plainSubstrByWidth(new StringBuilder(text).reverse().toString(), width - 8)).reverse().toString();
        graphics.drawString(font, tail, x + 4, ty, colors.text());
    }
}
