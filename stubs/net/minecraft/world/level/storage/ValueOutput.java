// Stand-in for Minecraft (not served by any registry): what a block entity writes its saved data to.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);
}
