/*
 * A read-only buyer view of a stall's five listings, placed above the player inventory. Slots 0–4
 * are the listings and the player inventory follows. With a stall, the listing stacks are copied
 * from the stall once at construction, startOpen is called, and removed() pairs it with stopOpen.
 * Without a stall, the listings stay empty and the menu is always valid. BuyerListingSlot blocks
 * placing, picking up and modifying, and ListingContainer ignores removals, so listing items can
 * never be taken out.
 */
package com.brivibex.menu;

import com.brivibex.BriviBexMenus;
import com.brivibex.block.entity.MarketStallBlockEntity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MarketStallBuyerMenu extends AbstractContainerMenu {
    public static final int LISTING_SIZE = 5;
    public static final int IMAGE_WIDTH = 176;
    public static final int IMAGE_HEIGHT = 168;
    public static final int STORAGE_ROWS = 3;
    /**
     * 3 × 18 + 17 = 71 pixels for the top area.
     */
    public static final int STORAGE_HEIGHT = STORAGE_ROWS * 18 + 17;
    public static final int LISTING_Y = 24;
    public static final int PRICE_Y = 48;
    public static final int PLAYER_INV_X = 8;
    /**
     * 71 + 14 = 85; the hotbar row then sits at 85 + 58 = 143.
     */
    public static final int PLAYER_INV_Y = STORAGE_HEIGHT + 14;
    public static final int HOTBAR_Y = PLAYER_INV_Y + 58;

    private final Container listings;
    private final MarketStallBlockEntity stall;

    public MarketStallBuyerMenu(int containerId, Inventory playerInventory) {
        // With no stall, stall() returns null, the listings stay empty and stillValid is always
        // true.
        this(containerId, playerInventory, new ListingContainer(null), null);
    }

    public MarketStallBuyerMenu(int containerId, Inventory playerInventory, MarketStallBlockEntity stall) {
        this(containerId, playerInventory, new ListingContainer(stall), stall);
        // startOpen runs once the shared constructor has built all slots, and removed() pairs it
        // with stopOpen.
        stall.startOpen(playerInventory.player);
    }

    private MarketStallBuyerMenu(int containerId, Inventory playerInventory, Container listings, MarketStallBlockEntity stall) {
        super(BriviBexMenus.MARKET_STALL_BUYER, containerId);
        // Fails if the container holds fewer than 5 slots.
        checkContainerSize(listings, LISTING_SIZE);
        this.listings = listings;
        this.stall = stall;

        for (int column = 0; column < LISTING_SIZE; column++) {
            this.addSlot(new BuyerListingSlot(listings, column, listingSlotX(column), LISTING_Y));
        }

        addStandardInventorySlots(playerInventory, PLAYER_INV_X, PLAYER_INV_Y);
    }

    public static int listingSlotX(int index) {
        // Columns are 34 pixels apart, starting at 14: index 4 gives 14 + 136 = 150.
        return 14 + index * 34;
    }

    public MarketStallBlockEntity stall() {
        return this.stall;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.listings.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The stall is null when the menu was built by the two-argument constructor.
        if (this.stall != null) {
            this.stall.stopOpen(player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing out of or into this menu.
        return ItemStack.EMPTY;
    }

    private static class ListingContainer implements Container {
        /**
         * Holds the listing stacks copied at construction; this class does not copy them again
         * later.
         */
        private final NonNullList<ItemStack> items = NonNullList.withSize(LISTING_SIZE, ItemStack.EMPTY);
        private final MarketStallBlockEntity stall;

        ListingContainer(MarketStallBlockEntity stall) {
            this.stall = stall;
            syncFromStall();
        }

        @Override
        public int getContainerSize() {
            return this.items.size();
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack stack : this.items) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // Removal returns EMPTY and leaves the stack in place, so the listing cannot be
            // drained.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < this.items.size()) {
                // Out-of-range slots are ignored instead of throwing.
                this.items.set(slot, stack);
            }
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            // Without a stall the container stays valid; otherwise the stall decides.
            return this.stall == null || this.stall.stillValid(player);
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < this.items.size(); i++) {
                this.items.set(i, ItemStack.EMPTY);
            }
        }

        private void syncFromStall() {
            if (this.stall == null) {
                return;
            }

            for (int i = 0; i < LISTING_SIZE; i++) {
                // Takes listingStack(i) for each of the five listing indexes.
                this.items.set(i, this.stall.listingStack(i));
            }
        }
    }

    private static class BuyerListingSlot extends Slot {
        BuyerListingSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Together with the no-op removals in ListingContainer, this makes listing slots
            // purely a display.
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean allowModification(Player player) {
            return false;
        }
    }
}
