// Stand-in for the host's FurnaceBlockEntity: a furnace's input, fuel and result slots. Each
// server tick a lit furnace burns down; while the input has a smelting recipe whose result fits
// the result slot, an unlit furnace burns one fuel item (coal, 1600 ticks) and a lit one cooks:
// after the recipe's cooking time one input item becomes the result. Cooking stops and starts over
// when it cannot go on.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends BlockEntity implements MenuProvider {
    private static final int COAL_BURN_TICKS = 1600;

    private final Container items = new SimpleContainer(3) {
        @Override
        public boolean stillValid(Player player) {
            return Container.stillValidBlockEntity(FurnaceBlockEntity.this, player);
        }
    };
    private int litTime;
    private int cookingProgress;

    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.FURNACE, pos, state);
    }

    public void serverTick() {
        if (litTime > 0) {
            litTime--;
        }
        ItemStack input = items.getItem(0);
        ItemStack output = items.getItem(2);
        RecipeManager.Recipe recipe = input.isEmpty() ? null : level.getServer().getRecipeManager().smelting(input);
        boolean fits = recipe != null && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, recipe.result())
                && output.getCount() + recipe.result().getCount() <= output.getMaxStackSize());
        if (fits && litTime == 0 && items.getItem(1).is(Items.COAL)) {
            items.removeItem(1, 1);
            litTime = COAL_BURN_TICKS;
        }
        if (!fits || litTime == 0) {
            cookingProgress = 0;
        } else if (++cookingProgress >= recipe.cookingTime()) {
            cookingProgress = 0;
            input.shrink(1);
            if (output.isEmpty()) {
                items.setItem(2, recipe.result().copy());
            } else {
                output.grow(recipe.result().getCount());
            }
            setChanged();
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.furnace");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new FurnaceMenu(containerId, inventory, items);
    }
}
