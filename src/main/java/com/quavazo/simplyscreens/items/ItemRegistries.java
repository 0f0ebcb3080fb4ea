/*
 * Registers the screen's block item through Architectury's deferred register. The item is created
 * lazily, so the screen block is resolved only then, and it is placed in the mod's creative tab.
 */
package com.quavazo.simplyscreens.items;

import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.creative_tabs.CreativeTabRegistries;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class ItemRegistries {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create("simply_screens", Registries.ITEM);

    /**
     * The item id is set explicitly to simply_screens:screen, matching the registered name. Its
     * name comes from the block's description key.
     */
    public static final RegistrySupplier<Item> SCREEN = ITEMS.register(
            "screen",
            () -> new BlockItem(BlockRegistries.SCREEN.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("simply_screens", "screen")))
                    .useBlockDescriptionPrefix()
                    .arch$tab(CreativeTabRegistries.CREATIVE_TAB))
    );
}
