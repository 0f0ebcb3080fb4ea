// Stand-in for Minecraft (not served by any registry): the client's options; only the GUI scale is asked for.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<Integer> guiScale() { return guiScale; }
}
