// Stand-in for the host's cave vine blocks: a hanging vine with the berries property.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Unlike the game, both vine blocks share this class, with no age, and using it picks no berries.
 */
public class CaveVinesBlock extends Block implements CaveVines {
    public CaveVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BERRIES, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BERRIES);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state) {
        return state.getValue(BERRIES) ? List.of(new ItemStack(Items.GLOW_BERRIES)) : List.of();
    }
}
