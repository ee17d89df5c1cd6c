/*
 * A connection point on a room template: a name, a template-space position, an outward facing and
 * a type string that connector rules match on. CODEC requires all six fields and builds through
 * the constructor, which throws IllegalArgumentException for a null or blank name or type.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record RoomSocket(
        String name,
        int x,
        int y,
        int z,
        HorizontalFacing facing,
        String type
) {
    public static final Codec<RoomSocket> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(RoomSocket::name),
            Codec.INT.fieldOf("x").forGetter(RoomSocket::x),
            Codec.INT.fieldOf("y").forGetter(RoomSocket::y),
            Codec.INT.fieldOf("z").forGetter(RoomSocket::z),
            HorizontalFacing.CODEC.fieldOf("facing").forGetter(RoomSocket::facing),
            Codec.STRING.fieldOf("type").forGetter(RoomSocket::type)
    ).apply(instance, RoomSocket::new));

    /**
     * isBlank also rejects whitespace-only strings such as "  ".
     */
    public RoomSocket {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("socket name must not be blank");
        }
        if (type == null || type.isBlank()) {
            throw new IllegalArgumentException("socket type must not be blank");
        }
    }
}
