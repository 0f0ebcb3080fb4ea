// Stand-in for Architectury API (not served by any registry): the loader's folders and side, as Fabric gives them.
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class Platform {
    private Platform() {
    }

    public static Path getConfigFolder() {
        return FabricLoader.getInstance().getConfigDir();
    }

    public static Env getEnvironment() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT ? Env.CLIENT : Env.SERVER;
    }
}
