// Stand-in for Minecraft (not served by any registry): the client's screen slot and overlay, sized in GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Font font;
    private int width;
    private int height;
    private Screen screen;
    private Overlay overlay;

    public Gui(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
    }

    /** Closes the open screen (removed) and opens the given one (init), or none for null. */
    public void setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        if (previous != null) {
            previous.removed();
        }
        if (next != null) {
            next.init(this, font, width, height);
        }
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    /** A new GUI size lays the open screen out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.init(this, font, width, height);
        }
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
