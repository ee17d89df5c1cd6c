/*
 * Outcome of generating a layout: either the finished layout, or a failure that reports the seed,
 * the rule name, a message, and the attempt and backtrack counts.
 */
package com.brivibex.dungeon;

public sealed interface DungeonGenerationResult permits DungeonGenerationResult.Success, DungeonGenerationResult.Failure {
    record Success(DungeonLayout layout) implements DungeonGenerationResult {
    }

    record Failure(long seed, String rule, String message, int attempts, int backtracks)
            implements DungeonGenerationResult {
    }
}
