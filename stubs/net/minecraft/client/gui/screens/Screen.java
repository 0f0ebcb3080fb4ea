// Stand-in for Minecraft (not served by any registry): the base of a GUI screen; subclasses build in init() and take input.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Gui gui;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the screen slot on opening and on resize. */
    public final void init(Gui gui, Font font, int width, int height) {
        this.gui = gui;
        this.font = font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** Once per client tick while open. */
    public void tick() {
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** Escape (GLFW key 256) closes the screen. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    /** Called when the screen leaves the slot. */
    public void removed() {
    }

    public void onClose() {
        if (gui != null && gui.screen() == this) {
            gui.setScreen(null);
        }
    }
}
