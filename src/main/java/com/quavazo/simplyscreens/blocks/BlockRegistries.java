/*
 * Holds the deferred block register for the "simply_screens" namespace with its one block, the
 * screen; nothing enters the game until SimplyScreens.initCommon calls BLOCKS.register().
 */
package com.quavazo.simplyscreens.blocks;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockRegistries {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("simply_screens", Registries.BLOCK);

    public static final RegistrySupplier<Block> SCREEN = BLOCKS.register(
            "screen",
            () -> new ScreenBlock(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("simply_screens", "screen"))))
    );
}
