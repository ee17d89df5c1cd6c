package com.brivibex.vote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivibex.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

class VoteReminderTest {
    @Test
    void reminderIsBroadcastOncePerIntervalWithTheCommandInPlace() {
        Host host = TestHost.host();
        // The test world's reminder interval is one minute: 1200 ticks bring exactly one reminder.
        String printed = host.run("tick 1200");
        assertEquals(1, count(printed, "[Player] chat: Použij /vote pro hlasování"), printed);
    }

    private static int count(String text, String needle) {
        int count = 0;
        for (int at = text.indexOf(needle); at >= 0; at = text.indexOf(needle, at + 1)) {
            count++;
        }
        return count;
    }
}
