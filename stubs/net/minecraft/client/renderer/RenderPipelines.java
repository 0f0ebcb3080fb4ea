// Stand-in for Minecraft (not served by any registry): the game's render pipelines. As in the game, register is private.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new CopyOnWriteArrayList<>();

    private RenderPipelines() {
    }

    private static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }

    public static List<RenderPipeline> getStaticPipelines() { return List.copyOf(PIPELINES); }
}
