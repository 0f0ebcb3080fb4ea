// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): shows its content at full preferred
// height inside its own bounds, clipped, and scrolls it by the wheel (24 pixels per unit).
package com.quavazo.openui.controls;

import com.quavazo.openui.api.UIComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ScrollArea extends UIComponent {
    public static final int STEP = 24;
    private static final int BAR = 6;
    private final UIComponent content;
    private int contentHeight;
    private double scroll;

    public ScrollArea(UIComponent content) {
        this.content = content;
        children.add(content);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - height);
    }

    @Override
    protected void layoutChildren(Font font) {
        contentHeight = content.preferredHeight(font);
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        content.layoutTree(font, x, y - (int) scroll, width - BAR, Math.max(contentHeight, height));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        if (super.mouseScrolled(mx, my, delta)) {
            return true;
        }
        if (!contains(mx, my) || maxScroll() == 0) {
            return false;
        }
        scroll -= delta * STEP;
        relayout();
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(x, y, x + width, y + height);
        super.render(graphics, font, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        if (maxScroll() > 0) {
            int thumb = Math.max(8, height * height / contentHeight);
            int top = y + (int) ((height - thumb) * scroll / maxScroll());
            graphics.fill(x + width - BAR, y, x + width, y + height, theme().colors().surfaceRaised());
            graphics.fill(x + width - BAR, top, x + width, top + thumb, theme().colors().surfaceVariant());
        }
    }
}
