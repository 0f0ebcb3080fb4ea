/*
 * Keeps a block state cached from construction and returns it until field_11863 is set. The
 * inherited read and write entry points route through overridable load and saveAdditional hooks.
 * Client update tags are applied only after checks on side, id and coordinates.
 */
package com.quavazo.simplyscreens.compat;

import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3000;

public abstract class LegacyBlockEntity extends class_2586 implements class_3000 {
    private class_2680 cachedState;

    protected LegacyBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type); this.field_11867 = pos; this.cachedState = state;
    }

    // Falls back to the state given at construction until the entity is attached to a world.
    @Override public class_2680 method_11010() { return field_11863 == null ? cachedState : super.method_11010(); }
    public void setBlockState(class_2680 state) { this.cachedState = state; }
    /**
     * The state is stored before load runs because load passes cachedState to super, so swapping
     * these steps would read with the old state.
     */
    @Override public void method_11014(class_2680 state, class_2487 tag) { cachedState = state; load(tag); }
    public void load(class_2487 tag) { super.method_11014(cachedState, tag); }
    /**
     * Subclasses override saveAdditional, and the caller's tag is filled and returned.
     */
    @Override public class_2487 method_11007(class_2487 tag) { saveAdditional(tag); return tag; }
    protected void saveAdditional(class_2487 tag) { super.method_11007(tag); }
    public class_2487 method_16887() { return method_11007(new class_2487()); }

    /** Applies a client update tag only on the client and only if its id and position match this entity. */
    public final void applyClientUpdate(class_2487 tag) {
        // Returns without effect when there is no world, when field_9236 is false, or when the tag
        // is null.
        if (field_11863 == null || !field_11863.field_9236 || tag == null) return;
        class_2960 type = class_2378.field_11137.method_10221(method_11017());
        if (type == null || !type.toString().equals(tag.method_10558("id"))) return;
        // All three coordinates must match before the tag is re-read with the current state.
        if (tag.method_10550("x") == field_11867.method_10263() && tag.method_10550("y") == field_11867.method_10264()
                && tag.method_10550("z") == field_11867.method_10260())
            method_11014(method_11010(), tag);
    }
}
