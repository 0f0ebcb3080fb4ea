// Stand-in for Minecraft (not served by any registry): the registry lookup handed to block entity saving.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
