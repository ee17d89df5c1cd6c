package com.brivibex.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WaypointCatalogTest {
    @Test
    void findByNameIgnoresCaseAndRejectsUnknownNames() {
        WaypointCatalog.Waypoint winterfell = WaypointCatalog.findByName("wInTeRfElL").orElseThrow();
        assertEquals("Winterfell", winterfell.name());
        assertEquals(WaypointCatalog.WaypointType.CASTLE, winterfell.type());
        assertEquals(-873_168, winterfell.position().getZ());
        assertTrue(WaypointCatalog.findByName("Winterfel").isEmpty());
        assertTrue(WaypointCatalog.findByName(null).isEmpty());
    }
}
