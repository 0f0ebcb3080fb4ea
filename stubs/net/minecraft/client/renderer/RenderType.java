// Stand-in for Minecraft (not served by any registry): how a buffer's vertices are drawn: pipeline and texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record RenderType(String name, RenderPipeline pipeline, Identifier texture) {
    public static RenderType create(String name, RenderPipeline pipeline, Identifier texture) { return new RenderType(name, pipeline, texture); }
}
