package com.brivibex.block;

import com.brivibex.BriviBexBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Source water that touching wildfire has heated. It holds water like the block it replaced and
 * turns back into plain water once no wildfire touches it.
 */
public class HeatedWaterBlock extends Block {
    /**
     * How often the block checks whether wildfire still touches it: once a second.
     */
    private static final int COOL_CHECK_TICKS = 20;

    public HeatedWaterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return Blocks.WATER.defaultBlockState().getFluidState();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, COOL_CHECK_TICKS);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Kept heated while any wildfire touches a face; otherwise it cools back to water.
        for (Direction direction : Direction.values()) {
            if (level.getBlockState(pos.relative(direction)).is(BriviBexBlocks.WILDFIRE)) {
                level.scheduleTick(pos, this, COOL_CHECK_TICKS);
                return;
            }
        }
        level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
    }
}
