// Stand-in for Minecraft (not served by any registry): a tab of the creative inventory.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> icon;

    public CreativeModeTab(Component displayName, Supplier<ItemStack> icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return icon.get(); }

    /** The registered items whose properties name this tab. */
    public List<ItemStack> getDisplayItems() {
        // Built on every call, unlike Minecraft, which fills it in buildContents.
        return Registry.of(Registries.ITEM).values().stream().filter(item -> item.tab != null && item.tab.get() == this).map(ItemStack::new).toList();
    }
}
