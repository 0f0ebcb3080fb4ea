// Stand-in for Fabric Loader (not served by any registry): the side the game runs as.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
