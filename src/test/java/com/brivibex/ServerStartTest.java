package com.brivibex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

class ServerStartTest {
    @Test
    void theModStartsAndItsCommandsRunThroughTheCommandTree() {
        Host host = TestHost.host();
        assertTrue(host.startOutput().contains("Iron Throne mod initialized!"));

        assertTrue(host.run("/brivibex house list").contains("[Player] chat:"));
        host.join("Bob");
        String refused = host.run("as Bob /brivibex house list");
        assertFalse(refused.contains("house.list_header"), refused);
    }
}
