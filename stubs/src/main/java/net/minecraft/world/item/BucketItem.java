// Stand-in for the host's BucketItem: an item that carries a fluid (or none, the empty bucket). A
// filled bucket used on a block pours its fluid's source block there (into the clicked block when
// it can be replaced, else beside the clicked face) and becomes an empty bucket, but in creative.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BucketItem extends Item {
    private final FluidState.Fluid content;

    public BucketItem(FluidState.Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Block fluidBlock = switch (content) {
            case WATER -> Blocks.WATER;
            case LAVA -> Blocks.LAVA;
            case EMPTY -> null;
        };
        if (fluidBlock == null) {
            return InteractionResult.PASS;
        }
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = context.getLevel();
        BlockPos pos = place.getClickedPos();
        if (!place.canPlace() || !level.setBlock(pos, fluidBlock.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        if (player != null && !player.getAbilities().instabuild) {
            player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.SUCCESS;
    }
}
