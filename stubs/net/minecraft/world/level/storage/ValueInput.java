// Stand-in for Minecraft (not served by any registry): what a block entity reads its saved data from.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String fallback);

    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);
}
