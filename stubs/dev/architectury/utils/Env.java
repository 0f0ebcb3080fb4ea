// Stand-in for Architectury API (not served by any registry): the side the game runs as.
package dev.architectury.utils;

public enum Env {
    CLIENT, SERVER
}
