/*
 * Saved state of one dungeon instance: its ids, dungeon type, gate position, house id and plot
 * slot, seed, lifecycle, progress, placed rooms, and tick stamps, all stored through CODEC.
 * Instances are never changed in place. Each with* method returns a copy that changes one aspect
 * and sets lastActiveTick to the given tick, and some of them also force a lifecycle state or
 * reset the failure text.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public record DungeonInstance(UUID id,
                              Identifier dungeonType,
                              UUID gateId,
                              BlockPos gatePosition,
                              String houseId,
                              int plotIndex,
                              long seed,
                              DungeonLifecycle lifecycle,
                              DungeonProgress progress,
                              List<DungeonRoomPlacement> rooms,
                              long createdTick,
                              long lastActiveTick,
                              long cooldownUntilTick,
                              String failure) {
    /**
     * UUIDs are stored as their canonical string form.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * progress, rooms, cooldown_until_tick and failure may be missing and default to
     * DungeonProgress.EMPTY, an empty list, 0 and an empty string; every other field is required.
     */
    public static final Codec<DungeonInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("id").forGetter(DungeonInstance::id),
            Identifier.CODEC.fieldOf("dungeon_type").forGetter(DungeonInstance::dungeonType),
            UUID_CODEC.fieldOf("gate_id").forGetter(DungeonInstance::gateId),
            BlockPos.CODEC.fieldOf("gate_position").forGetter(DungeonInstance::gatePosition),
            Codec.STRING.fieldOf("house_id").forGetter(DungeonInstance::houseId),
            Codec.INT.fieldOf("plot_index").forGetter(DungeonInstance::plotIndex),
            Codec.LONG.fieldOf("seed").forGetter(DungeonInstance::seed),
            DungeonLifecycle.CODEC.fieldOf("lifecycle").forGetter(DungeonInstance::lifecycle),
            DungeonProgress.CODEC.optionalFieldOf("progress", DungeonProgress.EMPTY)
                    .forGetter(DungeonInstance::progress),
            DungeonRoomPlacement.CODEC.listOf().optionalFieldOf("rooms", List.of()).forGetter(DungeonInstance::rooms),
            Codec.LONG.fieldOf("created_tick").forGetter(DungeonInstance::createdTick),
            Codec.LONG.fieldOf("last_active_tick").forGetter(DungeonInstance::lastActiveTick),
            Codec.LONG.optionalFieldOf("cooldown_until_tick", 0L).forGetter(DungeonInstance::cooldownUntilTick),
            Codec.STRING.optionalFieldOf("failure", "").forGetter(DungeonInstance::failure)
    ).apply(instance, DungeonInstance::new));

    /**
     * Copies rooms into an unmodifiable list and takes an immutable gate position, so a mutable
     * BlockPos or list passed in cannot change the record later; a null rooms list or null element
     * fails here.
     */
    public DungeonInstance {
        rooms = List.copyOf(rooms);
        gatePosition = gatePosition.immutable();
    }

    /**
     * Changes the lifecycle only, keeping any failure text already stored.
     */
    public DungeonInstance withLifecycle(DungeonLifecycle value, long tick) {
        return new DungeonInstance(id, dungeonType, gateId, gatePosition, houseId, plotIndex, seed, value,
                progress, rooms, createdTick, tick, cooldownUntilTick, failure);
    }

    /**
     * Storing rooms always moves the instance to READY and resets failure to an empty string.
     */
    public DungeonInstance withRooms(List<DungeonRoomPlacement> value, long tick) {
        return new DungeonInstance(id, dungeonType, gateId, gatePosition, houseId, plotIndex, seed,
                DungeonLifecycle.READY, progress, value, createdTick, tick, cooldownUntilTick, "");
    }

    /**
     * Recording a failure moves the instance to ABANDONED and keeps its rooms and progress.
     */
    public DungeonInstance withFailure(String value, long tick) {
        return new DungeonInstance(id, dungeonType, gateId, gatePosition, houseId, plotIndex, seed,
                DungeonLifecycle.ABANDONED, progress, rooms, createdTick, tick, cooldownUntilTick, value);
    }

    public DungeonInstance withProgress(DungeonProgress value, long tick) {
        return new DungeonInstance(id, dungeonType, gateId, gatePosition, houseId, plotIndex, seed, lifecycle,
                value, rooms, createdTick, tick, cooldownUntilTick, failure);
    }

    /**
     * Sets the lifecycle to COOLDOWN and stores until as cooldownUntilTick.
     */
    public DungeonInstance withCooldown(long until, long tick) {
        return new DungeonInstance(id, dungeonType, gateId, gatePosition, houseId, plotIndex, seed,
                DungeonLifecycle.COOLDOWN, progress, rooms, createdTick, tick, until, failure);
    }
}
