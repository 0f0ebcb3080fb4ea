/*
 * Turns server and world objects into plain values: a Path derived from the server's world 0, a
 * namespaced dimension string, and the players tracking the chunk that holds a block position.
 */
package com.quavazo.simplyscreens.compat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class NativeWorld {
    private NativeWorld() {
    }

    public static Path root(MinecraftServer server) {
        return server.func_71218_a(0).func_72860_G().func_75765_b().toPath();
    }

    public static String dimension(World level) {
        // Only 0, -1 and 1 get vanilla names; any other id, such as 7, becomes forge:dimension_7.
        int dim = level.field_73011_w.getDimension();
        if (dim == 0) return "minecraft:overworld";
        if (dim == -1) return "minecraft:the_nether";
        if (dim == 1) return "minecraft:the_end";
        return "forge:dimension_" + dim;
    }

    /** Players in this world whose loaded chunks include the chunk at pos. */
    public static List<EntityPlayerMP> tracking(WorldServer level, BlockPos pos) {
        List<EntityPlayerMP> trackers = new ArrayList<>();
        // A player is kept only when its world field is this same WorldServer instance and the
        // chunk check passes for the position's chunk coordinates.
        for (EntityPlayerMP player : level.func_73046_m().func_184103_al().func_181057_v()) {
            if (player.field_70170_p == level
                    && level.func_184164_w().func_72694_a(player,
                    pos.func_177958_n() >> 4, pos.func_177952_p() >> 4)) {
                trackers.add(player);
            }
        }
        return trackers;
    }
}
