// Stand-in for Minecraft (not served by any registry): something drawn over the screen (e.g. resource loading) that holds input.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
