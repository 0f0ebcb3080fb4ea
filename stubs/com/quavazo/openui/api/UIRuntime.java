// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): holds a component tree, lays it out
// in the screen size, renders it with the hovered component's tooltip, and routes mouse and keyboard input.
package com.quavazo.openui.api;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class UIRuntime {
    private UIComponent root = new UIComponent();
    private Font font;
    private int width;
    private int height;

    public UIComponent root() {
        return root;
    }

    public void setRoot(UIComponent root) {
        this.root = root;
        layout();
    }

    public void resize(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
        layout();
    }

    public void layout() {
        if (font != null) {
            root.layoutTree(font, 0, 0, width, height);
        }
    }

    /** Lays the tree out for the coming frame. */
    public void preRender(int mouseX, int mouseY) {
        layout();
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        preRender(mouseX, mouseY);
        root.render(graphics, font, mouseX, mouseY, partialTick);
        UIComponent hovered = root.hit(mouseX, mouseY);
        Component tooltip = hovered == null ? null : hovered.tooltip();
        if (tooltip != null && !tooltip.getString().isEmpty()) {
            int tx = Math.min(mouseX + 12, width - font.width(tooltip) - 4);
            int ty = Math.max(4, mouseY - 12);
            graphics.fill(tx - 3, ty - 3, tx + font.width(tooltip) + 3, ty + font.lineHeight + 3, root.theme().colors().surface());
            graphics.drawString(font, tooltip, tx, ty, root.theme().colors().text());
        }
    }

    /** The component holding keyboard focus, or null. */
    public UIComponent focused() {
        return focused(root);
    }

    private static UIComponent focused(UIComponent component) {
        if (component.isFocused()) {
            return component;
        }
        for (UIComponent child : component.children()) {
            UIComponent found = focused(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clearFocus(UIComponent component) {
        component.clearFocus();
        component.children().forEach(UIRuntime::clearFocus);
    }

    /** A click moves focus to the component that takes it (or to none). */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        clearFocus(root);
        return after(root.mouseClicked(mouseX, mouseY, button));
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return after(root.mouseReleased(mouseX, mouseY, button));
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return after(root.mouseScrolled(mouseX, mouseY, delta));
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        UIComponent target = focused();
        return after(target != null && target.keyPressed(keyCode, scanCode, modifiers));
    }

    public boolean charTyped(char character, int modifiers) {
        UIComponent target = focused();
        return after(target != null && target.charTyped(character, modifiers));
    }

    private boolean after(boolean handled) {
        if (handled) {
            layout();
        }
        return handled;
    }
}
