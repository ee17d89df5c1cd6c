/*
 * Checks FishingContestRanking.rank and position on four fixed scores: more catches rank first, a
 * tie goes to the earlier time and then to the lower UUID, and position counts from 1, with 0 for
 * a UUID that is not ranked.
 */
package com.brivibex.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class FishingContestRankingTest {
    @Test
    void tiedCatchesGoToWhoReachedTheScoreFirstThenToTheUuid() {
        UUID late = UUID.fromString("00000000-0000-0000-0000-000000000001");
        UUID earlyLowId = UUID.fromString("00000000-0000-0000-0000-000000000002");
        UUID earlyHighId = UUID.fromString("00000000-0000-0000-0000-000000000003");
        UUID leader = UUID.fromString("00000000-0000-0000-0000-000000000004");
        // EarlyHigh is listed before EarlyLow, so only the UUID tiebreak can put EarlyLow ahead;
        // Late's later time puts it last among the scores of five.
        List<FishingContestState.ContestScore> ranked = FishingContestRanking.rank(List.of(
                new FishingContestState.ContestScore(late, "Late", 5, 200L),
                new FishingContestState.ContestScore(earlyHighId, "EarlyHigh", 5, 100L),
                new FishingContestState.ContestScore(leader, "Leader", 7, 300L),
                new FishingContestState.ContestScore(earlyLowId, "EarlyLow", 5, 100L)));

        assertEquals(List.of(leader, earlyLowId, earlyHighId, late),
                ranked.stream().map(FishingContestState.ContestScore::playerUuid).toList());
        assertEquals(4, FishingContestRanking.position(ranked, late));
        assertEquals(0, FishingContestRanking.position(ranked, UUID.randomUUID()));
    }
}
