/*
 * Gates screen packets in two stages. nearby first confirms that the player is live and close to a
 * loaded screen block, then resolves that block to its anchor screen. can then asks the access
 * service whether the player holds a given permission on that anchor. canModify and canManage
 * differ only in the permission they pass.
 */
package com.quavazo.simplyscreens.helpers;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ScreenPacketSecurity {
   private ScreenPacketSecurity() {
   }

   public static boolean canModify(ServerPlayer player, BlockPos pos) {
      return can(player, pos, ScreenNetworkService.Permission.CONTROL);
   }

   public static boolean canManage(ServerPlayer player, BlockPos pos) {
      return can(player, pos, ScreenNetworkService.Permission.MANAGE);
   }

   public static ScreenBlockEntity nearby(ServerPlayer player, BlockPos pos) {
      if (player != null && pos != null) {
         ServerLevel level = player.level();
         // The identity check against the server's player list rejects a player object that is no
         // longer the registered one. 64.0 is a squared distance, so the reach limit is 8 blocks
         // from the block centre.
         if (level.getServer().getPlayerList().getPlayer(player.getUUID()) == player
            && level.hasChunkAt(pos)
            && player.mayInteract(level, pos)
            && !(player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0)
            && level.getBlockEntity(pos) instanceof ScreenBlockEntity tile) {
            // Permissions are checked against the anchor, not the clicked block, so every block of
            // one screen shares the anchor's access rules.
            return tile.getAnchorEntity();
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   private static boolean can(ServerPlayer player, BlockPos pos, ScreenNetworkService.Permission permission) {
      ScreenBlockEntity anchor = nearby(player, pos);
      return anchor != null && ScreenAccessService.allowed(player, anchor, permission);
   }
}
