/*
 * Records where one room of a generated layout ended up, along with its definition and template
 * ids, role, quarter-turn rotation and depth, and provides a CODEC to save it. from converts a
 * PlacedRoom into this form by shifting its origin and its bounds by the same offset, so the
 * origin and the box stay aligned in the new coordinates.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record DungeonRoomPlacement(
        Identifier definition,
        Identifier template,
        DungeonRoomRole role,
        int originX,
        int originY,
        int originZ,
        int rotation,
        int depth,
        IntBox bounds
) {
    /**
     * Every field is required, and decoding rejects a rotation outside 0..3 or a depth outside
     * 0..1000.
     */
    public static final Codec<DungeonRoomPlacement> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Identifier.CODEC.fieldOf("definition").forGetter(DungeonRoomPlacement::definition),
                    Identifier.CODEC.fieldOf("template").forGetter(DungeonRoomPlacement::template),
                    DungeonRoomRole.CODEC.fieldOf("role").forGetter(DungeonRoomPlacement::role),
                    Codec.INT.fieldOf("origin_x").forGetter(DungeonRoomPlacement::originX),
                    Codec.INT.fieldOf("origin_y").forGetter(DungeonRoomPlacement::originY),
                    Codec.INT.fieldOf("origin_z").forGetter(DungeonRoomPlacement::originZ),
                    Codec.intRange(0, 3).fieldOf("rotation").forGetter(DungeonRoomPlacement::rotation),
                    Codec.intRange(0, 1_000).fieldOf("depth").forGetter(DungeonRoomPlacement::depth),
                    IntBox.CODEC.fieldOf("bounds").forGetter(DungeonRoomPlacement::bounds)
            ).apply(instance, DungeonRoomPlacement::new)
    );

    /**
     * Adds the offset to each origin coordinate and to the bounds. For example, origin (2, 0, 5)
     * with offset (100, 64, -20) becomes (102, 64, -15). Rotation and depth are copied unchanged.
     */
    public static DungeonRoomPlacement from(
            PlacedRoom room,
            int offsetX,
            int offsetY,
            int offsetZ
    ) {
        return new DungeonRoomPlacement(
                room.definition(),
                room.template(),
                room.role(),
                room.originX() + offsetX,
                room.originY() + offsetY,
                room.originZ() + offsetZ,
                room.rotation(),
                room.depth(),
                room.bounds().move(offsetX, offsetY, offsetZ)
        );
    }
}
