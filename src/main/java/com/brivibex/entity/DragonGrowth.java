/*
 * Holds the number rules for dragon growth: five stages, where stages 1 to 4 are each split into
 * four XP gates, plus per-stage tables for attribute scale, flight speed and owner-teleport
 * distance. Callers cap awarded XP with cappedXpAfterAward, check reachedCurrentGate, then call
 * advanceGate to move to the next gate or stage. Stage 5 has no requirement and ends growth.
 */
package com.brivibex.entity;

public final class DragonGrowth {
    public static final int MIN_STAGE = 1;
    public static final int MAX_STAGE = 5;
    public static final int GATES_PER_STAGE = 4;

    /**
     * 24,000 ticks is one in-game day.
     */
    public static final int GATE_COOLDOWN_TICKS = 24_000;
    public static final int FEED_XP = 5;

    /**
     * XP needed for stages 1 to 4. Stage 5 has no entry.
     */
    private static final int[] STAGE_REQUIREMENTS = {100, 300, 700, 1400};
    private static final double[] STAGE_SCALES = {0.20, 0.35, 0.55, 0.75, 1.00};
    private static final double[] FLIGHT_SPEED_SCALES = {0.45, 0.60, 0.75, 0.90, 1.00};
    private static final double[] OWNER_TELEPORT_DISTANCES = {12.0, 18.0, 24.0, 32.0, 40.0};

    private DragonGrowth() {
    }

    public static int stageRequirement(int stage) {
        // Stages outside 1 to 4 return 0, which gateThreshold reads as "no requirement".
        return stage < MIN_STAGE || stage >= MAX_STAGE ? 0 : STAGE_REQUIREMENTS[stage - 1];
    }

    public static int gateThreshold(int stage, int gateIndex) {
        int requirement = stageRequirement(stage);
        if (requirement == 0) {
            return 0;
        }

        int gate = Math.max(0, Math.min(GATES_PER_STAGE - 1, gateIndex));
        // Each gate is a quarter of the stage requirement, rounded down. Stage 2 (300) gives 75,
        // 150, 225 and 300 for gates 0 to 3.
        return (requirement * (gate + 1)) / GATES_PER_STAGE;
    }

    public static double attributeScale(int stage) {
        // Out-of-range stages are clamped, so stage 0 reads the first entry and stage 9 reads the
        // last.
        return STAGE_SCALES[Math.max(MIN_STAGE, Math.min(MAX_STAGE, stage)) - 1];
    }

    public static double flightSpeedScale(int stage) {
        return FLIGHT_SPEED_SCALES[Math.max(MIN_STAGE, Math.min(MAX_STAGE, stage)) - 1];
    }

    public static double ownerTeleportDistance(int stage) {
        return OWNER_TELEPORT_DISTANCES[Math.max(MIN_STAGE, Math.min(MAX_STAGE, stage)) - 1];
    }

    public static int cappedXpAfterAward(int stage, int gateIndex, int currentXp, int awardedXp) {
        if (stage >= MAX_STAGE || awardedXp <= 0) {
            return Math.max(0, currentXp);
        }

        // XP stops at the current gate threshold. At stage 1, gate 0 (threshold 25), 20 XP plus
        // FEED_XP 5 gives 25, and a further feed still gives 25 until the gate advances.
        return Math.min(gateThreshold(stage, gateIndex), Math.max(0, currentXp) + awardedXp);
    }

    public static boolean reachedCurrentGate(int stage, int gateIndex, int xp) {
        return stage < MAX_STAGE && xp >= gateThreshold(stage, gateIndex);
    }

    public static GateAdvance advanceGate(int stage, int gateIndex) {
        int clampedStage = Math.max(MIN_STAGE, Math.min(MAX_STAGE, stage));
        if (clampedStage >= MAX_STAGE) {
            return new GateAdvance(MAX_STAGE, 0, false);
        }

        // After the fourth gate the stage goes up and gates restart at 0. grew is true only in
        // this case.
        if (gateIndex + 1 >= GATES_PER_STAGE) {
            return new GateAdvance(clampedStage + 1, 0, true);
        }

        return new GateAdvance(clampedStage, Math.max(0, gateIndex + 1), false);
    }

    public record GateAdvance(int stage, int gateIndex, boolean grew) {
    }
}
