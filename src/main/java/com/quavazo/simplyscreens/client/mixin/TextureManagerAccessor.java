/*
 * Mixin accessor that exposes the texture manager's private byPath map from texture location to
 * texture object to code outside the manager.
 */
package com.quavazo.simplyscreens.client.mixin;

import java.util.Map;

import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1060.class)
public interface TextureManagerAccessor {
    @Accessor("byPath")
    Map<class_2960, class_1044> simplyscreens$ownedTextures();
}
