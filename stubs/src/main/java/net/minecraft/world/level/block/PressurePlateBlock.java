// Stand-in for the host's pressure plate: POWERED while an entity stands in its block space. An
// entity inside powers it; a check every 20 ticks unpowers it once nobody stands on it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

public class PressurePlateBlock extends Block {
    private static final int CHECK_DELAY = 20;

    public PressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.POWERED);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        // Any entity powers the plate here, unlike the game's stone plate, which counts only
        // living entities.
        if (!level.isClientSide() && !state.getValue(BlockStateProperties.POWERED)) {
            level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.POWERED, true));
            level.scheduleTick(pos, this, CHECK_DELAY);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(BlockStateProperties.POWERED)) {
            return;
        }
        // The game checks a thin box over the plate, but here any entity in the whole block space
        // keeps it powered.
        if (level.getEntitiesOfClass(Entity.class, new AABB(pos)).isEmpty()) {
            level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.POWERED, false));
        } else {
            level.scheduleTick(pos, this, CHECK_DELAY);
        }
    }
}
