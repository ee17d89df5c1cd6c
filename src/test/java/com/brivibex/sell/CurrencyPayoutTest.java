package com.brivibex.sell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivibex.market.MarketCurrency;

import org.junit.jupiter.api.Test;

class CurrencyPayoutTest {
    @Test
    void splitsGreedilyFromTheLargestCoinAndKeepsTheSubStagRemainder() {
        // 248.5 stags: one dragon (210), one face (35), no moon (7 > 3), three stags.
        CurrencyPayout payout = CurrencyPayout.fromMicroStags(248_500_000L);

        assertEquals(1, payout.count(MarketCurrency.GOLDEN_DRAGON));
        assertEquals(1, payout.count(MarketCurrency.GOLD_FACES));
        assertEquals(0, payout.count(MarketCurrency.SILVER_MOON));
        assertEquals(3, payout.count(MarketCurrency.SILVER_STAG));
        assertEquals(500_000L, payout.remainderMicroStags());
        assertEquals("1d 1f 3s", payout.displayShort());
    }
}
