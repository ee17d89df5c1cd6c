/*
 * Orders contest scores into a leaderboard and finds a player's 1-based place in it by a linear
 * scan.
 */
package com.brivibex.fishing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class FishingContestRanking {
    private FishingContestRanking() {}

    public static List<FishingContestState.ContestScore> rank(
            Iterable<FishingContestState.ContestScore> scores) {
        ArrayList<FishingContestState.ContestScore> ranked = new ArrayList<>();
        scores.forEach(ranked::add);
        // Most catches first; equal counts go to the earlier reachedScoreAt, then the smaller
        // UUID, so two players on 5 catches are split by who reached 5 first.
        ranked.sort(Comparator
                .comparingInt(FishingContestState.ContestScore::catches).reversed()
                .thenComparingLong(FishingContestState.ContestScore::reachedScoreAt)
                .thenComparing(FishingContestState.ContestScore::playerUuid));
        return List.copyOf(ranked);
    }

    public static int position(List<FishingContestState.ContestScore> ranked, UUID playerUuid) {
        for (int index = 0; index < ranked.size(); index++) {
            if (ranked.get(index).playerUuid().equals(playerUuid)) {
                return index + 1;
            }
        }
        // 0 marks an absent player.
        return 0;
    }
}
