package com.brivibex.menu;

import com.brivibex.BriviBexMenus;
import com.brivibex.block.entity.SellChestBlockEntity;
import com.brivibex.sell.SellValue;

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
 * The sell chest's menu. Slot ids 0–26 are the sale input, 27–30 the coin outputs and 31 onwards
 * the player inventory, matching the chest's own slot numbers.
 */
public class SellChestMenu extends AbstractContainerMenu {
    public static final int INPUT_X = 8;
    public static final int INPUT_Y = 18;
    /**
     * The four coin slots sit at the right of the fourth row, beside the output label.
     */
    public static final int OUTPUT_X = 98;
    public static final int OUTPUT_Y = 72;
    public static final int PLAYER_INV_X = 8;
    public static final int PLAYER_INV_Y = 103;

    private final Container chest;
    private final ContainerData data;

    public SellChestMenu(int containerId, Inventory playerInventory) {
        // This is the client-side constructor; contents and remainder arrive from the server.
        this(containerId, playerInventory, new SimpleContainer(SellChestBlockEntity.TOTAL_SIZE),
                new SimpleContainerData(SellValue.REMAINDER_DATA_PARTS));
    }

    public SellChestMenu(int containerId, Inventory playerInventory, Container chest, ContainerData data) {
        super(BriviBexMenus.SELL_CHEST, containerId);
        checkContainerSize(chest, SellChestBlockEntity.TOTAL_SIZE);
        checkContainerDataCount(data, SellValue.REMAINDER_DATA_PARTS);
        this.chest = chest;
        this.data = data;
        chest.startOpen(playerInventory.player);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(chest, column + row * 9, INPUT_X + column * 18, INPUT_Y + row * 18));
            }
        }
        for (int coin = 0; coin < SellChestBlockEntity.OUTPUT_SIZE; coin++) {
            this.addSlot(new CoinSlot(chest, SellChestBlockEntity.INPUT_SIZE + coin, OUTPUT_X + coin * 18, OUTPUT_Y));
        }
        addStandardInventorySlots(playerInventory, PLAYER_INV_X, PLAYER_INV_Y);
        addDataSlots(data);
    }

    public boolean isSaleInputSlot(int index) {
        return index >= 0 && index < SellChestBlockEntity.INPUT_SIZE;
    }

    /**
     * The chest's carried remainder in micro-stags, rebuilt from the two data parts.
     */
    public long remainderMicroStags() {
        return SellValue.remainderFromDataParts(data.get(0), data.get(1));
    }

    @Override
    public boolean stillValid(Player player) {
        return this.chest.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.chest.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        // Chest slots empty into the inventory, filling from the end; inventory stacks can only go
        // into the sale input.
        if (index < SellChestBlockEntity.TOTAL_SIZE) {
            if (!this.moveItemStackTo(stack, SellChestBlockEntity.TOTAL_SIZE, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, 0, SellChestBlockEntity.INPUT_SIZE, false)) {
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
     * Coins can be taken out but nothing can be put in.
     */
    private static class CoinSlot extends Slot {
        CoinSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
