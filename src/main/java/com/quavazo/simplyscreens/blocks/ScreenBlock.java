/*
 * Defines the screen block. Its state holds only a horizontal facing, and each block gets a
 * ScreenBlockEntity. When a player places it on the server, the entity is handed to the ownership
 * and merging logic. Interaction opens the GUI on the client, while the server returns success
 * without acting.
 */
package com.quavazo.simplyscreens.blocks;

import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.client.screens.ImageLoadScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A screen faces the player who places it; screens side by side join into one display. */
public class ScreenBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions, so a screen never lies flat.
     */
    public static final EnumProperty<Direction> FACING =
            EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public ScreenBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's look, so the front faces them: a player looking north
        // places a screen facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ScreenBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only server-side placement by a player claims and joins the block; any other placer
        // leaves it a lone 1x1 display.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof ScreenBlockEntity screen) {
            // Ownership comes first because connect merges only with neighbours of equal access;
            // claimPlaced throws if another player owns the display and the claim fails.
            screen.claimPlaced(player.getUUID());
            screen.connect();
        }
    }

    /** Right-click opens the screen GUI on the client; the server acts only on what the GUI sends. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) ImageLoadScreen.open(pos);
        return InteractionResult.SUCCESS;
    }
}
