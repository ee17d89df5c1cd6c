/*
 * The manager menu for a market stall: 27 storage slots, 5 listing-template slots and the player
 * inventory. Slot ids 0–26 are storage, 27–31 are listings, and ids from 32 up are the player
 * inventory. Clicks on listing slots never reach the base menu's click handling. Instead,
 * handleListingSlotClick sets a template from the carried stack or clears the listing, then
 * resyncs the listing container, broadcasts the full state and sends a fresh stall snapshot.
 * clickMenuButton decodes button ids into a confirmation toggle, a direct currency choice, a
 * currency cycle or a price change. On the server every action first checks canManage; on the
 * client canManage is always true.
 */
package com.brivibex.menu;

import com.brivibex.BriviBexMenus;
import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.market.MarketCurrency;
import com.brivibex.market.MarketStallSender;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MarketStallMenu extends AbstractContainerMenu {
    /**
     * 27 = 3 rows × 9 columns.
     */
    public static final int STORAGE_SIZE = 27;
    public static final int LISTING_SIZE = 5;

    public static final int STORAGE_COLUMNS = 9;
    public static final int STORAGE_ROWS = 3;
    public static final int STORAGE_X = 8;
    public static final int STORAGE_Y = 18;

    public static final int LISTING_X = 188;
    public static final int LISTING_Y = 8;
    public static final int LISTING_SPACING = 28;
    public static final int PLAYER_INV_X = 8;
    public static final int PLAYER_INV_Y = 85;
    public static final int IMAGE_WIDTH = 308;
    public static final int IMAGE_HEIGHT = 168;

    /**
     * Listings occupy ids 27–31, and the player inventory starts at 32.
     */
    private static final int LISTING_FIRST_SLOT = STORAGE_SIZE;
    private static final int PLAYER_FIRST_SLOT = STORAGE_SIZE + LISTING_SIZE;

    private final Container storage;
    private final ListingContainer listings;
    private final MarketStallBlockEntity stall;

    public MarketStallMenu(int containerId, Inventory playerInventory) {
        // Without a stall, storage is a local BasicContainer and the listings stay empty; on the
        // server canManage then fails because stall is null.
        this(containerId, playerInventory, new BasicContainer(STORAGE_SIZE), new ListingContainer(null), null);
    }

    public MarketStallMenu(int containerId, Inventory playerInventory, MarketStallBlockEntity stall) {
        // The stall itself is passed as the storage container, so storage slots read and write the
        // stall directly; it must hold at least 27 slots.
        this(containerId, playerInventory, stall, new ListingContainer(stall), stall);
        // removed() pairs this with storage.stopOpen, which for this constructor is the stall.
        stall.startOpen(playerInventory.player);
    }

    private MarketStallMenu(int containerId, Inventory playerInventory, Container storage, ListingContainer listings, MarketStallBlockEntity stall) {
        super(BriviBexMenus.MARKET_STALL, containerId);
        checkContainerSize(storage, STORAGE_SIZE);
        checkContainerSize(listings, LISTING_SIZE);

        this.storage = storage;
        this.listings = listings;
        this.stall = stall;

        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int column = 0; column < STORAGE_COLUMNS; column++) {
                this.addSlot(new StorageSlot(storage, column + row * STORAGE_COLUMNS, STORAGE_X + column * 18, STORAGE_Y + row * 18));
            }
        }

        for (int row = 0; row < LISTING_SIZE; row++) {
            // One listing slot per row in a column at x 188, at y 8, 36, 64, 92 and 120.
            this.addSlot(new ListingSlot(listings, row, LISTING_X, LISTING_Y + row * LISTING_SPACING));
        }

        addStandardInventorySlots(playerInventory, PLAYER_INV_X, PLAYER_INV_Y);
    }

    public int listingSlotId(int listingIndex) {
        // For example, listing 2 has slot id 27 + 2 = 29.
        return LISTING_FIRST_SLOT + listingIndex;
    }

    public MarketStallBlockEntity stall() {
        return this.stall;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server the menu becomes invalid as soon as the player loses manage rights, not
        // just when the storage stops being valid.
        return this.storage.stillValid(player) && canManage(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.storage.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!canManage(player)) {
            return ItemStack.EMPTY;
        }
        // Listing slots never take part in shift-click transfers.
        if (index >= LISTING_FIRST_SLOT && index < PLAYER_FIRST_SLOT) {
            return ItemStack.EMPTY;
        }

        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            // The copy taken before the move is returned; EMPTY tells the caller nothing moved.
            result = stack.copy();

            if (index < LISTING_FIRST_SLOT) {
                // Storage goes to the player inventory, filled from the last slot backwards.
                if (!this.moveItemStackTo(stack, PLAYER_FIRST_SLOT, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (index >= PLAYER_FIRST_SLOT && !this.moveItemStackTo(stack, 0, STORAGE_SIZE, false)) {
                return ItemStack.EMPTY;
            }

            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }

        return result;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // On the server, clicks from non-managers are dropped entirely, including clicks on the
        // player's own inventory.
        if (!canManage(player)) {
            return;
        }
        if (slotId >= LISTING_FIRST_SLOT && slotId < PLAYER_FIRST_SLOT) {
            // Converts the slot id to a listing index 0–4. Because of this route, the base click
            // logic never moves stacks in or out of listing slots.
            this.handleListingSlotClick(slotId - LISTING_FIRST_SLOT, button, input, player);
            return;
        }

        super.clicked(slotId, button, input, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // A menu built without a stall accepts no buttons.
        if (this.stall == null || !canManage(player)) {
            return false;
        }

        // 90 toggles confirmation of the listings
        if (id == 90) {
            // The snapshot is resent only when the confirmed flag actually flipped.
            boolean changed = this.stall.setListingsConfirmed(!this.stall.listingsConfirmed());
            if (changed && player instanceof ServerPlayer serverPlayer) {
                MarketStallSender.send(serverPlayer, this.stall);
            }
            return changed;
        }

        // 100 + listing * 10 + currency ordinal picks a currency directly
        if (id >= 100) {
            // For example, id 123 gives choice 23: listing 2 and ordinal 3, which is
            // GOLDEN_DRAGON. Ordinals 4–9 fail the bounds check and change nothing. The listing
            // index is passed to setCurrency without a range check here.
            int choice = id - 100;
            int listing = choice / 10;
            int currencyOrdinal = choice % 10;
            MarketCurrency[] currencies = MarketCurrency.values();
            boolean changed = currencyOrdinal >= 0
                    && currencyOrdinal < currencies.length
                    && this.stall.setCurrency(listing, currencies[currencyOrdinal]);
            if (changed && player instanceof ServerPlayer serverPlayer) {
                MarketStallSender.send(serverPlayer, this.stall);
            }
            return changed;
        }

        // Ids below 90 pack four actions per listing: id 7 gives listing 7 / 4 = 1 and action 7 %
        // 4 = 3, which raises that listing's price by 1.
        int listing = id / 4;
        int action = id % 4;
        boolean changed = switch (action) {
            // Actions 0 and 1 call cycleCurrency with false and true; actions 2 and 3 change the
            // price by -1 and +1.
            case 0 -> this.stall.cycleCurrency(listing, false);
            case 1 -> this.stall.cycleCurrency(listing, true);
            case 2 -> this.stall.adjustPrice(listing, -1);
            case 3 -> this.stall.adjustPrice(listing, 1);
            default -> false;
        };

        if (changed && player instanceof ServerPlayer serverPlayer) {
            MarketStallSender.send(serverPlayer, this.stall);
        }
        return changed;
    }

    private void handleListingSlotClick(int listing, int button, ContainerInput input, Player player) {
        if (this.stall == null || !canManage(player)) {
            return;
        }

        ItemStack carried = this.getCarried();
        boolean changed;
        if (!carried.isEmpty()) {
            changed = this.stall.setListingTemplate(listing, carried);
        } else {
            // With an empty cursor, only button 1 clears the listing; other buttons do nothing.
            changed = button == 1 && this.stall.clearListing(listing);
        }

        if (changed && player instanceof ServerPlayer serverPlayer) {
            // The listing container does not update itself, so it is refilled from the stall and
            // the full state is broadcast to push the new template stacks to the client.
            this.listings.syncFromStall();
            this.broadcastFullState();
            MarketStallSender.send(serverPlayer, this.stall);
        }
    }

    private boolean canManage(Player player) {
        // The client always allows the action, so its view follows the click; the server makes the
        // real check.
        if (player.level().isClientSide()) {
            return true;
        }
        return this.stall != null
                && player instanceof ServerPlayer serverPlayer
                && MarketStallSender.canManage(serverPlayer, this.stall);
    }

    private static class BasicContainer implements Container {
        /**
         * Protected so that ListingContainer can refill the stacks directly.
         */
        protected final NonNullList<ItemStack> items;

        BasicContainer(int size) {
            this.items = NonNullList.withSize(size, ItemStack.EMPTY);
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
            ItemStack stack = this.getItem(slot);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }

            // split takes at most the requested amount; an emptied slot is reset to EMPTY.
            ItemStack removed = stack.split(amount);
            if (stack.isEmpty()) {
                this.items.set(slot, ItemStack.EMPTY);
            }
            this.setChanged();
            return removed;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            // Out-of-range slots give EMPTY and change nothing.
            if (slot >= 0 && slot < this.items.size()) {
                ItemStack stack = this.items.get(slot);
                this.items.set(slot, ItemStack.EMPTY);
                return stack;
            }
            return ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < this.items.size()) {
                this.items.set(slot, stack);
                this.setChanged();
            }
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            // Always valid; for the manager menu, validity then rests on canManage alone.
            return true;
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < this.items.size(); i++) {
                this.items.set(i, ItemStack.EMPTY);
            }
        }
    }

    private static class ListingContainer extends BasicContainer {
        private final MarketStallBlockEntity stall;

        ListingContainer(MarketStallBlockEntity stall) {
            super(LISTING_SIZE);
            this.stall = stall;
            this.refresh();
        }

        @Override
        public void setChanged() {
            super.setChanged();
        }

        private void syncFromStall() {
            if (this.stall == null) {
                return;
            }

            for (int i = 0; i < LISTING_SIZE; i++) {
                // Overwrites every listing slot with the stall's current listingStack.
                this.items.set(i, this.stall.listingStack(i));
            }
        }

        private void refresh() {
            this.syncFromStall();
        }
    }

    private class StorageSlot extends Slot {
        StorageSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return super.mayPlace(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Taking items from storage and changing storage both require manage rights.
            return canManage(player);
        }

        @Override
        public boolean allowModification(Player player) {
            return canManage(player);
        }
    }

    private static class ListingSlot extends Slot {
        ListingSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // These permissive checks only matter for code paths outside clicked(), because
            // clicked() sends listing clicks elsewhere first.
            return true;
        }

        @Override
        public boolean mayPickup(Player player) {
            return true;
        }

        @Override
        public boolean allowModification(Player player) {
            return true;
        }

        @Override
        public int getMaxStackSize() {
            // A template holds at most one item, whichever stack is offered.
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }
}
