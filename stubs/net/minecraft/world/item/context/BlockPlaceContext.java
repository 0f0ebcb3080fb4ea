// Stand-in for Minecraft (not served by any registry): a player placing the block item in hand at a position.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Player player;
    private final BlockPos pos;
    private final ItemStack stack;

    public BlockPlaceContext(Player player, BlockPos pos, ItemStack stack) {
        this.player = player;
        this.pos = pos;
        this.stack = stack;
    }

    /**
     * The level comes from the player here, so a null player throws, unlike Minecraft.
     */
    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    public BlockPos getClickedPos() { return pos; }
    public ItemStack getItemInHand() { return stack; }
    /** The way the player looks, on the horizontal plane. */
    public Direction getHorizontalDirection() { return player.getDirection(); }
}
