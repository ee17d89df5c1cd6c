/*
 * Client-side price table keyed by item registry id, replaced as a whole by apply. entry refuses
 * stacks that carry contents, and adjustedUnitMicroStags builds on entry by scaling a unit price
 * by remaining durability.
 */
package com.brivibex.client.sell;

import com.brivibex.market.MarketCurrency;
import com.brivibex.sell.SellPriceTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

public final class SellPriceClientData {
    /**
     * Starts empty, so every lookup returns null until apply has run.
     */
    private static Map<Identifier, Entry> prices = Map.of();

    private SellPriceClientData() {
    }

    public static void apply(List<SellPriceTable.SellTableEntry> entries) {
        Map<Identifier, Entry> loaded = new HashMap<>();
        for (SellPriceTable.SellTableEntry entry : entries) {
            Identifier id = Identifier.tryParse(entry.itemId());
            MarketCurrency currency = MarketCurrency.byId(entry.currencyId());
            // Rows with an unparsable id, an unknown currency or a price of zero or less are
            // dropped. For duplicate ids, the later row wins.
            if (id != null && currency != null && entry.unitMicroStags() > 0L) {
                loaded.put(id, new Entry(currency, entry.unitMicroStags()));
            }
        }
        // The new map is built off to the side and swapped in with a single assignment, as an
        // immutable copy.
        prices = Map.copyOf(loaded);
    }

    public static Entry entry(ItemStack stack) {
        // Stacks holding container items, an unrolled loot table or bundle contents get no entry,
        // so they read as unsellable.
        if (!safe(stack)) {
            return null;
        }
        return prices.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static long adjustedUnitMicroStags(ItemStack stack) {
        Entry entry = entry(stack);
        if (entry == null) {
            return 0L;
        }
        if (!stack.isDamageableItem()) {
            return entry.unitMicroStags();
        }
        int maximum = stack.getMaxDamage();
        int remaining = Math.max(0, maximum - stack.getDamageValue());
        // Integer math truncates: a price of 1000 with max damage 250 and damage 50 gives 1000 *
        // 200 / 250 = 800. Damage past the maximum is clamped to 0 remaining.
        return maximum <= 0 ? entry.unitMicroStags() : entry.unitMicroStags() * remaining / maximum;
    }

    private static boolean safe(ItemStack stack) {
        ItemContainerContents container = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        BundleContents bundle = stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        return container.nonEmptyItemCopyStream().findAny().isEmpty()
                && !stack.has(DataComponents.CONTAINER_LOOT)
                && bundle.isEmpty();
    }

    public record Entry(MarketCurrency currency, long unitMicroStags) {
    }
}
