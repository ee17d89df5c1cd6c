package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerRespecStateTest {
    private static final long HOUR = PlayerRespecState.GRANT_INTERVAL_MS;

    @Test
    void onePointRegeneratesPerFullHourUpToTheCapAndTimeAtTheCapIsNotBanked() {
        PlayerRespecState respec = new PlayerRespecState();
        long start = 1_000_000L;
        // The first refresh starts the clock and grants nothing.
        assertTrue(respec.refresh(start, 15));
        assertEquals(5, respec.points());
        assertTrue(respec.spendOne());
        assertTrue(respec.spendOne());

        assertFalse(respec.refresh(start + HOUR - 1, 15));
        assertEquals(3, respec.points());
        // 2.5 hours give two points; the half hour carries over.
        assertTrue(respec.refresh(start + 5 * HOUR / 2, 15));
        assertEquals(5, respec.points());
        assertEquals(start + 2 * HOUR, respec.lastGrantEpochMillis());
        // Ten hours later only the cap of 6 is reached.
        respec.refresh(start + 12 * HOUR, 6);
        assertEquals(6, respec.points());
        // At the cap the clock restarts; a lower cap trims the points.
        respec.refresh(start + 14 * HOUR, 6);
        assertEquals(start + 14 * HOUR, respec.lastGrantEpochMillis());
        respec.refresh(start + 14 * HOUR, 2);
        assertEquals(2, respec.points());

        while (respec.spendOne()) {
        }
        assertEquals(0, respec.points());
        assertFalse(respec.spendOne());
    }
}
