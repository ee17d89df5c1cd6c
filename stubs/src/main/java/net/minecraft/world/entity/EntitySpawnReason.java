// Stand-in for the host's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    STRUCTURE,
    BREEDING,
    MOB_SUMMONED,
    COMMAND,
    SPAWN_ITEM_USE,
    TRIGGERED,
    LOAD
}
