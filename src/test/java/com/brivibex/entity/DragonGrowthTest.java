/*
 * Checks DragonGrowth's pure arithmetic: gate XP thresholds, awards held at the current gate (20
 * plus 10 stops at 25, which reaches stage 1's first gate), and gate advances, where stage 1's
 * last gate grows to stage 2 and stage 5 only resets its gate.
 */
package com.brivibex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DragonGrowthTest {
    @Test
    void xpStopsAtTheCurrentGateAndTheLastGateGrowsTheStage() {
        assertEquals(75, DragonGrowth.gateThreshold(2, 0));
        assertEquals(25, DragonGrowth.cappedXpAfterAward(1, 0, 20, 10));
        assertTrue(DragonGrowth.reachedCurrentGate(1, 0, 25));
        assertFalse(DragonGrowth.reachedCurrentGate(5, 0, 10_000));

        DragonGrowth.GateAdvance last = DragonGrowth.advanceGate(1, DragonGrowth.GATES_PER_STAGE - 1);
        assertEquals(new DragonGrowth.GateAdvance(2, 0, true), last);
        assertEquals(new DragonGrowth.GateAdvance(5, 0, false), DragonGrowth.advanceGate(5, 2));
    }
}
