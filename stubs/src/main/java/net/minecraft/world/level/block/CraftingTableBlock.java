// Stand-in for the host's CraftingTableBlock: used, it opens a crafting menu for the table.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unlike the game, opening the menu here awards no interaction statistic.
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider((containerId, inventory, opener) -> new CraftingMenu(containerId, inventory, pos),
                    Component.translatable("container.crafting")));
        }
        return InteractionResult.SUCCESS;
    }
}
