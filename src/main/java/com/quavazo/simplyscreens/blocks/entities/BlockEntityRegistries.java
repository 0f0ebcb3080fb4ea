/*
 * Declares the "simply_screens" deferred register for block entity types and adds the "screen"
 * type to it, which creates ScreenBlockEntity instances.
 */
package com.quavazo.simplyscreens.blocks.entities;

import com.quavazo.simplyscreens.blocks.BlockRegistries;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRegistries {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            "simply_screens",
            Registries.BLOCK_ENTITY_TYPE
    );

    /**
     * BlockRegistries.SCREEN.get() runs inside the supplier, not at class load, and the resulting
     * type is valid only on that single block.
     */
    public static final RegistrySupplier<BlockEntityType<ScreenBlockEntity>> SCREEN = BLOCK_ENTITIES.register(
            "screen",
            () -> new BlockEntityType<>(
                    ScreenBlockEntity::new,
                    Set.<Block>of(BlockRegistries.SCREEN.get())
            )
    );
}
