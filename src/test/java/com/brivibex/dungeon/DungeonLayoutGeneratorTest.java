package com.brivibex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class DungeonLayoutGeneratorTest {
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("brivibex", path);
    }

    private static DungeonRoomDefinition room(String path, DungeonRoomRole role, IntBox bounds, List<RoomSocket> sockets) {
        return new DungeonRoomDefinition(1, id(path), id(path), role, bounds, sockets, 1,
                List.of(0, 1, 2, 3), 0, 1000, 1000, List.of());
    }

    @Test
    void sameSeedRebuildsTheSameLayoutWithOneEntranceAndOneDistantBoss() {
        DungeonRoomDefinition entrance = room("entrance", DungeonRoomRole.ENTRANCE, new IntBox(0, 0, 0, 8, 5, 8),
                List.of(new RoomSocket("east", 8, 1, 4, HorizontalFacing.EAST, "door")));
        DungeonRoomDefinition hall = room("hall", DungeonRoomRole.ENCOUNTER, new IntBox(0, 0, 0, 8, 5, 8),
                List.of(new RoomSocket("west", 0, 1, 4, HorizontalFacing.WEST, "door"),
                        new RoomSocket("east", 8, 1, 4, HorizontalFacing.EAST, "door"),
                        new RoomSocket("north", 4, 1, 0, HorizontalFacing.NORTH, "door")));
        DungeonRoomDefinition boss = room("boss", DungeonRoomRole.BOSS, new IntBox(0, 0, 0, 12, 7, 12),
                List.of(new RoomSocket("west", 0, 1, 6, HorizontalFacing.WEST, "door")));
        Map<Identifier, DungeonRoomDefinition> catalog = Map.of(
                entrance.id(), entrance, hall.id(), hall, boss.id(), boss);
        DungeonTypeDefinition type = new DungeonTypeDefinition(1, id("test"),
                List.of(entrance.id(), hall.id(), boss.id()), 4, 7, 4, 0, 0, 2,
                Map.of(), List.of(), id("burned_man"), id("chests/test"), 100L, DungeonGenerationLimits.DEFAULT);

        for (long seed : new long[] {1L, 42L, -7L}) {
            DungeonLayout layout = assertInstanceOf(DungeonGenerationResult.Success.class,
                    DungeonLayoutGenerator.generate(type, catalog, seed)).layout();
            DungeonLayout again = ((DungeonGenerationResult.Success) DungeonLayoutGenerator.generate(type, catalog, seed)).layout();
            assertEquals(layout, again);

            assertEquals(1, layout.rooms().stream().filter(room -> room.role() == DungeonRoomRole.ENTRANCE).count());
            assertEquals(1, layout.rooms().stream().filter(room -> room.role() == DungeonRoomRole.BOSS).count());
            assertTrue(layout.boss().depth() >= type.minimumBossDepth());
            assertEquals(layout.rooms().size() - 1, layout.connections().size());
            for (int first = 0; first < layout.rooms().size(); first++) {
                for (int second = first + 1; second < layout.rooms().size(); second++) {
                    assertFalse(layout.rooms().get(first).bounds().intersects(layout.rooms().get(second).bounds(), 0));
                }
            }
        }
    }
}
