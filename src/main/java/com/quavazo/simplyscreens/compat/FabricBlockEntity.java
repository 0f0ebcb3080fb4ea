/*
 * Lets a block entity take part in Fabric's client sync: incoming client tags are handed to
 * applyClientUpdate, and outgoing ones come from calling method_10543 on the given tag with
 * method_16887's result.
 */
package com.quavazo.simplyscreens.compat;

import net.fabricmc.fabric.api.block.entity.BlockEntityClientSerializable;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public abstract class FabricBlockEntity extends LegacyBlockEntity implements BlockEntityClientSerializable {
    protected FabricBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) { super(type, pos, state); }
    @Override public void fromClientTag(class_2487 tag) { applyClientUpdate(tag); }
    /**
     * Returns the caller's tag, not a new one, so whatever method_10543 leaves in it is what gets
     * sent.
     */
    @Override public class_2487 toClientTag(class_2487 tag) { return tag.method_10543(method_16887()); }
}
