/*
 * Writes config files into a temporary game directory and points the game directory system
 * property at it before each reload. It checks three things: a blank vote URL template is replaced
 * by a default and written back, a zero reminder interval is raised to one minute, and every
 * placeholder in a template gets the form-encoded player name. The finally block restores the
 * earlier property value, so later tests read the earlier game directory.
 */
package com.brivibex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.command.VoteCommand;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BriviBexConfigTest {
    @Test
    void blankVoteUrlIsRepairedIntervalHasAOneMinuteFloorAndPlaceholdersGetTheName(@TempDir Path gameDir) throws Exception {
        Path file = gameDir.resolve("config").resolve("brivibex.json");
        Files.createDirectories(file.getParent());
        // The template is a single space, so it counts as blank, not just empty.
        Files.writeString(file, "{\"voteUrlTemplate\": \" \", \"voteReminderEnabled\": false, \"voteReminderIntervalMinutes\": 0}");
        String previous = System.getProperty("standin.gameDir");
        System.setProperty("standin.gameDir", gameDir.toString());
        try {
            BriviBexConfig.initialize();
            BriviBexConfig config = BriviBexConfig.get();
            assertEquals("https://craftlist.org/brivibex?nickname={player}", config.voteUrlTemplate());
            assertFalse(config.voteReminderEnabled());
            // The interval floor is one minute, stored in ticks: 60 seconds times 20 ticks per
            // second gives 1200.
            assertEquals(60 * 20, config.voteReminderIntervalTicks());
            // The repaired template is written back to the file.
            assertTrue(Files.readString(file).contains("craftlist.org/brivibex"));

            Files.writeString(file, "{\"voteUrlTemplate\": \"https://vote.example/{player}?u={username}&n={nickname}\"}");
            BriviBexConfig.initialize();
            // voteUrl is private, so it is reached through reflection and invoked with a null
            // receiver as a static method.
            Method voteUrl = VoteCommand.class.getDeclaredMethod("voteUrl", String.class);
            voteUrl.setAccessible(true);
            // Each of {player}, {username} and {nickname} gets the same encoded name: the space
            // becomes + and & becomes %26.
            assertEquals("https://vote.example/Ser+Jo%26Co?u=Ser+Jo%26Co&n=Ser+Jo%26Co", voteUrl.invoke(null, "Ser Jo&Co"));
        } finally {
            // When no property was set before, it is only cleared and the config is not reloaded.
            if (previous == null) {
                System.clearProperty("standin.gameDir");
            } else {
                System.setProperty("standin.gameDir", previous);
                // The running host's world reads its own config again.
                BriviBexConfig.initialize();
            }
        }
    }
}
