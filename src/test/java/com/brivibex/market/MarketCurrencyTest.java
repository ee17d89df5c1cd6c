package com.brivibex.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MarketCurrencyTest {
    @Test
    void coinValuesFollowTheConversionLadderAndIdsResolveBack() {
        // 7 stags = 1 moon, 5 moons = 1 face, 6 faces = 1 dragon.
        assertEquals(1L, MarketCurrency.SILVER_STAG.silverStagValue());
        assertEquals(7L * MarketCurrency.SILVER_STAG.silverStagValue(), MarketCurrency.SILVER_MOON.silverStagValue());
        assertEquals(5L * MarketCurrency.SILVER_MOON.silverStagValue(), MarketCurrency.GOLD_FACES.silverStagValue());
        assertEquals(6L * MarketCurrency.GOLD_FACES.silverStagValue(), MarketCurrency.GOLDEN_DRAGON.silverStagValue());

        for (MarketCurrency currency : MarketCurrency.values()) {
            assertEquals(currency, MarketCurrency.byId(currency.id()));
        }
        assertEquals(MarketCurrency.GOLD_FACES, MarketCurrency.byId("gold_faces"));
        assertNull(MarketCurrency.byId("copper_penny"));
    }
}
