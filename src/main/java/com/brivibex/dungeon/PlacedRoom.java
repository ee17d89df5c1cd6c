/*
 * A room definition fixed in the world, with its origin, quarter-turn rotation, depth, world
 * bounds and world sockets. place rotates the definition's bounds and each socket's x/z about the
 * template origin with DungeonTransforms, then shifts them by the origin; y is only shifted.
 */
package com.brivibex.dungeon;

import java.util.List;

import net.minecraft.resources.Identifier;

public record PlacedRoom(
        int index,
        Identifier definition,
        Identifier template,
        DungeonRoomRole role,
        int originX,
        int originY,
        int originZ,
        int rotation,
        int depth,
        IntBox bounds,
        List<WorldSocket> sockets
) {
    public PlacedRoom {
        // Direct construction is normalized too, so rotation 5 is stored as 1 and -1 as 3.
        rotation = Math.floorMod(rotation, 4);
        sockets = List.copyOf(sockets);
    }

    public static PlacedRoom place(
            int index,
            DungeonRoomDefinition room,
            int originX,
            int originY,
            int originZ,
            int rotation,
            int depth
    ) {
        int normalizedRotation = Math.floorMod(rotation, 4);
        IntBox transformed = DungeonTransforms.rotate(room.bounds(), normalizedRotation).move(originX, originY, originZ);
        List<WorldSocket> sockets = room.sockets().stream().map(socket -> {
            // A socket at (2, 1, 0) with one turn rotates to x 0, z 2, and origin (10, 64, 20)
            // places it at (10, 65, 22). Its facing turns by the same count so it still points
            // outward.
            DungeonTransforms.Point point = DungeonTransforms.rotate(socket.x(), socket.z(), normalizedRotation);
            return new WorldSocket(
                    index,
                    socket.name(),
                    originX + point.x(),
                    originY + socket.y(),
                    originZ + point.z(),
                    socket.facing().rotate(normalizedRotation),
                    socket.type()
            );
        }).toList();
        return new PlacedRoom(index, room.id(), room.template(), room.role(), originX, originY, originZ, normalizedRotation, depth, transformed, sockets);
    }
}
