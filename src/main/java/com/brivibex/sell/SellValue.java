/*
 * Converts configured prices into integer millionths of a Silver Stag and formats such values back
 * into decimal text. It also splits a sub-stag remainder into two small integers and rebuilds it
 * from them. All arithmetic truncates toward zero, and the remainder helpers reduce values modulo
 * one stag.
 */
package com.brivibex.sell;

import com.brivibex.market.MarketCurrency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/** Fixed-point sell formula and persistent remainder packing. */
public final class SellValue {
    public static final long MICRO_STAGS_PER_STAG = 1_000_000L;
    /**
     * Matches the six zero digits of MICRO_STAGS_PER_STAG; amounts are cut to this many decimal
     * places before conversion.
     */
    public static final int SCALE = 6;
    public static final int REMAINDER_DATA_PARTS = 2;

    // The sub-stag remainder is split across two 15-bit data parts.
    private static final int DATA_PART_BITS = 15;
    private static final int DATA_PART_MASK = (1 << DATA_PART_BITS) - 1;

    private SellValue() {}

    /** Validates a configured amount and converts it to Silver-Stag millionths. */
    public static long toMicroStags(BigDecimal amount, MarketCurrency currency) {
        if (amount == null || currency == null || amount.signum() <= 0)
            throw new IllegalArgumentException("Sell value must be positive and have a valid currency");
        // Because the amount is truncated to six places first, finer fractions are lost, and a
        // result below one micro-stag becomes 0.
        BigDecimal micro = amount.setScale(SCALE, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(currency.silverStagValue()))
                .multiply(BigDecimal.valueOf(MICRO_STAGS_PER_STAG))
                .setScale(0, RoundingMode.DOWN);
        // longValueExact throws ArithmeticException if the value does not fit in a long.
        return micro.longValueExact();
    }

    public static String formatMicroStags(long microStags) {
        BigDecimal value = BigDecimal.valueOf(microStags, SCALE).setScale(2, RoundingMode.DOWN).stripTrailingZeros();
        // stripTrailingZeros puts whole multiples of ten into exponent form, so 10_000_000 would
        // print as 1E+1. Resetting the scale makes it print as 10, while 1_234_567 prints as 1.23.
        if (value.scale() < 0) value = value.setScale(0);
        return value.toPlainString();
    }

    public static String formatAmount(long microStags, MarketCurrency currency) {
        BigDecimal divisor = BigDecimal.valueOf(currency.silverStagValue()).multiply(BigDecimal.valueOf(MICRO_STAGS_PER_STAG));
        return BigDecimal.valueOf(microStags).divide(divisor, SCALE, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();
    }

    public static String displayCurrencyId(MarketCurrency currency) {
        return currency.id().toLowerCase(Locale.ROOT);
    }

    public static int remainderDataPart(long remainderMicroStags, int part) {
        long normalized = Math.floorMod(remainderMicroStags, MICRO_STAGS_PER_STAG);
        return switch (part) {
            // Two 15-bit parts cover values up to 1_073_741_823, which is above the largest
            // remainder of 999_999. For example, 500_000 splits into a low part of 8_480 and a
            // high part of 15.
            case 0 -> (int) (normalized & DATA_PART_MASK);
            case 1 -> (int) ((normalized >>> DATA_PART_BITS) & DATA_PART_MASK);
            default -> 0;
        };
    }

    public static long remainderFromDataParts(int low, int high) {
        long combined = (low & DATA_PART_MASK) | ((long) (high & DATA_PART_MASK) << DATA_PART_BITS);
        // Reassembles the value as low | high << 15, so 8_480 and 15 give back 500_000.
        return Math.floorMod(combined, MICRO_STAGS_PER_STAG);
    }
}
