package com.brivibex.sell;

import com.brivibex.market.MarketCurrency;

/** Immutable Silver-Stag-equivalent sale value for one item model. */
public record SellPrice(MarketCurrency currency, long unitMicroStags) {
    /**
     * Zero and negative unit values are rejected, so every table entry pays something.
     */
    public SellPrice {
        if (currency == null || unitMicroStags <= 0)
            throw new IllegalArgumentException("Invalid sell price");
    }
}
