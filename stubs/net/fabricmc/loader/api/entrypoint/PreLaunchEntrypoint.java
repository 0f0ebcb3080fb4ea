// Stand-in for Fabric Loader (not served by any registry): a mod's "preLaunch" entrypoint.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
