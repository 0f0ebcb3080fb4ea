// Stand-in for Minecraft (not served by any registry): the game window; its GUI scale is the client's guiScale option.
package com.mojang.blaze3d.platform;

import net.minecraft.client.OptionInstance;

public class Window {
    private final OptionInstance<Integer> guiScale;

    public Window(OptionInstance<Integer> guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScale() { return guiScale.get(); }
}
