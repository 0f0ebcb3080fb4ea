// Stand-in for Fabric API (not served by any registry): the mods' block entity renderers, made when registered.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new ConcurrentHashMap<>();

    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity> void register(BlockEntityType<? extends E> type, BlockEntityRendererProvider<E> provider) {
        // Makes the renderer at once, whereas Fabric only stores the provider for the game to call
        // on resource reload.
        RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context()));
    }
}
