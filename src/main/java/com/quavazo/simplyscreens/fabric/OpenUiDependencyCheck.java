/*
 * Runs before game launch and, on the client only, stops startup with an IllegalStateException
 * unless OpenUI MC is installed at a version within the range that the owning mod declares for it.
 * onPreLaunch reads both mods' metadata from the loader, with a missing OpenUI mod passed as null,
 * and hands them to validate, which applies the rule.
 */
package com.quavazo.simplyscreens.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class OpenUiDependencyCheck implements PreLaunchEntrypoint {

    @Override
    public void onPreLaunch() {
        FabricLoader loader = FabricLoader.getInstance();
        if (loader.getEnvironmentType() != EnvType.CLIENT) {
            return;
        }

        // orElseThrow fails with NoSuchElementException if no container is registered under
        // "simply_screens".
        ModMetadata owner = loader.getModContainer("simply_screens").orElseThrow().getMetadata();
        ModMetadata openUi = loader.getModContainer("openui_mc").map(ModContainer::getMetadata).orElse(null);
        validate(loader.getEnvironmentType(), owner, openUi);
    }

    static void validate(EnvType environment, ModMetadata owner, ModMetadata openUi) {

        // validate is package-visible and can be called without onPreLaunch, so it checks the
        // environment itself; dedicated servers skip the requirement.
        if (environment != EnvType.CLIENT) {
            return;
        }

        // Only a SUGGESTS entry counts, so the loader does not enforce the dependency and this
        // check does. If that entry is absent, validate fails with its own message.
        ModDependency dependency = owner.getDependencies().stream()
                .filter(entry -> entry.getModId().equals("openui_mc")
                        && entry.getKind() == ModDependency.Kind.SUGGESTS)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing OpenUI client dependency declaration"));
        // An absent mod and an out-of-range version share one message, whose Found part shows
        // either "not installed" or the installed friendly version.
        if (openUi == null || !dependency.matches(openUi.getVersion())) {
            throw new IllegalStateException(owner.getName() + " requires OpenUI MC (openui_mc) "
                    + dependency.getVersionRequirements()
                    + " on the client. Install a compatible OpenUI MC jar. Found: "
                    + (openUi == null ? "not installed" : openUi.getVersion().getFriendlyString()));
        }
    }
}
