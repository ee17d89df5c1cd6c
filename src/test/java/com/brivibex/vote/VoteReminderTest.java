package com.brivibex.vote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The /vote command gives the vote link; the reminder is broadcast once per interval. */
class VoteReminderTest {
    @Test
    void voteGivesTheLinkAndTheReminderComesOncePerInterval() {
        Host host = TestHost.host();
        String vote = host.run("/vote");
        assertTrue(vote.contains("[Player] chat: Vote for the server: Click here to vote"), vote);
        // The test world's reminder interval is one minute: 1200 ticks bring exactly one reminder.
        String printed = host.run("tick 1200");
        assertEquals(1, printed.split("\\[Player] chat: Použij /vote pro hlasování", -1).length - 1, printed);
    }
}
