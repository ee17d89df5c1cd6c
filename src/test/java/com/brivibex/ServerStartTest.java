/*
 * Checks on the shared host that the mod logged its start line and that a /brivibex subcommand
 * runs through the command tree and sends the player chat.
 */
package com.brivibex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

class ServerStartTest {
    @Test
    void theModStartsAndItsCommandsRunThroughTheCommandTree() {
        Host host = TestHost.host();
        assertTrue(host.startOutput().contains("Iron Throne mod initialized!"));

        assertTrue(host.run("/brivibex house list").contains("[Player] chat:"));
    }
}
