// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a column or row that places its visible
// children one after another with padding and gaps; children marked grow() share the space left over.
package com.quavazo.openui.layout;

import com.quavazo.openui.api.UIComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import java.util.List;

public class Stack extends UIComponent {
    private final boolean vertical;
    private int gap;
    private int padding;
    private int background;

    private Stack(boolean vertical) {
        this.vertical = vertical;
    }

    public static Stack column() {
        return new Stack(true);
    }

    public static Stack row() {
        return new Stack(false);
    }

    public Stack gap(int gap) {
        this.gap = gap;
        return this;
    }

    public Stack padding(int padding) {
        this.padding = padding;
        return this;
    }

    public Stack background(int argb) {
        this.background = argb;
        return this;
    }

    public Stack add(UIComponent... components) {
        children.addAll(List.of(components));
        relayout();
        return this;
    }

    public Stack clear() {
        children.clear();
        return this;
    }

    private List<UIComponent> shown() {
        return children.stream().filter(UIComponent::isVisible).toList();
    }

    private int along(UIComponent child, Font font) {
        return vertical ? child.preferredHeight(font) : child.preferredWidth(font);
    }

    private int across(UIComponent child, Font font) {
        return vertical ? child.preferredWidth(font) : child.preferredHeight(font);
    }

    private int preferred(Font font, boolean main) {
        List<UIComponent> shown = shown();
        int size = 0;
        for (UIComponent child : shown) {
            size = main ? size + along(child, font) : Math.max(size, across(child, font));
        }
        return size + 2 * padding + (main ? gap * Math.max(0, shown.size() - 1) : 0);
    }

    @Override
    public int preferredWidth(Font font) {
        return fixedWidth >= 0 ? fixedWidth : preferred(font, !vertical);
    }

    @Override
    public int preferredHeight(Font font) {
        return fixedHeight >= 0 ? fixedHeight : preferred(font, vertical);
    }

    @Override
    protected void layoutChildren(Font font) {
        List<UIComponent> shown = shown();
        int innerMain = (vertical ? height : width) - 2 * padding;
        int innerCross = (vertical ? width : height) - 2 * padding;
        int used = gap * Math.max(0, shown.size() - 1);
        int growing = 0;
        for (UIComponent child : shown) {
            if (child.grows()) {
                growing++;
            } else {
                used += along(child, font);
            }
        }
        int share = growing == 0 ? 0 : Math.max(0, innerMain - used) / growing;
        int position = (vertical ? y : x) + padding;
        for (UIComponent child : shown) {
            int size = child.grows() ? share : along(child, font);
            if (vertical) {
                child.layoutTree(font, x + padding, position, innerCross, size);
            } else {
                child.layoutTree(font, position, y + padding, size, innerCross);
            }
            position += size + gap;
        }
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        if (background >>> 24 != 0) {
            graphics.fill(x, y, x + width, y + height, background);
        }
        super.render(graphics, font, mouseX, mouseY, partialTick);
    }
}
