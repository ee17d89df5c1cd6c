/*
 * Holds a 27-slot input buffer and four coin output slots, and converts priced input items into
 * coins on each server tick. processSales walks the input slots, asks largestFittingQuantity how
 * many of a stack can be sold without overflowing any coin slot, then deposits the payout and
 * carries the sub-coin remainder forward. The remainder lives in one long field that is shared
 * with open menus through a two-part ContainerData and is saved alongside the items. Hoppers can
 * insert only through non-bottom faces into input slots, and can extract only from the bottom out
 * of the coin slots.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.market.MarketCurrency;
import com.brivibex.menu.SellChestMenu;
import com.brivibex.sell.CurrencyPayout;
import com.brivibex.sell.SellPriceTable;
import com.brivibex.sell.SellValue;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Inserts items into a 27-slot buffer, converts exchange-valued items into coins on each server tick, and ejects only coins.
 */
public final class SellChestBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    public static final int INPUT_SIZE = 27;
    public static final int OUTPUT_SIZE = 4;
    public static final int TOTAL_SIZE = INPUT_SIZE + OUTPUT_SIZE;
    /**
     * Coin output slots sit directly after the input range, one per currency, in the same order
     * that canFit and addPayout check them.
     */
    public static final int GOLDEN_DRAGON_SLOT = 27;
    public static final int GOLD_FACES_SLOT = 28;
    public static final int SILVER_MOON_SLOT = 29;
    public static final int SILVER_STAG_SLOT = 30;

    /**
     * Cached slot arrays returned by getSlotsForFace; the bottom face gets the output range 27..30
     * and every other face gets 0..26.
     */
    private static final int[] INPUT_SLOTS = IntStream.range(0, INPUT_SIZE).toArray();
    private static final int[] OUTPUT_SLOTS = IntStream.range(INPUT_SIZE, TOTAL_SIZE).toArray();

    private final NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SIZE, ItemStack.EMPTY);
    /**
     * Leftover value smaller than the coins a payout can hold, carried into the next sale so
     * fractional value is not lost.
     */
    private long remainderMicroStags;

    /**
     * Exposes the remainder to a menu as two int parts because ContainerData syncs ints, not
     * longs.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return SellValue.remainderDataPart(remainderMicroStags, index);
        }

        @Override
        public void set(int index, int value) {
            // Setting one part rebuilds the long from the new value plus the current other part,
            // so the two parts can arrive in either order.
            if (index == 0) {
                remainderMicroStags = SellValue.remainderFromDataParts(value, get(1));
            } else if (index == 1) {
                remainderMicroStags = SellValue.remainderFromDataParts(get(0), value);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public SellChestBlockEntity(BlockPos pos, BlockState state) {
        super(BriviBexBlockEntities.SELL_CHEST, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SellChestBlockEntity chest) {
        chest.processSales();
    }

    public long remainderMicroStags() {
        return remainderMicroStags;
    }

    public void setRemainderMicroStags(long value) {
        // floorMod keeps the stored value in 0..999999 even for negative input, e.g. -1 becomes
        // 999999 and 2,500,000 becomes 500,000.
        remainderMicroStags = Math.floorMod(value, 1000000L);
        changedAndSync();
    }

    public ContainerData data() {
        return data;
    }

    private void processSales() {
        // Sales run only on the logical server, so clients never mint coins themselves.
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean changed = false;
        for (int slot = 0; slot < INPUT_SIZE; slot++) {
            ItemStack stack = items.get(slot);
            long unitValue = SellPriceTable.adjustedUnitMicroStags(stack);
            // Empty slots and items with no positive price are left in the buffer untouched.
            if (stack.isEmpty() || unitValue <= 0L) {
                continue;
            }
            // Sells only as many items as the coin slots can absorb; the rest of the stack waits
            // for a later tick after coins are removed.
            int quantity = largestFittingQuantity(stack.getCount(), unitValue);
            if (quantity > 0) {
                // The payout includes the carried remainder, and multiplyExact throws
                // ArithmeticException instead of wrapping if unit value times quantity overflows a
                // long.
                CurrencyPayout payout = CurrencyPayout.fromMicroStags(
                        remainderMicroStags + Math.multiplyExact(unitValue, (long) quantity)
                );
                addPayout(payout);
                // The payout's leftover replaces the old remainder; it must be stored after
                // addPayout uses this payout and before the next slot is priced.
                remainderMicroStags = payout.remainderMicroStags();
                stack.shrink(quantity);
                if (stack.isEmpty()) {
                    items.set(slot, ItemStack.EMPTY);
                }
                changed = true;
            }
        }
        if (changed) {
            changedAndSync();
        }
    }

    private int largestFittingQuantity(int maximum, long unitValue) {
        // Linear search from the full stack count downward, returning the first quantity whose
        // whole payout fits; for a 64-item stack it can price up to 64 payouts, and it returns 0
        // when not even one item fits.
        for (int quantity = maximum; quantity > 0; quantity--) {
            CurrencyPayout payout = CurrencyPayout.fromMicroStags(
                    remainderMicroStags + Math.multiplyExact(unitValue, (long) quantity)
            );
            if (canFit(payout)) {
                return quantity;
            }
        }
        return 0;
    }

    private boolean canFit(CurrencyPayout payout) {
        // Every one of the four coin slots must accept its share, otherwise the quantity is
        // rejected as a whole.
        return canFit(GOLDEN_DRAGON_SLOT, MarketCurrency.GOLDEN_DRAGON, payout)
                && canFit(GOLD_FACES_SLOT, MarketCurrency.GOLD_FACES, payout)
                && canFit(SILVER_MOON_SLOT, MarketCurrency.SILVER_MOON, payout)
                && canFit(SILVER_STAG_SLOT, MarketCurrency.SILVER_STAG, payout);
    }

    private boolean canFit(int slot, MarketCurrency currency, CurrencyPayout payout) {
        int count = payout.count(currency);
        // A currency this payout does not use always fits, even if its slot holds something else.
        if (count == 0) {
            return true;
        }
        ItemStack existing = items.get(slot);
        // Otherwise the slot must be empty or hold this coin, and the total must stay within the
        // coin's default stack size, e.g. 60 held plus 5 paid is 65, which fails against a limit
        // of 64.
        return (existing.isEmpty() || existing.is(currency.item()))
                && existing.getCount() + count <= currency.item().getDefaultMaxStackSize();
    }

    private void addPayout(CurrencyPayout payout) {
        addCoins(GOLDEN_DRAGON_SLOT, MarketCurrency.GOLDEN_DRAGON, payout.count(MarketCurrency.GOLDEN_DRAGON));
        addCoins(GOLD_FACES_SLOT, MarketCurrency.GOLD_FACES, payout.count(MarketCurrency.GOLD_FACES));
        addCoins(SILVER_MOON_SLOT, MarketCurrency.SILVER_MOON, payout.count(MarketCurrency.SILVER_MOON));
        addCoins(SILVER_STAG_SLOT, MarketCurrency.SILVER_STAG, payout.count(MarketCurrency.SILVER_STAG));
    }

    /**
     * Relies on canFit having passed, so the slot is either empty or already holds this coin and
     * has room; grow does not check either.
     */
    private void addCoins(int slot, MarketCurrency currency, int count) {
        if (count <= 0) {
            return;
        }
        ItemStack existing = items.get(slot);
        if (existing.isEmpty()) {
            items.set(slot, new ItemStack(currency.item(), count));
        } else {
            existing.grow(count);
        }
    }

    private void changedAndSync() {
        setChanged();
        if (level != null) {
            // Besides marking the entity dirty, pushes a block update to clients so the changed
            // contents and remainder reach anyone viewing the chest.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public int getContainerSize() {
        return TOTAL_SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        return slot >= 0 && slot < TOTAL_SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) {
            changedAndSync();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack without marking the entity changed or syncing.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= TOTAL_SIZE) {
            return;
        }
        // Out-of-range writes are ignored; in-range stacks are stored first and then trimmed in
        // place to the container's limit for that stack.
        items.set(slot, stack);
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize(stack)) {
            stack.setCount(getMaxStackSize(stack));
        }
        changedAndSync();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Placement through menus or automation is limited to the input range, so coin slots are
        // filled only by processSales.
        return slot >= 0 && slot < INPUT_SIZE;
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < items.size(); slot++) {
            items.set(slot, ItemStack.EMPTY);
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
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? OUTPUT_SLOTS : INPUT_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Insertion is refused from below; extraction is allowed only from below and only from the
        // coin slots.
        return direction != Direction.DOWN && slot >= 0 && slot < INPUT_SIZE;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return direction == Direction.DOWN && slot >= INPUT_SIZE && slot < TOTAL_SIZE;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.brivibex.sell_chest");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives the same data object, so its view of the remainder reads and writes
        // this entity's field.
        return new SellChestMenu(containerId, inventory, this, data);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong("remainder_micro_stags", remainderMicroStags);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, items);
        // An absent key loads as zero, and floorMod normalises a stored value into 0..999999 as
        // setRemainderMicroStags does.
        remainderMicroStags = Math.floorMod(input.getLongOr("remainder_micro_stags", 0L), 1000000L);
    }
}
