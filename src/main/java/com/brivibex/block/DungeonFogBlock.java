/*
 * A protected dungeon block with a horizontal axis that acts as a trigger volume for server-side
 * players standing inside it. Each contact is checked in order: first for an exit at a dungeon
 * boundary, then for an exit at a boss portal. Only when neither applies does it make a throttled
 * attempt to enter the nearest dungeon.
 */
package com.brivibex.block;

import com.brivibex.dungeon.DungeonService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class DungeonFogBlock extends ProtectedDungeonBlock {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public DungeonFogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X is the axis used when the block is set without going through getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Axis perpendicular to the placing player's facing.
        return defaultBlockState().setValue(AXIS, context.getHorizontalDirection().getClockWise().getAxis());
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // The early returns give exits priority: when a player qualifies for both an exit and an
        // entry, only the exit call runs.
        if (DungeonService.tryExitAtBoundary(player, pos)) {
            return;
        }
        if (DungeonService.tryExitAtBossPortal(player, pos)) {
            return;
        }

        // Every 10 ticks, try entering the nearest dungeon target.
        if (player.tickCount % 10 == 0) {
            DungeonService.tryEnterNearest(player, pos);
        }
    }
}
