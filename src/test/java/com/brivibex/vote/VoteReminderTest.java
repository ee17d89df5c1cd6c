package com.brivibex.vote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.brivibex.config.BriviBexConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoteReminderTest {
    @Test
    void reminderIsBroadcastOncePerIntervalWithTheCommandInPlace(@TempDir Path gameDir) throws Exception {
        Path file = gameDir.resolve("config").resolve("brivibex.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"voteReminderIntervalMinutes\": 1, \"voteReminderMessage\": \"Vote with {command} today\"}");
        System.setProperty("standin.gameDir", gameDir.toString());
        BriviBexConfig.initialize();
        VoteReminder.register();

        MinecraftServer server = new MinecraftServer(gameDir);
        server.createLevel(Level.OVERWORLD);
        server.addPlayer("Arya", UUID.randomUUID());

        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            // One minute is 1200 ticks: the reminder comes on the 1200th tick and not before.
            for (int tick = 1; tick < 1200; tick++) {
                server.tickServer();
            }
            assertEquals(0, count(captured.toString(StandardCharsets.UTF_8), "Vote with /vote today"));
            server.tickServer();
            assertEquals(1, count(captured.toString(StandardCharsets.UTF_8), "Vote with /vote today"));
        } finally {
            System.setOut(original);
            System.clearProperty("standin.gameDir");
        }
    }

    private static int count(String text, String needle) {
        int count = 0;
        for (int at = text.indexOf(needle); at >= 0; at = text.indexOf(needle, at + 1)) {
            count++;
        }
        return count;
    }
}
