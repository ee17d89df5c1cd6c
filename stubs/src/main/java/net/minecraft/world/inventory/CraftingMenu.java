// Stand-in for the host's CraftingMenu: the crafting table's 3x3 grid, its result slot and the
// player inventory. On the server every change of the grid sets the result to what the first
// matching recipe of the data packs makes; closing the menu gives the grid back to the player.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
    private final Container craftSlots = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            slotsChanged();
        }
    };
    private final Container resultSlots = new SimpleContainer(1);
    private final Player player;
    private final BlockPos pos;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    /** The menu of the crafting table at pos (null: no table, as on the client). */
    public CraftingMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(MenuType.CRAFTING, containerId);
        this.player = playerInventory.player;
        this.pos = pos;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                addSlot(new Slot(craftSlots, column + row * 3, 30 + column * 18, 17 + row * 18));
            }
        }
        addStandardInventorySlots(playerInventory, 8, 84);
    }

    private void slotsChanged() {
        MinecraftServer server = player.level().getServer();
        if (server != null) {
            resultSlots.setItem(0, server.getRecipeManager().craftingResult(craftSlots));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return pos == null || player.level().getBlockState(pos).is(Blocks.CRAFTING_TABLE)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Nothing moves: the stand-in's screens send no quick move. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            player.getInventory().placeItemBackInInventory(craftSlots.removeItemNoUpdate(slot));
        }
    }
}
