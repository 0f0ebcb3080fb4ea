// Stand-in for Minecraft (not served by any registry): the client's textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        release(id);
        byPath.put(id, texture);
    }

    public AbstractTexture getTexture(Identifier id) { return byPath.get(id); }

    public void release(Identifier id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null) old.close();
    }
}
