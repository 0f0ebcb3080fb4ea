// Stand-in for Blaze3D, Minecraft's renderer (not served by any registry): takes the vertices drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setUv(float u, float v);
}
