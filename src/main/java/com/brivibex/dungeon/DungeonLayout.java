/*
 * Result of a successful generation run: the seed, placed rooms, connections, sockets left
 * unsealed, and the backtrack and attempt counts. The lists are copied into unmodifiable lists on
 * construction.
 */
package com.brivibex.dungeon;

import java.util.List;

public record DungeonLayout(long seed,
                            List<PlacedRoom> rooms,
                            List<DungeonConnection> connections,
                            List<WorldSocket> unsealedSockets,
                            int backtracks,
                            int attempts) {
    public DungeonLayout {
        rooms = List.copyOf(rooms);
        connections = List.copyOf(connections);
        unsealedSockets = List.copyOf(unsealedSockets);
    }

    /**
     * Returns the first room with the ENTRANCE role; orElseThrow throws NoSuchElementException
     * when there is none, and boss() behaves the same for BOSS.
     */
    public PlacedRoom entrance() {
        return rooms.stream().filter(room -> room.role() == DungeonRoomRole.ENTRANCE).findFirst().orElseThrow();
    }

    public PlacedRoom boss() {
        return rooms.stream().filter(room -> room.role() == DungeonRoomRole.BOSS).findFirst().orElseThrow();
    }
}
