// Stand-in for the host's LevelAccessor: a level that can be read, written and ticked.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    Difficulty getDifficulty();

    long getGameTime();
}
