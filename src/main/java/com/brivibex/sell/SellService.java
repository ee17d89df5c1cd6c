/*
 * Sells everything in a container for one player. Each stack is removed from its slot; sellable
 * stacks are valued through SellPriceTable and added to the player's stored remainder, and the
 * rest go back to the inventory. The total is then converted to coins via CurrencyPayout and the
 * coins are placed in the inventory. Finally, the new sub-stag remainder is saved in
 * SellBalanceState and a chat summary is sent.
 */
package com.brivibex.sell;

import com.brivibex.market.MarketCurrency;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Clears a player-owned sell input into their inventory. Whole Silver Stag
 * value is paid in coins immediately and only dust is stored as a fixed-point
 * remainder.
 */
public final class SellService {
    private SellService() {}

    public static SaleResult sellPlayerContainer(ServerPlayer player, Container input) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) {
            // Never accept items into a transaction that cannot be persisted.
            returnAll(player, input);
            // Returns a zero-value result with nothing sold; the items have already been handed
            // back.
            return new SaleResult(0, 0, CurrencyPayout.fromMicroStags(0));
        }
        SellBalanceState balances = SellBalanceState.get(overworld);
        // Starting from the stored dust lets fractions carry across sales. For example, 400_000
        // stored plus 1_700_000 sold gives 2_100_000, which pays 2 whole stags and saves 100_000.
        long total = balances.remainder(player.getUUID());
        int soldItems = 0;
        List<ItemStack> unsellable = new ArrayList<>();

        for (int slot = 0; slot < input.getContainerSize(); slot++) {
            // removeItemNoUpdate empties each slot, so the input holds nothing once the loop ends;
            // setChanged then signals the change once.
            ItemStack stack = input.removeItemNoUpdate(slot);
            if (stack.isEmpty()) continue;
            long unitValue = SellPriceTable.adjustedUnitMicroStags(stack);
            // Unpriced stacks, stacks with contents and fully damaged items all have zero value
            // here and are kept aside to be returned.
            if (unitValue <= 0) unsellable.add(stack);
            else {
                // addExact and multiplyExact throw ArithmeticException instead of wrapping.
                total = Math.addExact(total, Math.multiplyExact(unitValue, stack.getCount()));
                soldItems += stack.getCount();
            }
        }
        input.setChanged();
        // Non-sellable stacks go back only after the whole input has been cleared.
        unsellable.forEach(player.getInventory()::placeItemBackInInventory);

        CurrencyPayout payout = CurrencyPayout.fromMicroStags(total);
        givePayout(player, payout);
        // Called after the coins are handed out; setRemainder normalizes the value and marks the
        // data dirty.
        balances.setRemainder(player.getUUID(), payout.remainderMicroStags());

        player.sendSystemMessage(summary(soldItems, payout), false);
        // totalMicroStags includes the remainder carried in from earlier sales, not just the value
        // of this sale's items.
        return new SaleResult(soldItems, total, payout);
    }

    private static Component summary(int soldItems, CurrencyPayout payout) {
        // Chooses one of four messages, depending on whether there are any coins and whether any
        // remainder exists.
        boolean hasRemainder = payout.remainderMicroStags() > 0;
        if (!payout.hasCoins()) {
            return hasRemainder
                    ? Component.translatable("message.brivibex.sell.summary_fraction_only",
                            soldItems, SellValue.formatMicroStags(payout.remainderMicroStags()))
                    : Component.translatable("message.brivibex.sell.summary_no_payout", soldItems);
        }
        return hasRemainder
                ? Component.translatable("message.brivibex.sell.summary_with_remainder",
                        soldItems, payout.display(), SellValue.formatMicroStags(payout.remainderMicroStags()))
                : Component.translatable("message.brivibex.sell.summary", soldItems, payout.display());
    }

    private static void givePayout(ServerPlayer player, CurrencyPayout payout) {
        for (MarketCurrency currency : new MarketCurrency[] {
                MarketCurrency.GOLDEN_DRAGON, MarketCurrency.GOLD_FACES,
                MarketCurrency.SILVER_MOON, MarketCurrency.SILVER_STAG
        }) {
            int remaining = payout.count(currency);
            while (remaining > 0) {
                // Coins go out in stacks no larger than the item's default maximum. For example,
                // 100 coins with a limit of 64 arrive as 64 and then 36.
                int count = Math.min(remaining, currency.item().getDefaultMaxStackSize());
                player.getInventory().placeItemBackInInventory(new ItemStack(currency.item(), count));
                remaining -= count;
            }
        }
    }

    private static void returnAll(ServerPlayer player, Container input) {
        for (int slot = 0; slot < input.getContainerSize(); slot++) {
            ItemStack stack = input.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
        input.setChanged();
    }

    public record SaleResult(int soldItems, long totalMicroStags, CurrencyPayout payout) {}
}
