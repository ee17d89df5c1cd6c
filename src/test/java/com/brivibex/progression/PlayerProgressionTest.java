package com.brivibex.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerProgressionTest {
    @Test
    void leftoverXpCarriesAcrossLevelThresholds() {
        PlayerProgression progression = new PlayerProgression();

        // Level 0 needs 100 and level 1 needs 150, so 300 xp reaches level 2 with 50 left over.
        assertTrue(progression.addClassXp("warrior", 300).ok());

        assertEquals(2, progression.classLevel("warrior"));
        assertEquals(50, progression.classXp("warrior"));
        assertEquals(250, PlayerProgression.xpToNextLevel(2));
    }
}
