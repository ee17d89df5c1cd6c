/*
 * Runs a player market stall that has a 27-slot stock storage and five listing slots. Each listing
 * holds an item template, a currency and a price for one bundle, and the template's count is the
 * bundle size. Owners set templates, prices and currencies and move stock in or out, and each
 * listing edit clears the confirmed flag that buy requires. A purchase checks stock, the buyer's
 * currency, room for payment in storage and room in the buyer's inventory before any item moves.
 * Only then does it give the goods, take the currency and store the payment, except that an
 * "admin" stall needs no stock and keeps no payment. Most state changes go through changedAndSync,
 * which marks the entity for saving and sends its full saved data to clients, and saveAdditional
 * and loadAdditional persist every field.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.market.MarketCurrency;
import com.brivibex.market.MarketStallView;
import com.brivibex.menu.MarketStallBuyerMenu;
import com.brivibex.menu.MarketStallMenu;
import com.brivibex.text.LocalizedMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Container side exposes only the storage array, so listing templates are never reachable as
 * container slots.
 */
public class MarketStallBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int STORAGE_SIZE = 27;
    public static final int LISTING_SIZE = 5;
    /**
     * Upper bound for the price of one bundle; adjustPrice clamps prices to 1..MAX_PRICE.
     */
    private static final int MAX_PRICE = 999;

    private final ItemStack[] storage = new ItemStack[STORAGE_SIZE];
    /**
     * listings, currencies and amounts are parallel arrays indexed by listing slot, and a
     * template's count is the number of items sold as one bundle.
     */
    private final ItemStack[] listings = new ItemStack[LISTING_SIZE];
    private final MarketCurrency[] currencies = new MarketCurrency[LISTING_SIZE];
    private final int[] amounts = new int[LISTING_SIZE];
    /**
     * An empty id means no owning house, and the exact value "admin" makes the stall an admin
     * trader.
     */
    private String ownerHouseId = "";
    /**
     * Cleared by every template, price and currency edit, and buy returns not_open while it is
     * false.
     */
    private boolean listingsConfirmed;

    /**
     * Every slot starts as ItemStack.EMPTY rather than null, so later code can call isEmpty
     * without null checks, and each listing starts with SILVER_STAG at price 1.
     */
    public MarketStallBlockEntity(BlockPos pos, BlockState state) {
        super(BriviBexBlockEntities.MARKET_STALL, pos, state);
        for (int i = 0; i < STORAGE_SIZE; i++) {
            storage[i] = ItemStack.EMPTY;
        }
        for (int i = 0; i < LISTING_SIZE; i++) {
            listings[i] = ItemStack.EMPTY;
            currencies[i] = MarketCurrency.SILVER_STAG;
            amounts[i] = 1;
        }
    }

    public String ownerHouseId() {
        return ownerHouseId;
    }

    public void setOwnerHouseId(String ownerHouseId) {
        // A null id is stored as "", which reads as unowned; this marks the entity for saving only
        // and sends no client update.
        this.ownerHouseId = ownerHouseId == null ? "" : ownerHouseId;
        setChanged();
    }

    public ItemStack listingStack(int index) {
        return validListing(index) ? listings[index] : ItemStack.EMPTY;
    }

    public boolean shouldDisplayListing(int index) {
        // A listing is shown only once confirmed, and, unless the stall is an admin trader, only
        // while storage holds at least one full bundle.
        return listingsConfirmed && validListing(index) && !listings[index].isEmpty()
                && (isAdminTrader() || stockCount(listings[index]) > 0);
    }

    public boolean isAdminTrader() {
        return "admin".equals(ownerHouseId);
    }

    public boolean listingsConfirmed() {
        return listingsConfirmed;
    }

    public boolean setListingsConfirmed(boolean confirmed) {
        // Returns false without syncing when the flag already matches, so callers can tell whether
        // anything changed.
        if (listingsConfirmed == confirmed) {
            return false;
        }
        listingsConfirmed = confirmed;
        changedAndSync();
        return true;
    }

    public boolean setListingTemplate(int listingSlot, ItemStack stack) {
        if (!validListing(listingSlot) || stack.isEmpty()) {
            return false;
        }
        // The stack is copied, so the template keeps its item, components and count as the
        // player's own stack changes, and that count becomes the bundle size.
        listings[listingSlot] = stack.copy();
        // Keeps the price at least 1, so buy never charges nothing for a listing.
        if (amounts[listingSlot] <= 0) {
            amounts[listingSlot] = 1;
        }
        unconfirmListings();
        changedAndSync();
        return true;
    }

    /**
     * Builds a snapshot for a menu screen: storage slots in order, the given player's inventory,
     * and each listing with its price and its stock counted in bundles.
     */
    public MarketStallView view(boolean memberView, ServerPlayer player) {
        List<MarketStallView.ItemView> storageViews = new ArrayList<>();
        for (ItemStack stack : storage) {
            storageViews.add(itemView(stack));
        }
        // Main inventory rows first, hotbar last
        List<MarketStallView.ItemView> playerInventoryViews = new ArrayList<>();
        // Indices 9 up to INVENTORY_SIZE are the main rows and 0 to 8 are the hotbar, so the two
        // loops reorder them.
        for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) {
            playerInventoryViews.add(itemView(player.getInventory().getItem(i)));
        }
        for (int i = 0; i < 9; i++) {
            playerInventoryViews.add(itemView(player.getInventory().getItem(i)));
        }
        List<MarketStallView.ListingView> listingViews = new ArrayList<>();
        for (int i = 0; i < LISTING_SIZE; i++) {
            // Admin traders have unlimited stock, shown as -1
            listingViews.add(new MarketStallView.ListingView(
                    itemView(listings[i]),
                    currencies[i],
                    amounts[i],
                    isAdminTrader() && !listings[i].isEmpty() ? -1 : stockCount(listings[i])));
        }
        return new MarketStallView(
                worldPosition,
                memberView,
                ownerHouseId,
                isAdminTrader(),
                listingsConfirmed,
                storageViews,
                playerInventoryViews,
                listingViews);
    }

    /**
     * An empty target slot takes the whole main-hand stack; a matching partial stack is topped up
     * to its max size; a different item or a full stack is refused.
     */
    public boolean depositHeld(ServerPlayer player, int storageSlot) {
        if (!validStorage(storageSlot)) {
            return false;
        }
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            return false;
        }
        ItemStack current = storage[storageSlot];
        if (current.isEmpty()) {
            storage[storageSlot] = held.copy();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            changedAndSync();
            return true;
        }
        if (ItemStack.isSameItemSameComponents(current, held) && current.getCount() < current.getMaxStackSize()) {
            // Example: the slot holds 60 of a 64-stack item and the hand holds 10, so 4 move and
            // the hand keeps 6.
            int moved = Math.min(held.getCount(), current.getMaxStackSize() - current.getCount());
            current.grow(moved);
            held.shrink(moved);
            changedAndSync();
            return true;
        }
        return false;
    }

    public boolean withdrawStorage(ServerPlayer player, int storageSlot) {
        if (!validStorage(storageSlot) || storage[storageSlot].isEmpty()) {
            return false;
        }
        // A copy is offered, and the slot keeps whatever part of it the inventory could not
        // take.
        ItemStack offered = storage[storageSlot].copy();
        // Inventory.add shrinks offered by what it took, so the withdrawal fails only when add
        // reports failure and nothing at all was taken; a partial move still succeeds.
        if (!player.getInventory().add(offered) && offered.getCount() == storage[storageSlot].getCount()) {
            return false;
        }
        // An emptied copy is replaced by EMPTY, so the slot never holds a zero-count stack.
        storage[storageSlot] = offered.isEmpty() ? ItemStack.EMPTY : offered;
        changedAndSync();
        return true;
    }

    /**
     * The whole stack must fit in storage, with merges into matching stacks counted first, or the
     * deposit is refused and nothing is split.
     */
    public boolean depositPlayerInventorySlot(ServerPlayer player, int playerSlot) {
        if (playerSlot < 0 || playerSlot >= Inventory.INVENTORY_SIZE) {
            return false;
        }
        ItemStack stack = player.getInventory().getItem(playerSlot);
        if (stack.isEmpty() || !canAddToStorage(stack)) {
            return false;
        }
        // Capacity was checked just above, so addToStorage places the full count and the player's
        // slot can then be cleared.
        addToStorage(stack.copy());
        player.getInventory().setItem(playerSlot, ItemStack.EMPTY);
        changedAndSync();
        return true;
    }

    public boolean setListingFromHeld(ServerPlayer player, int listingSlot) {
        return setListingTemplate(listingSlot, player.getMainHandItem());
    }

    /**
     * Clearing a listing that is already empty returns false and leaves confirmation unchanged.
     */
    public boolean clearListing(int listingSlot) {
        if (!validListing(listingSlot)) {
            return false;
        }
        if (listings[listingSlot].isEmpty()) {
            return false;
        }
        listings[listingSlot] = ItemStack.EMPTY;
        unconfirmListings();
        changedAndSync();
        return true;
    }

    public boolean adjustPrice(int listingSlot, int delta) {
        if (!validListing(listingSlot)) {
            return false;
        }
        // Example: a price of 995 with delta 10 becomes 999, and a price of 3 with delta -10
        // becomes 1.
        amounts[listingSlot] = Math.max(1, Math.min(MAX_PRICE, amounts[listingSlot] + delta));
        unconfirmListings();
        changedAndSync();
        return true;
    }

    public boolean cycleCurrency(int listingSlot, boolean forward) {
        if (!validListing(listingSlot)) {
            return false;
        }
        currencies[listingSlot] = forward ? currencies[listingSlot].next() : currencies[listingSlot].previous();
        unconfirmListings();
        changedAndSync();
        return true;
    }

    public boolean setCurrency(int listingSlot, MarketCurrency currency) {
        // A null currency is refused and leaves the slot unchanged.
        if (!validListing(listingSlot) || currency == null) {
            return false;
        }
        currencies[listingSlot] = currency;
        unconfirmListings();
        changedAndSync();
        return true;
    }

    /**
     * Checks run in a fixed order and each failure returns before any item moves; the Result
     * carries a message key, plus the total price as an argument when the buyer lacks currency.
     */
    public Result buy(ServerPlayer buyer, int listingSlot, int quantity) {
        if (!listingsConfirmed) {
            return Result.error("message.brivibex.market.not_open");
        }
        if (!validListing(listingSlot) || listings[listingSlot].isEmpty()) {
            return Result.error("message.brivibex.market.listing_empty");
        }
        // Quantity is clamped so one purchase never exceeds a single max-size stack. Example: a
        // 16-arrow template with max stack 64 gives maxQuantity 4, so a request of 10 becomes 4
        // and 64 arrows are bought.
        int unitCount = Math.max(1, listings[listingSlot].getCount());
        int maxQuantity = Math.max(1, listings[listingSlot].getMaxStackSize() / unitCount);
        quantity = Math.max(1, Math.min(maxQuantity, quantity));
        boolean adminTrader = isAdminTrader();
        // For admin traders stock is set to the requested quantity, so the sold-out check never
        // applies to them.
        int stock = adminTrader ? quantity : stockCount(listings[listingSlot]);
        if (!adminTrader && stock < quantity) {
            return Result.error("message.brivibex.market.sold_out");
        }
        // The price is per bundle: 5 per bundle times 4 bundles charges 20 of the currency item.
        int price = amounts[listingSlot] * quantity;
        MarketCurrency currency = currencies[listingSlot];
        // Counts the currency item across every slot of the buyer's inventory, ignoring
        // components.
        if (countInventoryItem(buyer, currency.item()) < price) {
            return Result.error(currency.needMessageKey(), price);
        }
        int boughtCount = unitCount * quantity;
        ItemStack bought = listings[listingSlot].copyWithCount(boughtCount);
        // Payment room is checked before the buyer receives anything, since once the goods are
        // added nothing here takes them back.
        if (!adminTrader && !canAddToStorage(new ItemStack(currency.item(), price))) {
            return Result.error("message.brivibex.market.no_payment_room");
        }
        // hasRoomFor runs first, so a bought stack that would only partly fit is rejected before
        // Inventory.add can insert part of it.
        if (!hasRoomFor(buyer.getInventory().getNonEquipmentItems(), bought) || !buyer.getInventory().add(bought)) {
            return Result.error("message.brivibex.market.inventory_full");
        }
        // The currency is taken only after the goods were added; for an admin trader it is removed
        // and stored nowhere.
        removeInventoryItems(buyer, currency.item(), price);
        if (!adminTrader) {
            addToStorage(new ItemStack(currency.item(), price));
            // Stock is removed in items, not bundles, so boughtCount is passed.
            removeStock(listings[listingSlot], boughtCount);
            // Admin purchases change no stall state, so no sync is sent for them.
            changedAndSync();
        }
        return Result.success();
    }

    /**
     * Returns copies of the non-empty storage stacks only; listing templates describe what is sold
     * and are not included.
     */
    public List<ItemStack> drops() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : storage) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
        return drops;
    }

    /**
     * Matching items across all storage slots are summed and divided by the bundle size, rounding
     * down: 40 stored arrows against a 16-arrow template give 2.
     */
    private int stockCount(ItemStack listing) {
        if (listing.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (ItemStack stack : storage) {
            if (ItemStack.isSameItemSameComponents(stack, listing)) {
                count += stack.getCount();
            }
        }
        return count / Math.max(1, listing.getCount());
    }

    /**
     * Takes items from the lowest storage slots first until the count is met; buy has already
     * checked that enough stock exists.
     */
    private void removeStock(ItemStack listing, int quantity) {
        int remaining = quantity;
        for (int i = 0; i < storage.length && remaining > 0; i++) {
            ItemStack stack = storage[i];
            if (!ItemStack.isSameItemSameComponents(stack, listing)) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (stack.isEmpty()) {
                storage[i] = ItemStack.EMPTY;
            }
        }
    }

    /**
     * Tops up matching partial stacks first, then fills empty slots in chunks of the item's max
     * stack size, and returns whether everything fit. Callers check canAddToStorage first, which
     * counts space in the same order.
     */
    private boolean addToStorage(ItemStack incoming) {
        ItemStack remaining = incoming.copy();
        for (ItemStack stack : storage) {
            if (remaining.isEmpty()) {
                return true;
            }
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, remaining)) {
                int moved = Math.min(remaining.getCount(), stack.getMaxStackSize() - stack.getCount());
                stack.grow(moved);
                remaining.shrink(moved);
            }
        }
        for (int i = 0; i < storage.length && !remaining.isEmpty(); i++) {
            if (storage[i].isEmpty()) {
                int moved = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                storage[i] = remaining.copyWithCount(moved);
                remaining.shrink(moved);
            }
        }
        return remaining.isEmpty();
    }

    private boolean canAddToStorage(ItemStack incoming) {
        return hasRoomFor(Arrays.asList(storage), incoming);
    }

    /** Partial stacks of the same item count first, then empty slots. */
    private static boolean hasRoomFor(List<ItemStack> slots, ItemStack incoming) {
        // Counts free space without changing any slot. Example: 100 of a 64-stack item with one
        // matching stack of 50 and one empty slot leaves 100 - 14 - 64 = 22, so the result is
        // false; with two empty slots it is true.
        int remaining = incoming.getCount();
        for (ItemStack stack : slots) {
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, incoming)) {
                remaining -= Math.max(0, stack.getMaxStackSize() - stack.getCount());
            }
            if (remaining <= 0) {
                return true;
            }
        }
        for (ItemStack stack : slots) {
            if (stack.isEmpty()) {
                remaining -= incoming.getMaxStackSize();
            }
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    private int countInventoryItem(ServerPlayer player, Item item) {
        int count = 0;
        // Covers every slot up to getContainerSize and matches on the item alone, regardless of
        // components.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Removes from the lowest indices first over the same slots countInventoryItem counted, so
     * when that count was enough the full amount is taken.
     */
    private void removeInventoryItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(item)) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
        }
    }

    private static MarketStallView.ItemView itemView(ItemStack stack) {
        // Empty stacks become an id of "" with count 0; other stacks carry their registry id,
        // count and display name.
        if (stack.isEmpty()) {
            return new MarketStallView.ItemView("", 0, "");
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return new MarketStallView.ItemView(id.toString(), stack.getCount(), stack.getHoverName().getString());
    }

    private boolean validStorage(int index) {
        return index >= 0 && index < STORAGE_SIZE;
    }

    private boolean validListing(int index) {
        return index >= 0 && index < LISTING_SIZE;
    }

    @Override
    public int getContainerSize() {
        return STORAGE_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : storage) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void unconfirmListings() {
        // Called by every listing, price and currency edit, so buy stays closed until the owner
        // confirms again.
        listingsConfirmed = false;
    }

    @Override
    public ItemStack getItem(int slot) {
        return validStorage(slot) ? storage[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (!validStorage(slot) || storage[slot].isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split takes up to amount from the slot's stack, and a stack left at zero is replaced by
        // EMPTY.
        ItemStack removed = storage[slot].split(amount);
        if (storage[slot].isEmpty()) {
            storage[slot] = ItemStack.EMPTY;
        }
        changedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (!validStorage(slot)) {
            return ItemStack.EMPTY;
        }
        // Clears the slot and returns its stack without marking changed or syncing, as the
        // Container no-update method expects.
        ItemStack stack = storage[slot];
        storage[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (!validStorage(slot)) {
            return;
        }
        // The given stack is stored as is, not copied, and an oversized count is cut to the
        // container limit for that item.
        storage[slot] = stack;
        if (!storage[slot].isEmpty() && storage[slot].getCount() > getMaxStackSize(storage[slot])) {
            storage[slot].setCount(getMaxStackSize(storage[slot]));
        }
        changedAndSync();
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Uses the standard block-entity distance check, so an open menu stops being valid when
        // the player moves away or the block is gone.
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        // Refusing here stops other containers that consult canTakeItem, such as hoppers, from
        // pulling stock out.
        return false;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < storage.length; i++) {
            storage[i] = ItemStack.EMPTY;
        }
        changedAndSync();
    }

    @Override
    public void startOpen(ContainerUser user) {
    }

    @Override
    public void stopOpen(ContainerUser user) {
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.brivibex.market_stall");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Opens the owner menu; buyerMenuProvider builds the buyer menu over the same entity.
        return new MarketStallMenu(containerId, playerInventory, this);
    }

    public MenuProvider buyerMenuProvider() {
        // A separate provider lets callers open the buyer menu instead of the owner menu that
        // createMenu returns.
        return new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return MarketStallBlockEntity.this.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
                return new MarketStallBuyerMenu(containerId, playerInventory, MarketStallBlockEntity.this);
            }
        };
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Clients receive the tag from getUpdateTag, which holds the full custom data written by
        // saveAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    private void changedAndSync() {
        setChanged();
        if (level != null) {
            // Flag 3 notifies neighbours and sends the change to clients, which leads to
            // getUpdatePacket; level is null until the entity is placed in a world.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("owner_house_id", ownerHouseId);
        output.putBoolean("listings_confirmed", listingsConfirmed);
        writeStacks(output.childrenList("storage"), storage);
        writeStacks(output.childrenList("listings"), listings);
        // Prices are written for all five slots, including empty listings, each with its slot
        // index so loading can match them.
        ValueOutput.ValueOutputList prices = output.childrenList("prices");
        for (int i = 0; i < LISTING_SIZE; i++) {
            ValueOutput price = prices.addChild();
            price.putInt("slot", i);
            price.putString("currency", currencies[i].name());
            price.putInt("amount", amounts[i]);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing fields load as an unowned, unconfirmed stall.
        ownerHouseId = input.getStringOr("owner_house_id", "");
        listingsConfirmed = input.getBooleanOr("listings_confirmed", false);
        readStacks(input.childrenListOrEmpty("storage"), storage);
        readStacks(input.childrenListOrEmpty("listings"), listings);
        // Entries with a slot outside 0..4 are skipped, an unknown currency name becomes
        // SILVER_STAG, and a price below 1 becomes 1 with no upper clamp; slots with no entry keep
        // their current values.
        input.childrenListOrEmpty("prices").stream().forEach(price -> {
            int slot = price.getIntOr("slot", -1);
            if (validListing(slot)) {
                currencies[slot] = parseCurrency(price.getStringOr("currency", ""));
                amounts[slot] = Math.max(1, price.getIntOr("amount", 1));
            }
        });
    }

    /**
     * Only non-empty slots are written, each with its slot index, item id, count and components.
     * readStacks rebuilds stacks from the id and count, then applies any stored components.
     */
    private void writeStacks(ValueOutput.ValueOutputList list, ItemStack[] stacks) {
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) {
                ValueOutput entry = list.addChild();
                entry.putInt("slot", i);
                entry.putString("item", BuiltInRegistries.ITEM.getKey(stacks[i].getItem()).toString());
                entry.putInt("count", stacks[i].getCount());
                entry.store("components", DataComponentPatch.CODEC, stacks[i].getComponentsPatch());
            }
        }
    }

    private void readStacks(ValueInput.ValueInputList list, ItemStack[] stacks) {
        for (int i = 0; i < stacks.length; i++) {
            // Every slot is reset first, so any slot absent from the saved list loads as empty.
            stacks[i] = ItemStack.EMPTY;
        }
        list.stream().forEach(entry -> {
            int slot = entry.getIntOr("slot", -1);
            if (slot < 0 || slot >= stacks.length) {
                return;
            }
            // Entries with an unparsable id or one that resolves to air are dropped, and a count
            // below 1 becomes 1.
            Identifier id = Identifier.tryParse(entry.getStringOr("item", ""));
            if (id == null) {
                return;
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == Items.AIR) {
                return;
            }
            ItemStack stack = new ItemStack(item, Math.max(1, entry.getIntOr("count", 1)));
            entry.read("components", DataComponentPatch.CODEC).ifPresent(stack::applyComponents);
            stacks[slot] = stack;
        });
    }

    /**
     * Unknown names fall back to SILVER_STAG, the same default the constructor uses.
     */
    private MarketCurrency parseCurrency(String value) {
        try {
            return MarketCurrency.valueOf(value);
        } catch (IllegalArgumentException ex) {
            return MarketCurrency.SILVER_STAG;
        }
    }

    /**
     * ok says whether the action succeeded, and message holds the key and format arguments to show
     * the player, empty on success.
     */
    public record Result(boolean ok, LocalizedMessage message) {
        public static Result success() {
            return new Result(true, LocalizedMessage.empty());
        }

        public static Result error(String key, Object... args) {
            return new Result(false, LocalizedMessage.of(key, args));
        }
    }
}
