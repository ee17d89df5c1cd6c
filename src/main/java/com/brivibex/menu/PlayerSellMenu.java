package com.brivibex.menu;

import com.brivibex.BriviBexMenus;
import com.brivibex.sell.SellBalanceState;
import com.brivibex.sell.SellService;
import com.brivibex.sell.SellValue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The /sell menu. Slot ids 0–26 are the sale grid and 27 onwards the player inventory. Closing
 * the menu sells the grid; the stored remainder is shown through two data ints.
 */
public class PlayerSellMenu extends AbstractContainerMenu {
    public static final int ROWS = 3;
    public static final int GRID_SIZE = ROWS * 9;
    public static final int GRID_X = 8;
    public static final int GRID_Y = 18;
    public static final int PLAYER_INV_X = 8;
    public static final int PLAYER_INV_Y = 85;

    private final Container grid = new SimpleContainer(GRID_SIZE);
    private final ContainerData data;

    public PlayerSellMenu(int containerId, Inventory playerInventory) {
        super(BriviBexMenus.PLAYER_SELL, containerId);
        // The server reads the player's stored remainder; the client copy holds what was synced.
        this.data = playerInventory.player instanceof ServerPlayer serverPlayer
                ? new StoredRemainderData(serverPlayer)
                : new SimpleContainerData(SellValue.REMAINDER_DATA_PARTS);

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(grid, column + row * 9, GRID_X + column * 18, GRID_Y + row * 18));
            }
        }
        addStandardInventorySlots(playerInventory, PLAYER_INV_X, PLAYER_INV_Y);
        addDataSlots(data);
    }

    /**
     * The player's stored remainder in micro-stags, rebuilt from the two data parts.
     */
    public long remainderMicroStags() {
        return SellValue.remainderFromDataParts(data.get(0), data.get(1));
    }

    @Override
    public boolean stillValid(Player player) {
        // The grid belongs to no block, so the menu never closes itself.
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Selling happens only on the server; the client's grid is just a copy.
        if (player instanceof ServerPlayer serverPlayer) {
            SellService.sellPlayerContainer(serverPlayer, grid);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Grid stacks go back to the inventory, filling from the end; inventory stacks go to the
        // grid.
        if (index < GRID_SIZE) {
            if (!this.moveItemStackTo(stack, GRID_SIZE, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, 0, GRID_SIZE, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    /**
     * Reads the remainder stored for the player, split into the two parts a menu can sync.
     */
    private static final class StoredRemainderData implements ContainerData {
        private final ServerPlayer player;

        private StoredRemainderData(ServerPlayer player) {
            this.player = player;
        }

        @Override
        public int get(int index) {
            ServerLevel overworld = player.level().getServer().overworld();
            long remainder = overworld == null ? 0L : SellBalanceState.get(overworld).remainder(player.getUUID());
            return SellValue.remainderDataPart(remainder, index);
        }

        @Override
        public void set(int index, int value) {
            // The stored balance changes only through sales.
        }

        @Override
        public int getCount() {
            return SellValue.REMAINDER_DATA_PARTS;
        }
    }
}
