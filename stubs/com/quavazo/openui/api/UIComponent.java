// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): the base of every component — key,
// children, bounds, tooltip, preferred size, layout, render and input, which a plain component passes to its children.
package com.quavazo.openui.api;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class UIComponent {
    protected final List<UIComponent> children = new ArrayList<>();
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Font lastFont;
    protected int fixedWidth = -1;
    protected int fixedHeight = -1;
    private boolean grow;
    private boolean visible = true;
    private boolean focused;
    private String key;
    private Component tooltip;

    public String key() { return key; }

    public UIComponent key(String key) {
        this.key = key;
        return this;
    }

    public List<UIComponent> children() { return children; }
    public Component tooltip() { return tooltip; }

    public UIComponent tooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public UIComponent width(int width) {
        this.fixedWidth = width;
        this.width = width;
        return this;
    }

    public UIComponent height(int height) {
        this.fixedHeight = height;
        this.height = height;
        return this;
    }

    /** In a row or column, this component shares the space the others leave. */
    public UIComponent grow() {
        this.grow = true;
        return this;
    }

    public boolean grows() { return grow; }

    public UIComponent visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() { return visible; }
    public Theme theme() { return Theme.current(); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : 0;
    }

    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : 0;
    }

    /** Places this component in the given bounds and lays out its children. */
    public void layoutTree(Font font, int x, int y, int width, int height) {
        this.lastFont = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        layoutChildren(font);
    }

    /** By default every child fills this component's bounds. */
    protected void layoutChildren(Font font) {
        for (UIComponent child : children()) {
            child.layoutTree(font, x, y, width, height);
        }
    }

    protected void relayout() {
        if (lastFont != null) {
            layoutTree(lastFont, x, y, width, height);
        }
    }

    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        for (UIComponent child : children()) {
            if (child.isVisible()) {
                child.render(graphics, font, mouseX, mouseY, partialTick);
            }
        }
    }

    public boolean contains(double px, double py) {
        return visible && px >= x && py >= y && px < x + width && py < y + height;
    }

    /** The deepest visible component under the point, or null. */
    public UIComponent hit(double px, double py) {
        if (!contains(px, py)) {
            return null;
        }
        List<UIComponent> list = children();
        for (int i = list.size() - 1; i >= 0; i--) {
            UIComponent found = list.get(i).hit(px, py);
            if (found != null) {
                return found;
            }
        }
        return this;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) {
            return false;
        }
        List<UIComponent> list = children();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).mouseClicked(mx, my, button)) {
                return true;
            }
        }
        return false;
    }

    /** Releases and drags reach every component, so one that was pressed can finish even off its bounds. */
    public boolean mouseReleased(double mx, double my, int button) {
        boolean handled = false;
        for (UIComponent child : List.copyOf(children())) {
            handled |= child.mouseReleased(mx, my, button);
        }
        return handled;
    }

    public boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) {
            return false;
        }
        List<UIComponent> list = children();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).mouseScrolled(mx, my, delta)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    public boolean isFocused() { return focused; }
    protected void focus() { focused = true; }
    public void clearFocus() { focused = false; }
}
