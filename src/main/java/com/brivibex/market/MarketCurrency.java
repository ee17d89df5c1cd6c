package com.brivibex.market;

import com.brivibex.BriviBexItems;

import net.minecraft.world.item.Item;

public enum MarketCurrency {
    SILVER_STAG("Silver Stag", BriviBexItems.SILVER_STAG),
    SILVER_MOON("Silver Moon", BriviBexItems.SILVER_MOON),
    GOLD_FACES("Gold Faces", BriviBexItems.GOLD_FACES),
    GOLDEN_DRAGON("Golden Dragon", BriviBexItems.GOLDEN_DRAGON);

    private final String displayName;
    private final Item item;

    MarketCurrency(String displayName, Item item) {
        this.displayName = displayName;
        this.item = item;
    }

    public String displayName() {
        return displayName;
    }

    public Item item() {
        return item;
    }

    public String needMessageKey() {
        return switch (this) {
            case SILVER_STAG -> "message.brivibex.market.need_silver_stag";
            case SILVER_MOON -> "message.brivibex.market.need_silver_moon";
            case GOLD_FACES -> "message.brivibex.market.need_gold_faces";
            case GOLDEN_DRAGON -> "message.brivibex.market.need_golden_dragon";
        };
    }

    /**
     * Wraps around, so GOLDEN_DRAGON.next() is SILVER_STAG.
     */
    public MarketCurrency next() {
        MarketCurrency[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Adding values.length before the modulo keeps the index non-negative, because Java's % keeps
     * the sign. SILVER_STAG gives (0 - 1 + 4) % 4 = 3, which is GOLDEN_DRAGON.
     */
    public MarketCurrency previous() {
        MarketCurrency[] values = values();
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
