// Stand-in for Blaze3D, Minecraft's renderer (not served by any registry): a named way of drawing.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) { this.location = location; }
    public static Builder builder() { return new Builder(); }
    public Identifier getLocation() { return location; }

    public static final class Builder {
        private Identifier location;

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public RenderPipeline build() { return new RenderPipeline(location); }
    }
}
