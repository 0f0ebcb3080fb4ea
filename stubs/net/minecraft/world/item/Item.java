// Stand-in for Minecraft (not served by any registry): a kind of item.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps only the id-based description id and the Architectury tab; the real Item.Properties also
 * sets stack size, durability and more, which this stub drops.
 */
public class Item implements ItemLike {
    private final String descriptionId;
    final Supplier<CreativeModeTab> tab;

    public Item(Properties properties) {
        ResourceKey<Item> id = Objects.requireNonNull(properties.id, "Item id not set");
        descriptionId = (properties.blockPrefix ? "block." : "item.") + id.location().getNamespace() + "." + id.location().getPath();
        tab = properties.tab;
    }

    @Override
    public Item asItem() { return this; }

    public String getDescriptionId() { return descriptionId; }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockPrefix;
        private Supplier<CreativeModeTab> tab;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }

        /** Architectury's addition: the creative tab that lists the item. */
        public Properties arch$tab(Supplier<CreativeModeTab> tab) {
            this.tab = tab;
            return this;
        }
    }
}
