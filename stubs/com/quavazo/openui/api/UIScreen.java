// Stand-in for OpenUI MC (the maker's UI library, not served by any registry): a Minecraft screen that owns a
// UIRuntime, builds its component tree on init and passes drawing and input to the runtime.
package com.quavazo.openui.api;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class UIScreen extends Screen {
    private final UIRuntime runtime = new UIRuntime();

    protected UIScreen(Component title) {
        super(title);
    }

    public UIRuntime uiRuntime() {
        return runtime;
    }

    /** The component tree of this screen; built again on every init (opening and resizing). */
    protected abstract UIComponent build();

    @Override
    protected void init() {
        runtime.resize(font, width, height);
        runtime.setRoot(build());
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        runtime.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return runtime.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return runtime.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return runtime.mouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return runtime.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return runtime.charTyped(character, modifiers);
    }
}
