// Stand-in for the host's CropBlock: a crop that grows through ages 0..7 on random ticks and drops
// its seed, and its produce once grown.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private final Supplier<Item> seed;
    private final Supplier<Item> produce;

    public CropBlock(Supplier<Item> seed, Supplier<Item> produce, BlockBehaviour.Properties properties) {
        super(properties);
        this.seed = seed;
        this.produce = produce;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    public int getMaxAge() {
        return AGE.max();
    }

    public int getAge(BlockState state) {
        return state.getValue(AGE);
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, Math.max(0, Math.min(getMaxAge(), age)));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The game grows a crop only with enough light and by a chance set by its soil, but here
        // each random tick adds one age.
        if (!isMaxAge(state)) {
            level.setBlock(pos, getStateForAge(getAge(state) + 1), UPDATE_CLIENTS);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state) {
        // The game draws extra seeds from a loot table, but here a grown crop gives one produce
        // and one seed.
        List<ItemStack> drops = new ArrayList<>();
        if (isMaxAge(state)) {
            drops.add(new ItemStack(produce.get()));
        }
        drops.add(new ItemStack(seed.get()));
        return drops;
    }
}
