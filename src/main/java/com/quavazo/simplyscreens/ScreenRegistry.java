package com.quavazo.simplyscreens;

import com.quavazo.simplyscreens.helpers.ScreenAccessService;

import java.nio.file.Path;
import java.util.UUID;

/** The world's screen networks, loaded and saved with the world. */
public final class ScreenRegistry {
    public static final String FILE_NAME = "screen_networks.json";
    private static ScreenNetworkService networks;

    private ScreenRegistry() {
    }

    public static ScreenNetworkService networks() {
        return networks;
    }

    public static void load(Path worldRoot) {
        networks = new ScreenNetworkService(worldRoot.resolve(FILE_NAME), ScreenAccessService::refreshLoadedContent);
    }

    public static void save() {
        if (networks != null) networks.save();
    }

    /**
     * Unlinks a display from the network it answered to: it answers to its own key again (created for the network's
     * owner if it has none yet) and keeps showing image.
     */
    public static void detachDisplay(UUID displayId, String accessKey, UUID image) {
        String own = ScreenNetworkService.display(displayId);
        ScreenNetworkService.State network = networks.snapshot(accessKey);
        networks.ensure(own, image, network == null ? null : network.owner());
        networks.setDisplayState(displayId, new ScreenNetworkService.DisplayState("", false));
        networks.setImage(own, image);
    }

    /** Shows the slideshow's current image on whatever shows key. */
    public static void reconcileContent(String key, UUID image) {
        networks.setImage(key, image);
    }
}
