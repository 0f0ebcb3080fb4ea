/*
 * Registers a dynamic texture with the texture manager under a "simply_screens" location built
 * from "media/" plus the key, and later releases it. Release hands the manager's internal
 * location-to-texture map, the location, the texture and its close action to OwnedTextureReleaser.
 */
package com.quavazo.simplyscreens.client.compat;

import com.quavazo.simplyscreens.client.mixin.TextureManagerAccessor;
import com.quavazo.simplyscreens.compat.OwnedTextureReleaser;

import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

public final class LegacyTextureLifecycle {
    private LegacyTextureLifecycle() {
    }

    public static class_2960 register(class_1060 manager, String key, class_1043 texture) {
        class_2960 location = new class_2960("simply_screens", "media/" + key);
        manager.method_4616(location, texture);
        return location;
    }

    public static void release(class_1060 manager, class_2960 location, class_1043 texture) {
        if (texture == null) {
            return;
        }
        // With no location there is nothing to look up in the manager's map, so the texture is
        // closed directly.
        if (location == null) {
            texture.close();
            return;
        }
        OwnedTextureReleaser.release(
            ((TextureManagerAccessor) (Object) manager).simplyscreens$ownedTextures(),
            location,
            texture,
            texture::close
        );
    }
}
