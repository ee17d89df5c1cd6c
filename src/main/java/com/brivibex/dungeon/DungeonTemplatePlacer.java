/*
 * Builds a generated dungeon into the world. place walks the layout's rooms in order. For each
 * room it places the structure template at the offset origin with the room's rotation, or draws a
 * hollow stone-brick box over the room bounds when the template is missing or fails to place. It
 * then binds any controller blocks already in the room and adds one if the room's role calls for
 * it. Once all rooms exist, it opens doorways at every connection's sockets, seals the doorways of
 * puzzle rooms that lead deeper, and configures their controllers and signs. Finally it wraps all
 * room bounds in a shell of dungeon fog. Doorways are cut only after every room is placed, so a
 * later template cannot fill them, and puzzle barriers go in after the carving, so they are not
 * cleared away.
 */
package com.brivibex.dungeon;

import com.brivibex.BriviBexBlocks;
import com.brivibex.block.entity.DungeonControllerBlockEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

public final class DungeonTemplatePlacer {
    private DungeonTemplatePlacer() {}

    public static void place(
            MinecraftServer server,
            ServerLevel level,
            DungeonInstance instance,
            DungeonLayout layout,
            BlockPos offset
    ) {
        // Layout coordinates are relative; offset is added to every origin, bound and socket
        // before the world is touched.
        for (PlacedRoom room : layout.rooms()) {
            BlockPos origin = new BlockPos(
                    room.originX() + offset.getX(),
                    room.originY() + offset.getY(),
                    room.originZ() + offset.getZ()
            );

            // The random source is seeded with the instance seed XOR the room index, so rebuilding
            // the same instance gives each room the same template randomness. Template entities
            // are placed too. An empty result from the structure manager is treated like a failed
            // placement.
            boolean placed = server.getStructureManager()
                    .get(room.template())
                    .map(template -> template.placeInWorld(
                            level,
                            origin,
                            origin,
                            new StructurePlaceSettings()
                                    .setRotation(rotation(room.rotation()))
                                    .setIgnoreEntities(false),
                            RandomSource.create(instance.seed() ^ room.index()),
                            Block.UPDATE_ALL
                    ))
                    .orElse(false);

            // The fallback replaces everything in the shifted bounds: stone-brick floor, ceiling
            // and walls, with air inside.
            if (!placed) {
                placeFallback(
                        level,
                        room.bounds().move(
                                offset.getX(),
                                offset.getY(),
                                offset.getZ()
                        )
                );
            }

            // This runs right after the room's blocks exist, so controllers that come with the
            // template are found before any are added.
            bindOrPlaceControllers(level, instance, room, offset);
        }

        carveConnections(level, layout, offset);
        configurePuzzleRooms(level, instance, layout, offset);

        // Bounds are shifted before DungeonBoundary.around sees them, so the fog box is in world
        // coordinates.
        IntBox boundary = DungeonBoundary.around(
                layout.rooms().stream()
                        .map(room -> room.bounds().move(
                                offset.getX(),
                                offset.getY(),
                                offset.getZ()
                        ))
                        .toList()
        );

        placeBoundary(level, boundary);
    }

    /**
     * Draws only the six faces of the box. The first loops fill the floor and ceiling layers
     * completely. Each layer between them then gets the z-end rows across the full x range, plus
     * the x-end columns with the corners skipped. A 3x3x3 box gets 9 + 9 blocks top and bottom and
     * 8 in its single middle layer, 26 in all. UPDATE_CLIENTS sends changes to clients without
     * neighbor updates.
     */
    private static void placeBoundary(
            ServerLevel level,
            IntBox boundary
    ) {
        BlockState boundaryState =
                BriviBexBlocks.DUNGEON_FOG.defaultBlockState();

        for (int x = boundary.minX(); x <= boundary.maxX(); x++) {
            for (int z = boundary.minZ(); z <= boundary.maxZ(); z++) {
                level.setBlock(
                        new BlockPos(x, boundary.minY(), z),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
                level.setBlock(
                        new BlockPos(x, boundary.maxY(), z),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
            }
        }

        // Covers only the layers strictly between floor and ceiling, so a box two blocks high has
        // none.
        for (int y = boundary.minY() + 1; y < boundary.maxY(); y++) {
            for (int x = boundary.minX(); x <= boundary.maxX(); x++) {
                level.setBlock(
                        new BlockPos(x, y, boundary.minZ()),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
                level.setBlock(
                        new BlockPos(x, y, boundary.maxZ()),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
            }

            // Starts one block in from each z end, because the rows at minZ and maxZ were drawn
            // just above.
            for (int z = boundary.minZ() + 1; z < boundary.maxZ(); z++) {
                level.setBlock(
                        new BlockPos(boundary.minX(), y, z),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
                level.setBlock(
                        new BlockPos(boundary.maxX(), y, z),
                        boundaryState,
                        Block.UPDATE_CLIENTS
                );
            }
        }
    }

    /**
     * A cell counts as wall when it lies on any of the four vertical faces; every other inner cell
     * is set to air, which wipes whatever the area held.
     */
    private static void placeFallback(
            ServerLevel level,
            IntBox bounds
    ) {
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                level.setBlock(
                        new BlockPos(x, bounds.minY(), z),
                        Blocks.STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS
                );

                level.setBlock(
                        new BlockPos(x, bounds.maxY(), z),
                        Blocks.STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS
                );

                for (int y = bounds.minY() + 1; y < bounds.maxY(); y++) {
                    boolean wall = x == bounds.minX()
                            || x == bounds.maxX()
                            || z == bounds.minZ()
                            || z == bounds.maxZ();

                    level.setBlock(
                            new BlockPos(x, y, z),
                            wall
                                    ? Blocks.STONE_BRICKS.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_CLIENTS
                    );
                }
            }
        }
    }

    /**
     * First scans every block in the shifted bounds for controller block entities. In a BOSS room,
     * REWARD_CHEST and EXIT controllers are removed; every other controller is bound to this
     * instance and its kind recorded. Then, if the kind matching the room's role (EXIT for
     * ENTRANCE, or ENCOUNTER, PUZZLE or BOSS) was not found, one such controller is added. Other
     * roles get nothing added.
     */
    private static void bindOrPlaceControllers(
            ServerLevel level,
            DungeonInstance instance,
            PlacedRoom room,
            BlockPos offset
    ) {
        IntBox bounds = room.bounds().move(
                offset.getX(),
                offset.getY(),
                offset.getZ()
        );
        EnumSet<DungeonControllerKind> found =
                EnumSet.noneOf(DungeonControllerKind.class);

        for (BlockPos position : BlockPos.betweenClosed(
                new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ()),
                new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ())
        )) {
            if (level.getBlockEntity(position)
                    instanceof DungeonControllerBlockEntity controller) {
                // Removed controllers are skipped without being recorded, so a boss room keeps
                // neither a chest nor an exit controller from its template.
                if (room.role() == DungeonRoomRole.BOSS && (controller.kind() == DungeonControllerKind.REWARD_CHEST || controller.kind() == DungeonControllerKind.EXIT)) {
                    level.removeBlock(position, false);
                    continue;
                }
                found.add(controller.kind());
                bind(level, position, instance, room);
            }
        }

        // One block above the origin, one step into the room: the (1, 1) step turns with the room,
        // so the controller stays inside the rotated bounds. Only ENTRANCE, ENCOUNTER, PUZZLE and
        // BOSS rooms get a controller added.
        DungeonTransforms.Point step = DungeonTransforms.rotate(1, 1, room.rotation());
        BlockPos base = new BlockPos(
                room.originX() + offset.getX() + step.x(),
                room.originY() + offset.getY() + 1,
                room.originZ() + offset.getZ() + step.z()
        );

        // At most one block is added per room, and only when the scan did not find that kind, so a
        // template that already contains the controller does not get a second one.
        if (room.role() == DungeonRoomRole.ENTRANCE
                && !found.contains(DungeonControllerKind.EXIT)) {
            placeAndBind(
                    level,
                    base,
                    BriviBexBlocks.DUNGEON_EXIT,
                    instance,
                    room
            );
        } else if (room.role() == DungeonRoomRole.ENCOUNTER
                && !found.contains(DungeonControllerKind.ENCOUNTER)) {
            placeAndBind(
                    level,
                    base,
                    BriviBexBlocks.DUNGEON_ENCOUNTER_CONTROLLER,
                    instance,
                    room
            );
        } else if (room.role() == DungeonRoomRole.PUZZLE
                && !found.contains(DungeonControllerKind.PUZZLE)) {
            placeAndBind(
                    level,
                    base,
                    BriviBexBlocks.DUNGEON_PUZZLE_CONTROLLER,
                    instance,
                    room
            );
        } else if (room.role() == DungeonRoomRole.BOSS
                && !found.contains(DungeonControllerKind.BOSS)) {
            placeAndBind(
                    level,
                    base,
                    BriviBexBlocks.DUNGEON_BOSS_CONTROLLER,
                    instance,
                    room
            );
        }
    }

    /**
     * bind looks up the block entity created by the new block; if it is not a
     * DungeonControllerBlockEntity, bind does nothing.
     */
    private static void placeAndBind(
            ServerLevel level,
            BlockPos position,
            Block block,
            DungeonInstance instance,
            PlacedRoom room
    ) {
        level.setBlockAndUpdate(position, block.defaultBlockState());
        bind(level, position, instance, room);
    }

    /**
     * For each connection, finds both rooms by index and each socket by name; orElseThrow raises
     * NoSuchElementException if a socket name is missing. At each of the two sockets it clears a
     * three-high column at the socket, plus the column one block toward the socket's facing,
     * leaving an opening one wide, three high and two deep.
     */
    private static void carveConnections(
            ServerLevel level,
            DungeonLayout layout,
            BlockPos offset
    ) {
        for (DungeonConnection connection : layout.connections()) {
            PlacedRoom firstRoom = layout.rooms().get(connection.firstRoom());

            PlacedRoom secondRoom = layout.rooms().get(connection.secondRoom());

            WorldSocket first = firstRoom.sockets().stream()
                    .filter(socket -> socket.name()
                            .equals(connection.firstSocket()))
                    .findFirst()
                    .orElseThrow();

            WorldSocket second = secondRoom.sockets().stream()
                    .filter(socket -> socket.name()
                            .equals(connection.secondSocket()))
                    .findFirst()
                    .orElseThrow();

            for (WorldSocket socket : List.of(first, second)) {
                for (int height = 0; height < 3; height++) {
                    BlockPos position = new BlockPos(
                            socket.x() + offset.getX(),
                            socket.y() + offset.getY() + height,
                            socket.z() + offset.getZ()
                    );

                    level.setBlockAndUpdate(
                            position,
                            Blocks.AIR.defaultBlockState()
                    );

                    // These yaw values map back to the same direction through Direction.fromYRot:
                    // 180 is north, 0 south, 90 west and 270 east. The second cleared cell is
                    // therefore the neighbor on the socket's facing side.
                    double d = switch (socket.facing()) {
                        case NORTH -> 180;
                        case SOUTH -> 0;
                        case WEST -> 90;
                        case EAST -> 270;
                    };

                    level.setBlockAndUpdate(
                            position.relative(
                                    Direction.fromYRot(d)
                            ),
                            Blocks.AIR.defaultBlockState()
                    );
                }
            }
        }
    }

    /**
     * Links the controller to the instance id and dungeon type. An ENCOUNTER controller also gets
     * an entry from the type's encounter pool at index floorMod(seed hash + room index, pool
     * size). With a hash of 7, room 3 and a pool of 4, that is entry 2; floorMod keeps a negative
     * sum in range, so -5 gives 3. If DungeonCatalog has no such type, or its pool is empty, no
     * encounter is set.
     */
    private static void bind(
            ServerLevel level,
            BlockPos pos,
            DungeonInstance instance,
            PlacedRoom room
    ) {
        if (level.getBlockEntity(pos)
                instanceof DungeonControllerBlockEntity controller) {
            controller.configureInstance(
                    instance.id(),
                    instance.dungeonType()
            );

            if (controller.kind()
                    == DungeonControllerKind.ENCOUNTER) {
                DungeonCatalog.type(instance.dungeonType())
                        .ifPresent(type -> {
                            if (!type.encounterPool().isEmpty()) {
                                int selected = Math.floorMod(
                                        Long.hashCode(instance.seed()) + room.index(),
                                        type.encounterPool().size()
                                );
                                controller.configureEncounter(
                                        type.encounterPool().get(selected)
                                );
                            }
                        });
            }
        }
    }

    /**
     * For each PUZZLE room, seals every doorway that leads to a deeper room. Around the three-high
     * opening it builds a 5x5 ring of barrier blocks: rows at heights -1 and 3 across widths
     * -2..2, and columns at widths ±2. The opening itself is filled with a 3x3 block of barriers.
     * Only the fill positions are collected and passed to each PUZZLE controller in the room,
     * together with a puzzle name; then the room's signs receive their clue text.
     */
    private static void configurePuzzleRooms(
            ServerLevel level,
            DungeonInstance instance,
            DungeonLayout layout,
            BlockPos offset
    ) {
        for (PlacedRoom room : layout.rooms()) {
            if (room.role() != DungeonRoomRole.PUZZLE) {
                continue;
            }
            List<BlockPos> barriers = new ArrayList<>();
            for (DungeonConnection connection : layout.connections()) {
                int otherIndex;
                String socketName;
                // A connection may list this room first or second; socketName is always taken from
                // this room's side and otherIndex points at the neighbor.
                if (connection.firstRoom() == room.index()) {
                    otherIndex = connection.secondRoom();
                    socketName = connection.firstSocket();
                } else if (connection.secondRoom() == room.index()) {
                    otherIndex = connection.firstRoom();
                    socketName = connection.secondSocket();
                } else {
                    continue;
                }
                // Only doorways to deeper rooms are sealed. A neighbor at equal or lower depth is
                // skipped and its doorway stays open.
                if (layout.rooms().get(otherIndex).depth()
                        <= room.depth()) {
                    continue;
                }
                WorldSocket socket = room.sockets().stream().filter(value -> value.name().equals(socketName)).findFirst().orElseThrow();
                // A north- or south-facing doorway spans along x, so width offsets are applied on
                // x; east- and west-facing doorways span along z.
                boolean northSouth = socket.facing()
                        == HorizontalFacing.NORTH
                        || socket.facing() == HorizontalFacing.SOUTH;
                for (int width = -2; width <= 2; width++) {
                    placePuzzleFrame(level, socket, offset, northSouth, width, -1);
                    placePuzzleFrame(level, socket, offset, northSouth, width, 3);
                }
                for (int height = 0; height < 3; height++) {
                    placePuzzleFrame(level, socket, offset, northSouth, -2, height);
                    placePuzzleFrame(level, socket, offset, northSouth, 2, height);
                }
                // Only these nine opening positions are recorded in barriers; the frame blocks are
                // not passed to the controller.
                for (int width = -1; width <= 1; width++) {
                    for (int height = 0; height < 3; height++) {
                        BlockPos barrier = new BlockPos(
                                socket.x()
                                        + offset.getX()
                                        + (northSouth ? width : 0),
                                socket.y() + offset.getY() + height,
                                socket.z()
                                        + offset.getZ()
                                        + (northSouth ? 0 : width)
                        );
                        level.setBlockAndUpdate(barrier,
                                BriviBexBlocks
                                        .DUNGEON_PUZZLE_BARRIER
                                        .defaultBlockState());
                        barriers.add(barrier);
                    }
                }
            }
            IntBox bounds = room.bounds().move(
                    offset.getX(),
                    offset.getY(),
                    offset.getZ()
            );
            for (BlockPos position : BlockPos.betweenClosed(
                    new BlockPos(
                            bounds.minX(),
                            bounds.minY(),
                            bounds.minZ()
                    ),
                    new BlockPos(
                            bounds.maxX(),
                            bounds.maxY(),
                            bounds.maxZ()
                    )
            )) {
                if (level.getBlockEntity(position)
                        instanceof DungeonControllerBlockEntity controller
                        && controller.kind()
                        == DungeonControllerKind.PUZZLE) {
                    // The puzzle name is kings_of_winter or black_ice_gauntlet when the definition
                    // path contains it, otherwise frozen_weights. configurePuzzleClues tests
                    // frozen_weights before black_ice_gauntlet, so a path containing both gets the
                    // black_ice_gauntlet puzzle but frozen_weights signs. A path containing none
                    // of the three gets the frozen_weights puzzle and no signs.
                    String path = room.definition().getPath();
                    String type = path.contains("kings_of_winter") ? "kings_of_winter" : path.contains("black_ice_gauntlet") ? "black_ice_gauntlet" : "frozen_weights";
                    controller.configurePuzzle(type, barriers);
                }
            }
            configurePuzzleClues(level, room, offset);
        }
    }

    private static void placePuzzleFrame(ServerLevel level, WorldSocket socket, BlockPos offset, boolean northSouth, int width, int height) {
        BlockPos frame = new BlockPos(
                socket.x() + offset.getX() + (northSouth ? width : 0),
                socket.y() + offset.getY() + height,
                socket.z() + offset.getZ() + (northSouth ? 0 : width)
        );
        level.setBlockAndUpdate(frame, BriviBexBlocks.DUNGEON_PUZZLE_BARRIER.defaultBlockState());
    }

    /**
     * Sign positions are room-local and pass through setClue's rotation, so they follow a rotated
     * template.
     */
    private static void configurePuzzleClues(ServerLevel level, PlacedRoom room, BlockPos offset) {
        String path = room.definition().getPath();
        if (path.contains("kings_of_winter")) {
            setClue(level, room, offset, 4, 2, 1, "FIRST: BARE BONES", "STONE INHERITS", "BLACK BLOOD", "WINTER LAST");
            setClue(level, room, offset, 4, 2, 15, "FIRST: BARE BONES", "STONE INHERITS", "BLACK BLOOD", "WINTER LAST");
        } else if (path.contains("frozen_weights")) {
            setClue(level, room, offset, 9, 1, 2, "FROZEN WEIGHTS", "THE WAY OPENS", "WHEN RUNES HOLD", "A TOTAL OF FOUR");
            setClue(level, room, offset, 7, 1, 14, "FROZEN WEIGHTS", "THE WAY OPENS", "WHEN RUNES HOLD", "A TOTAL OF FOUR");
            setClue(level, room, offset, 6, 4, 7, "RUNE WEIGHT", "ONE", "", "");
            setClue(level, room, offset, 9, 4, 7, "RUNE WEIGHT", "TWO", "", "");
            setClue(level, room, offset, 12, 4, 7, "RUNE WEIGHT", "THREE", "", "");
        } else if (path.contains("black_ice_gauntlet")) {
            setClue(level, room, offset, 2, 2, 1, "BLACK ICE", "THE WALLS WAKE", "SOUL LIGHTS", "MARK SHELTER");
            setClue(level, room, offset, 2, 2, 23, "BLACK ICE", "THE WALLS WAKE", "SOUL LIGHTS", "MARK SHELTER");
        }
    }

    /**
     * localX and localZ are turned by the room's rotation through DungeonTransforms.rotate and
     * added to the shifted origin; localY is used as is. If no sign stands at that spot, nothing
     * happens. Both faces get the same glowing light-gray text, the sign is waxed, and
     * sendBlockUpdated pushes the new text to clients.
     */
    private static void setClue(ServerLevel level, PlacedRoom room, BlockPos offset, int localX, int localY, int localZ, String... lines) {
        DungeonTransforms.Point rotated = DungeonTransforms.rotate(localX, localZ, room.rotation());
        BlockPos position = new BlockPos(
                room.originX() + offset.getX() + rotated.x(),
                room.originY() + offset.getY() + localY,
                room.originZ() + offset.getZ() + rotated.z()
        );
        if (level.getBlockEntity(position) instanceof SignBlockEntity sign) {
            SignText text = new SignText().setColor(DyeColor.LIGHT_GRAY).setHasGlowingText(true);
            // Lines beyond four are ignored; with fewer, the remaining lines stay as a new
            // SignText has them.
            for (int line = 0; line < Math.min(4, lines.length); line++) {
                text = text.setMessage(line, Component.literal(lines[line]));
            }
            sign.setText(text, true);
            sign.setText(text, false);
            sign.setWaxed(true);
            sign.setChanged();
            level.sendBlockUpdated(position, level.getBlockState(position), level.getBlockState(position), Block.UPDATE_ALL);
        }
    }

    /**
     * Folds any int with floorMod before mapping, so -1 and 3 both give COUNTERCLOCKWISE_90 and 4
     * gives NONE.
     */
    private static Rotation rotation(
            int quarterTurns
    ) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
