/*
 * Unit tests for PlayerProgression with no server involved. They cover class xp thresholds, skill
 * allocation rules, a class reset that costs a level, switching jobs, and quest draws with a reset
 * cooldown of one hour. Failures come back as a Result carrying a translation key, which the error
 * helper extracts after asserting the failure.
 */
package com.brivibex.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules classes, jobs, skills and quests keep. */
class PlayerProgressionTest {
    /**
     * Fails the test if the result succeeded, then returns its message key for comparison.
     */
    private static String error(PlayerProgression.Result result) {
        assertFalse(result.ok());
        return result.message().key();
    }

    @Test
    void xpCarriesOverThresholdsThatGrowAsTheSumOfTheTwoBefore() {
        PlayerProgression progression = new PlayerProgression();

        // Level 0 needs 100 and level 1 needs 150, so 300 xp reaches level 2 with 50 left over.
        assertTrue(progression.addClassXp("warrior", 300).ok());
        assertEquals(2, progression.classLevel("warrior"));
        assertEquals(50, progression.classXp("warrior"));
        // The thresholds run 100, 150, 250, 400, 650: from level 2 on, each is the sum of the two
        // before it, for example 150 + 250 = 400.
        assertEquals(List.of(250, 400, 650), List.of(PlayerProgression.xpToNextLevel(2), PlayerProgression.xpToNextLevel(3), PlayerProgression.xpToNextLevel(4)));
        // A zero xp amount is refused.
        assertEquals("message.brivibex.progression.xp_positive", error(progression.addClassXp("warrior", 0)));
        assertEquals("message.brivibex.progression.unknown_job", error(progression.addJobXp("none", 10)));
    }

    @Test
    void skillsNeedTheActiveOwnerTheirParentsAndAPointPerLevel() {
        PlayerProgression progression = new PlayerProgression();
        assertEquals("message.brivibex.progression.select_class_before_skills", error(progression.allocateSkill("warrior", "warrior_left")));
        assertTrue(progression.selectClass("warrior").ok());
        // Selecting a class allocates its root node for free.
        assertEquals(List.of("warrior_root"), progression.allocatedSkillNodes("warrior"));
        assertEquals("message.brivibex.progression.no_skill_points", error(progression.allocateSkill("warrior", "warrior_left")));

        // Gaining one level grants exactly one skill point.
        assertTrue(progression.addClassLevels("warrior", 1).ok());
        assertEquals(1, progression.availableSkillPoints("warrior"));
        // warrior_guard is refused while its parent skills are unallocated, but warrior_left can
        // take the point.
        assertEquals("message.brivibex.progression.unlock_parent_skills", error(progression.allocateSkill("warrior", "warrior_guard")));
        assertTrue(progression.allocateSkill("warrior", "warrior_left").ok());
        assertEquals(0, progression.availableSkillPoints("warrior"));
        assertEquals("message.brivibex.progression.no_skill_points", error(progression.allocateSkill("warrior", "warrior_right")));
        // Another class's node is unknown under warrior.
        assertEquals("message.brivibex.progression.unknown_skill", error(progression.allocateSkill("warrior", "ranger_left")));
    }

    @Test
    void aClassIsLeftOnlyByAResetThatCostsALevelWhileJobsSwitchFreely() {
        PlayerProgression progression = new PlayerProgression();
        assertTrue(progression.selectClass("guard").ok());
        assertEquals("message.brivibex.progression.reset_current_class_first", error(progression.selectClass("warrior")));
        // 260 xp passes 100 + 150 to reach level 2 with 10 left over, which gives the two points
        // spent below.
        assertTrue(progression.addClassXp("guard", 260).ok());
        assertTrue(progression.allocateSkill("guard", "guard_left").ok());
        assertTrue(progression.allocateSkill("guard", "guard_right").ok());

        // Level 2 with 10 xp: the reset takes a level and the newest skill, keeps the xp and the quests go.
        assertTrue(progression.resetClass().ok());
        assertEquals("", progression.activeClassId());
        assertEquals(1, progression.classLevel("guard"));
        assertEquals(10, progression.classXp("guard"));
        assertEquals(List.of("guard_root", "guard_left"), progression.allocatedSkillNodes("guard"));
        assertTrue(progression.activeQuestIds().isEmpty());
        assertEquals("message.brivibex.progression.no_class_selected", error(progression.resetClass()));
        // After the reset, a different class can be selected.
        assertTrue(progression.selectClass("warrior").ok());

        assertTrue(progression.selectJob("cook").ok());
        assertTrue(progression.addJobLevels("cook", 1).ok());
        assertTrue(progression.selectJob("farmer").ok());
        // Switching jobs keeps the level earned in the previous one.
        assertEquals(1, progression.jobLevel("cook"));
        // Selecting none clears the active job, and selecting none again fails because no job is
        // active.
        assertTrue(progression.selectJob("none").ok());
        assertEquals("", progression.activeJobId());
        assertEquals("message.brivibex.progression.no_job_selected", error(progression.selectJob("none")));
    }

    @Test
    void questsAreDrawnThreeAtATimeFromThePoolAndResetOncePerHour() {
        PlayerProgression progression = new PlayerProgression();
        // Resetting quests needs an active job.
        assertEquals("message.brivibex.progression.select_job_before_quests", error(progression.resetQuests(ProgressionKind.JOB, new Random(1), 1L)));
        assertTrue(progression.selectJob("builder").ok());
        List<String> drawn = progression.activeQuestIds(ProgressionKind.JOB);
        // Selecting a job draws three distinct quests from that job's pool.
        assertEquals(3, new HashSet<>(drawn).size());
        List<String> pool = QuestDefinition.poolFor(ProgressionKind.JOB, "builder").stream().map(QuestDefinition::id).toList();
        assertTrue(pool.containsAll(drawn));

        long start = 10_000_000L;
        // The first reset succeeds because no earlier job quest reset is recorded.
        assertTrue(progression.resetQuests(ProgressionKind.JOB, new Random(2), start).ok());
        assertEquals(3, progression.activeQuestIds(ProgressionKind.JOB).size());
        // 90,001 ms left round up to 2 minutes; a refused reset does not restart the hour.
        PlayerProgression.Result refused = progression.resetQuests(ProgressionKind.JOB, new Random(3), start + PlayerProgression.QUEST_RESET_COOLDOWN_MS - 90_001L);
        assertEquals("message.brivibex.progression.quest_reset_available_in", error(refused));
        assertEquals(List.of("2"), refused.message().args());
        // A refused reset leaves the recorded last reset time unchanged.
        assertEquals(start, progression.lastJobQuestResetEpochMillis());
        // The class quests keep their own clock.
        assertEquals(0L, progression.questResetCooldownMillis(ProgressionKind.CLASS, start + 1L));
        // At exactly one cooldown after the last reset, the reset is allowed again.
        assertTrue(progression.resetQuests(ProgressionKind.JOB, new Random(4), start + PlayerProgression.QUEST_RESET_COOLDOWN_MS).ok());
    }
}
