// Stand-in for Fabric Loader (not served by any registry): a mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
