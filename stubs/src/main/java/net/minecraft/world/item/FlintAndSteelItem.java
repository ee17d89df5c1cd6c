// Stand-in for the host's FlintAndSteelItem: used on a block it lights a fire beside the clicked
// face, where the spot is air and fire could stay there.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BlockState fire = Blocks.FIRE.defaultBlockState();
        if (!level.getBlockState(pos).isAir() || !fire.canSurvive(level, pos)) {
            return InteractionResult.FAIL;
        }
        level.setBlockAndUpdate(pos, fire);
        return InteractionResult.SUCCESS;
    }
}
