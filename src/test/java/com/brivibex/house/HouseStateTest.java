package com.brivibex.house;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class HouseStateTest {
    @Test
    void createHouseNormalisesTitleAndRefusesReservedAndTakenTitles() {
        HouseState state = new HouseState();
        UUID stark = UUID.randomUUID();

        assertEquals("message.brivibex.house.title_reserved",
                state.createHouse(UUID.randomUUID(), "  ADMIN ", 0L).message().key());
        assertTrue(state.createHouse(stark, "  House \t  Stark ", 0L).ok());
        assertEquals("House Stark", state.findHouseForPlayer(stark).orElseThrow().title());
        assertEquals("message.brivibex.house.title_taken",
                state.createHouse(UUID.randomUUID(), "house stark", 0L).message().key());
    }
}
