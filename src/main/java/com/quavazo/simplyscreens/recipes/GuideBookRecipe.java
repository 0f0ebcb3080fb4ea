/*
 * Defines a special crafting recipe that accepts exactly one class_1802.field_8529 and one
 * class_1802.field_8155, in any slots, and outputs the item registered as patchouli:guide_book,
 * tagged to open the simply_screens:guide book. Its serializer sits in an Architectury deferred
 * register, so register() must run before the recipe type can be resolved through method_8119. The
 * generic inventory overrides cast and forward to matches and assemble.
 */
package com.quavazo.simplyscreens.recipes;

import me.shedaniel.architectury.registry.DeferredRegister;
import me.shedaniel.architectury.registry.RegistrySupplier;

import net.minecraft.class_1263;
import net.minecraft.class_1715;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1866;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;

public final class GuideBookRecipe extends class_1852 {
    private static final class_2960 BOOK_ITEM = new class_2960("patchouli", "guide_book");
    /**
     * Entries added here reach the vanilla serializer registry only once register() has been
     * called.
     */
    private static final DeferredRegister<class_1865<?>> SERIALIZERS =
            DeferredRegister.create("simply_screens", class_2378.field_25085);
    private static final RegistrySupplier<class_1865<GuideBookRecipe>> SERIALIZER =
            SERIALIZERS.register("guide_book", () -> new class_1866<>(GuideBookRecipe::new));

    public GuideBookRecipe(class_2960 id) { super(id); }
    public static void register() { SERIALIZERS.register(); }

    public boolean matches(class_1715 inv, class_1937 world) {
        // When the guide item cannot be resolved the recipe never matches, so no empty result is
        // ever offered.
        if (createBook().method_7960()) return false;
        boolean book = false, quartz = false;
        // Each non-empty slot counts once, whatever its stack size. For book, quartz, book, the
        // third slot fails both first-copy tests and returns false, so duplicates or any other
        // item reject the grid.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            if (!book && stack.method_7909() == class_1802.field_8529) book = true;
            else if (!quartz && stack.method_7909() == class_1802.field_8155) quartz = true;
            else return false;
        }
        return book && quartz;
    }

    public class_1799 assemble(class_1715 inv) { return createBook(); }
    @Override public class_1799 method_8110() { return createBook(); }
    /**
     * Two ingredients need at least two slots: a 1x1 grid gives 1 and is refused, while 2x1 gives
     * 2 and is accepted.
     */
    @Override public boolean method_8113(int width, int height) { return width * height >= 2; }
    @Override public class_1865<?> method_8119() { return SERIALIZER.get(); }

    private static class_1799 createBook() {
        class_1792 item = class_2378.field_11142.method_17966(BOOK_ITEM).orElse(null);
        // An unregistered id or one resolving to class_1802.field_8162 yields the shared empty
        // stack.
        if (item == null || item == class_1802.field_8162) return class_1799.field_8037;
        class_1799 result = new class_1799(item);
        // Writes the string simply_screens:guide under the key patchouli:book in the tag returned
        // by method_7948.
        result.method_7948().method_10582("patchouli:book", "simply_screens:guide");
        return result;
    }

    /**
     * The casts throw ClassCastException if the inventory is not a class_1715.
     */
    @Override public class_1799 method_8116(class_1263 inventory) { return assemble((class_1715) inventory); }
    @Override public boolean method_8115(class_1263 inventory, class_1937 world) { return matches((class_1715) inventory, world); }
}
