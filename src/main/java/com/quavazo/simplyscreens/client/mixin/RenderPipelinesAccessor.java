/*
 * Lets mod code call RenderPipelines.register(RenderPipeline) through a static invoker that Mixin
 * attaches to RenderPipelines.
 */
package com.quavazo.simplyscreens.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {
    /** Mixin replaces the body, which makes the same call without Mixin. */
    @Invoker("register")
    static RenderPipeline simplyscreens$register(RenderPipeline pipeline) {
        try {
            Method register = RenderPipelines.class.getDeclaredMethod("register", RenderPipeline.class);
            register.setAccessible(true);
            return (RenderPipeline) register.invoke(null, pipeline);
        } catch (ReflectiveOperationException failure) {
            // Any reflection failure is rethrown unchecked, so callers face no checked exception.
            throw new IllegalStateException(failure);
        }
    }
}
