// Stand-in for Minecraft (not served by any registry): a texture the client's texture manager holds.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Frees nothing in this stub, unlike Minecraft, whose close() releases the texture's GPU
     * resource.
     */
    @Override
    public void close() {}
}
