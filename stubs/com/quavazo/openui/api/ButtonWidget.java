// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a button with a label, styles
// (default, primary, ghost; small), own colours, enabled state, and an action run on click.
package com.quavazo.openui.api;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class ButtonWidget extends UIComponent {
    private enum Style { DEFAULT, PRIMARY, GHOST }

    private final Supplier<Component> label;
    private Runnable action = () -> {};
    private Style style = Style.DEFAULT;
    private boolean small;
    private boolean enabled = true;
    private boolean pressed;
    private boolean customColors;
    private int background;
    private int hoverBackground;

    public ButtonWidget(Supplier<Component> label) {
        this.label = label;
    }

    public ButtonWidget(Component label) {
        this(() -> label);
    }

    public Component getLabel() {
        return label.get();
    }

    public ButtonWidget onPress(Runnable action) {
        this.action = action;
        return this;
    }

    public ButtonWidget enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ButtonWidget primary() {
        style = Style.PRIMARY;
        return this;
    }

    public ButtonWidget ghost() {
        style = Style.GHOST;
        return this;
    }

    public ButtonWidget small() {
        small = true;
        return this;
    }

    public void setColors(int background, int hoverBackground) {
        this.customColors = true;
        this.background = background;
        this.hoverBackground = hoverBackground;
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : font == null ? 0 : font.width(getLabel()) + (small ? 8 : 16);
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : small ? 16 : 20;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        Theme.Colors colors = theme().colors();
        boolean hover = enabled && contains(mouseX, mouseY);
        int fill = customColors ? (hover ? hoverBackground : background)
                : style == Style.PRIMARY ? colors.primary()
                : hover ? colors.surfaceVariant() : style == Style.GHOST ? 0 : colors.surfaceRaised();
        if (fill >>> 24 != 0) {
            graphics.fill(x, y, x + width, y + height, fill);
        }
        if (isFocused()) {
            graphics.fill(x, y + height - 1, x + width, y + height, colors.primary());
        }
        String text = getLabel().getString();
        if (!text.isEmpty()) {
            int color = !enabled ? colors.textMuted() : style == Style.PRIMARY ? colors.onPrimary() : colors.text();
            graphics.drawString(font, text, x + (width - font.width(text)) / 2, y + (height - font.lineHeight + 1) / 2, color);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!enabled || button != 0 || !contains(mx, my)) {
            return false;
        }
        pressed = true;
        focus();
        action.run();
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        boolean wasPressed = pressed;
        pressed = false;
        return wasPressed;
    }
}
