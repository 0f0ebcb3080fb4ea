// Stand-in for Minecraft (not served by any registry): a vertex buffer per render type. BufferSource, a frame's
// buffers, records each vertex with the block being drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    final class BufferSource implements MultiBufferSource, VertexConsumer {
        /** xyzuv: position within the block, texture coordinates. */
        public record Vertex(BlockPos block, RenderType type, float[] xyzuv) {
        }

        public final List<Vertex> vertices = new ArrayList<>();
        /** Host: the block drawn next. */
        public BlockPos block;
        private RenderType type;

        public VertexConsumer getBuffer(RenderType type) {
            this.type = type;
            return this;
        }

        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new Vertex(block, type, new float[]{x, y, z, 0, 0}));
            return this;
        }

        public VertexConsumer setUv(float u, float v) {
            float[] last = vertices.get(vertices.size() - 1).xyzuv();
            last[3] = u;
            last[4] = v;
            return this;
        }
    }
}
