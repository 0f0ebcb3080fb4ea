/*
 * Builds the render type for drawing a screen texture: each call creates a render type named
 * simply_screens_screen on the shared screen pipeline, bound to the given texture.
 */
package com.quavazo.simplyscreens.client.renderers;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.Identifier;

public final class ScreenRenderTypes {
    public static final RenderPipeline SCREEN_PIPELINE = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("simply_screens", "pipeline/screen")).build();

    private ScreenRenderTypes() {
    }

    public static RenderType screen(Identifier texture) {
        return RenderType.create("simply_screens_screen", SCREEN_PIPELINE, texture);
    }
}
