/*
 * Four coin currencies, each with a display name, an item and a worth in Silver Stags. id() and
 * byId() turn a currency into its lowercase name and back. next() and previous() step through the
 * constants in declaration order and wrap around at either end, so repeated calls cycle forever.
 */
package com.brivibex.market;

import com.brivibex.BriviBexItems;

import java.util.Locale;

import net.minecraft.world.item.Item;

public enum MarketCurrency {
    SILVER_STAG("Silver Stag", BriviBexItems.SILVER_STAG, 1),
    SILVER_MOON("Silver Moon", BriviBexItems.SILVER_MOON, 7),
    GOLD_FACES("Gold Faces", BriviBexItems.GOLD_FACES, 35),
    /**
     * The values compound from the recipe ratios: 7 × 5 = 35 for a face, and 35 × 6 = 210 for a
     * dragon.
     */
    GOLDEN_DRAGON("Golden Dragon", BriviBexItems.GOLDEN_DRAGON, 210);

    private final String displayName;
    private final Item item;
    private final long silverStagValue;

    MarketCurrency(String displayName, Item item, long silverStagValue) {
        this.displayName = displayName;
        this.item = item;
        this.silverStagValue = silverStagValue;
    }

    /**
     * Lowercase constant name, for example "silver_stag". Sell price files and packets carry it.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Worth in Silver Stags, following the coin recipes: 7 stags = 1 moon, 5 moons = 1 face,
     * 6 faces = 1 dragon.
     */
    public long silverStagValue() {
        return silverStagValue;
    }

    /**
     * The currency whose id() is the given id; an unknown id gives null.
     */
    public static MarketCurrency byId(String id) {
        // A linear scan with a case-sensitive match, so "SILVER_STAG" is not found while
        // "silver_stag" is.
        for (MarketCurrency currency : values()) {
            if (currency.id().equals(id)) {
                return currency;
            }
        }
        return null;
    }

    public String displayName() {
        return displayName;
    }

    public Item item() {
        return item;
    }

    /**
     * The switch must cover every constant, so a new currency needs its own key here or the code
     * will not compile.
     */
    public String needMessageKey() {
        return switch (this) {
            case SILVER_STAG -> "message.brivibex.market.need_silver_stag";
            case SILVER_MOON -> "message.brivibex.market.need_silver_moon";
            case GOLD_FACES -> "message.brivibex.market.need_gold_faces";
            case GOLDEN_DRAGON -> "message.brivibex.market.need_golden_dragon";
        };
    }

    public MarketCurrency next() {
        MarketCurrency[] values = values();
        // The modulo wraps the last constant to the first: GOLDEN_DRAGON has ordinal 3, (3 + 1) %
        // 4 = 0, which gives SILVER_STAG.
        return values[(ordinal() + 1) % values.length];
    }

    public MarketCurrency previous() {
        MarketCurrency[] values = values();
        // Adding values.length keeps the index non-negative before the modulo: SILVER_STAG has
        // ordinal 0, (0 - 1 + 4) % 4 = 3, which gives GOLDEN_DRAGON.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
