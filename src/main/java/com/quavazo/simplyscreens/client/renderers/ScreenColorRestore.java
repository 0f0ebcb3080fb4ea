/*
 * Holds a render pipeline identified only by its simply_screens location, with no other builder
 * settings; the class has no instances.
 */
package com.quavazo.simplyscreens.client.renderers;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class ScreenColorRestore {
    public static final RenderPipeline PIPELINE = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("simply_screens", "pipeline/screen_color_restore")).build();

    private ScreenColorRestore() {
    }
}
