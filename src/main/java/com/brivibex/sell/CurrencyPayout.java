/*
 * Splits a non-negative micro-stag total into a count for each minted coin plus the leftover below
 * one Silver Stag. It then renders those counts as chat text or as a compact string.
 * fromMicroStags works through DISPLAY_ORDER, taking as many of each coin as the remaining whole
 * stags allow. display and displayShort walk the same order and skip zero counts.
 */
package com.brivibex.sell;

import com.brivibex.market.MarketCurrency;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Converts a precise silver-Stag total into whole minted coins plus a
 * persistent sub-coin remainder.
 */
public record CurrencyPayout(Map<MarketCurrency, Integer> coins, long remainderMicroStags) {
    /**
     * One fixed order is shared by the split and by both renderers, so coins are shown in the
     * order they were allocated.
     */
    private static final MarketCurrency[] DISPLAY_ORDER = {
            MarketCurrency.GOLDEN_DRAGON,
            MarketCurrency.GOLD_FACES,
            MarketCurrency.SILVER_MOON,
            MarketCurrency.SILVER_STAG
    };

    /**
     * Map.copyOf makes the record's map immutable and rejects null keys or values.
     */
    public CurrencyPayout { coins = Map.copyOf(coins); }

    public static CurrencyPayout fromMicroStags(long totalMicroStags) {
        if (totalMicroStags < 0) throw new IllegalArgumentException("Sell balance cannot be negative");
        // Integer division drops the sub-stag part. For example, 2_500_000 gives 2 whole stags,
        // and the 500_000 left over becomes the remainder returned below.
        long wholeStags = totalMicroStags / SellValue.MICRO_STAGS_PER_STAG;
        EnumMap<MarketCurrency, Integer> result = new EnumMap<>(MarketCurrency.class);
        for (MarketCurrency currency : DISPLAY_ORDER) {
            long count = wholeStags / currency.silverStagValue();
            if (count > 0) {
                // toIntExact throws ArithmeticException rather than wrapping when a count exceeds
                // int range.
                result.put(currency, Math.toIntExact(count));
                wholeStags %= currency.silverStagValue();
            }
        }
        return new CurrencyPayout(result, totalMicroStags % SellValue.MICRO_STAGS_PER_STAG);
    }

    public int count(MarketCurrency currency) { return coins.getOrDefault(currency, 0); }
    public boolean hasCoins() { return !coins.isEmpty(); }

    public Component display() {
        MutableComponent result = Component.empty();
        boolean first = true;
        for (MarketCurrency currency : DISPLAY_ORDER) {
            int count = count(currency);
            if (count <= 0) continue;
            if (!first) result.append(Component.literal(", "));
            result.append(Component.translatable("currency.brivibex.payout." + currency.id(), count));
            first = false;
        }
        return result;
    }

    public String displayShort() {
        StringBuilder result = new StringBuilder();
        for (MarketCurrency currency : DISPLAY_ORDER) {
            int count = count(currency);
            if (count <= 0) continue;
            // A space goes before every entry except the first, giving output such as "2d 1m 3s".
            if (!result.isEmpty()) result.append(' ');
            result.append(count).append(shortName(currency));
        }
        return result.toString();
    }

    private static char shortName(MarketCurrency currency) {
        return switch (currency) {
            case SILVER_STAG -> 's';
            case GOLDEN_DRAGON -> 'd';
            case GOLD_FACES -> 'f';
            case SILVER_MOON -> 'm';
        };
    }
}
