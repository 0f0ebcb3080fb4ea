/*
 * Registers one creative tab under the simply_screens namespace, with a translated title and the
 * screen item as its icon.
 */
package com.quavazo.simplyscreens.creative_tabs;

import com.quavazo.simplyscreens.items.ItemRegistries;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeTabRegistries {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create("simply_screens", Registries.CREATIVE_MODE_TAB);
    /**
     * The icon is built inside a supplier, so ItemRegistries.SCREEN.get() runs only when the tab
     * asks for its icon, not when this class is loaded.
     */
    public static final RegistrySupplier<CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "tab", () -> CreativeTabRegistry.create(
                    Component.translatable("itemGroup.simply_screens"),
                    () -> new ItemStack(ItemRegistries.SCREEN.get())
            )
    );
}
