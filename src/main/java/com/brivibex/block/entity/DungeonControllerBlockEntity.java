/*
 * Holds the persistent state of a dungeon controller block: gate key insertion and instance
 * binding, a wave-based encounter, and a barrier puzzle, all sharing one unlocked flag and
 * cooldown tick. Callers drive it through small mutators that update fields and then call
 * changedAndSync, which marks the block entity for saving and sends a block update so clients see
 * the change. Encounter and puzzle phases are plain strings advanced by startPuzzle and
 * completePuzzle, and by startEncounter, nextWave, completeEncounter and resetEncounter.
 * Everything is written to the block's saved data and read back with defaults and clamps.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.DungeonControllerBlock;
import com.brivibex.dungeon.DungeonControllerKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DungeonControllerBlockEntity extends BlockEntity {

    private UUID gateId;
    private UUID instanceId;
    private Identifier dungeonType;
    /**
     * Key slots a gate needs; kept at 2 or more by configureGate and on load.
     */
    private int requiredKeys = 2;
    private int insertedKeys;
    /**
     * Game tick until which the controller is on cooldown; this class only stores it and never
     * compares it with the current time.
     */
    private long cooldownUntilTick;
    private boolean unlocked;
    private Identifier encounterId;
    /**
     * Encounter phase; this class writes "dormant", "spawning" and "cleared", while loading
     * restores any saved string as is.
     */
    private String encounterState = "dormant";
    private int waveIndex;
    /**
     * Spawns counted for the current wave; raised by trackEntity and zeroed when a wave starts.
     */
    private int waveSpawned;
    /**
     * Player count captured at encounter start, at least 1 once started and 0 after
     * resetEncounter.
     */
    private int participantSnapshot;
    /**
     * UUIDs of spawned entities still counted as alive, pruned through reconcileTracked.
     */
    private final List<UUID> trackedEntities = new ArrayList<>();
    private String puzzleType = "";
    private String puzzleState = "dormant";
    private int puzzleProgress;
    /**
     * Barrier positions, stored immutable so later changes to a caller's mutable positions can't
     * move them.
     */
    private final List<BlockPos> puzzleBarriers = new ArrayList<>();

    public DungeonControllerBlockEntity(BlockPos pos, BlockState state) {
        super(BriviBexBlockEntities.DUNGEON_CONTROLLER, pos, state);
    }

    /**
     * Read from the current block; any block other than a DungeonControllerBlock is treated as a
     * gate.
     */
    public DungeonControllerKind kind() {
        return getBlockState().getBlock() instanceof DungeonControllerBlock block
            ? block.kind()
            : DungeonControllerKind.GATE;
    }

    public Optional<UUID> gateId() {
        return Optional.ofNullable(gateId);
    }

    public Optional<UUID> instanceId() {
        return Optional.ofNullable(instanceId);
    }

    public Optional<Identifier> dungeonType() {
        return Optional.ofNullable(dungeonType);
    }

    public int requiredKeys() {
        return requiredKeys;
    }

    public int insertedKeys() {
        return insertedKeys;
    }

    public long cooldownUntilTick() {
        return cooldownUntilTick;
    }

    public boolean unlocked() {
        return unlocked;
    }

    public Optional<Identifier> encounterId() {
        return Optional.ofNullable(encounterId);
    }

    public String encounterState() {
        return encounterState;
    }

    public int waveIndex() {
        return waveIndex;
    }

    public int waveSpawned() {
        return waveSpawned;
    }

    public int participantSnapshot() {
        return participantSnapshot;
    }

    /**
     * Returns a snapshot copy; changes must go through trackEntity or reconcileTracked so they are
     * saved and synced.
     */
    public List<UUID> trackedEntities() {
        return List.copyOf(trackedEntities);
    }

    public String puzzleType() {
        return puzzleType;
    }

    public String puzzleState() {
        return puzzleState;
    }

    public int puzzleProgress() {
        return puzzleProgress;
    }

    public List<BlockPos> puzzleBarriers() {
        return List.copyOf(puzzleBarriers);
    }

    /**
     * Replaces the whole barrier list rather than appending; puzzle state and progress are left as
     * they are.
     */
    public void configurePuzzle(String type, List<BlockPos> barriers) {
        this.puzzleType = type;
        this.puzzleBarriers.clear();
        this.puzzleBarriers.addAll(barriers.stream().map(BlockPos::immutable).toList());
        changedAndSync();
    }

    /**
     * Only a dormant puzzle becomes active, so an active or cleared puzzle keeps its state, though
     * a sync is sent either way.
     */
    public void startPuzzle() {
        if (this.puzzleState.equals("dormant")) {
            this.puzzleState = "active";
        }
        changedAndSync();
    }

    public void setPuzzleProgress(int value) {
        this.puzzleProgress = Math.max(0, value);
        changedAndSync();
    }

    /**
     * Clearing the puzzle also unlocks the controller and zeroes progress.
     */
    public void completePuzzle() {
        this.puzzleState = "cleared";
        this.puzzleProgress = 0;
        this.unlocked = true;
        changedAndSync();
    }

    public void configureEncounter(Identifier id) {
        this.encounterId = id;
        changedAndSync();
    }

    /**
     * Begins at wave 0 with nothing tracked; a count of 0 or less is stored as 1, and the
     * configured encounterId is kept.
     */
    public void startEncounter(int players) {
        this.encounterState = "spawning";
        this.participantSnapshot = Math.max(1, players);
        this.waveIndex = 0;
        this.waveSpawned = 0;
        this.trackedEntities.clear();
        changedAndSync();
    }

    /**
     * Duplicates are not checked, so passing the same UUID twice counts two spawns.
     */
    public void trackEntity(UUID entity) {
        this.trackedEntities.add(entity);
        this.waveSpawned++;
        changedAndSync();
    }

    /**
     * Drops each tracked UUID the predicate reports as not alive, and only saves and syncs when
     * something was actually removed.
     */
    public void reconcileTracked(Predicate<UUID> alive) {
        if (this.trackedEntities.removeIf(id -> !alive.test(id))) {
            changedAndSync();
        }
    }

    /**
     * The previous wave's tracked list is discarded rather than carried into the new wave.
     */
    public void nextWave() {
        this.waveIndex++;
        this.waveSpawned = 0;
        this.trackedEntities.clear();
        this.encounterState = "spawning";
        changedAndSync();
    }

    /**
     * waveIndex and participantSnapshot are left as they were after finishing.
     */
    public void completeEncounter(long cooldownUntil) {
        this.encounterState = "cleared";
        this.trackedEntities.clear();
        this.unlocked = true;
        this.cooldownUntilTick = cooldownUntil;
        changedAndSync();
    }

    /**
     * Relocks and returns to dormant but keeps encounterId and cooldownUntilTick.
     */
    public void resetEncounter() {
        this.encounterState = "dormant";
        this.waveIndex = 0;
        this.waveSpawned = 0;
        this.participantSnapshot = 0;
        this.trackedEntities.clear();
        this.unlocked = false;
        changedAndSync();
    }

    public void lockUntil(long tick) {
        this.unlocked = false;
        this.cooldownUntilTick = tick;
        changedAndSync();
    }

    /**
     * Counts below 2 are raised, e.g. keys = 1 stores 2. Inserted keys and the bound instance are
     * not reset here.
     */
    public void configureGate(UUID id, Identifier type, int keys) {
        this.gateId = id;
        this.dungeonType = type;
        this.requiredKeys = Math.max(2, keys);
        changedAndSync();
    }

    /**
     * Once an instance is bound, acceptKey refuses keys until reset clears it.
     */
    public void bindInstance(UUID value) {
        this.instanceId = value;
        changedAndSync();
    }

    public void configureInstance(UUID value, Identifier type) {
        this.instanceId = value;
        this.dungeonType = type;
        changedAndSync();
    }

    /**
     * Accepts only a key whose type matches the gate's dungeon type, while slots remain and no
     * instance is bound; e.g. with 2 required keys, the third matching key returns false. A
     * rejected key changes nothing.
     */
    public boolean acceptKey(Identifier type) {
        if (this.dungeonType == null
            || !this.dungeonType.equals(type)
            || this.insertedKeys >= this.requiredKeys
            || this.instanceId != null) {
            return false;
        }
        this.insertedKeys++;
        changedAndSync();
        return true;
    }

    public void refundKey() {
        this.insertedKeys = Math.max(0, this.insertedKeys - 1);
        changedAndSync();
    }

    /**
     * Empties the key slots, unbinds the instance, relocks and sets the cooldown; gate id, dungeon
     * type and required key count stay configured.
     */
    public void reset(long cooldown) {
        this.insertedKeys = 0;
        this.instanceId = null;
        this.cooldownUntilTick = cooldown;
        this.unlocked = false;
        changedAndSync();
    }

    public void setUnlocked(boolean value) {
        this.unlocked = value;
        changedAndSync();
    }

    /**
     * Every mutator ends here; the block update is only sent once the block entity is in a level.
     */
    private void changedAndSync() {
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Null ids are omitted rather than written, and a missing key loads back as null.
        if (this.gateId != null) {
            output.putString("gate_id", this.gateId.toString());
        }
        if (this.instanceId != null) {
            output.putString("instance_id", this.instanceId.toString());
        }
        if (this.dungeonType != null) {
            output.putString("dungeon_type", this.dungeonType.toString());
        }
        output.putInt("required_keys", this.requiredKeys);
        output.putInt("inserted_keys", this.insertedKeys);
        output.putLong("cooldown_until_tick", this.cooldownUntilTick);
        output.putBoolean("unlocked", this.unlocked);
        if (this.encounterId != null) {
            output.putString("encounter_id", this.encounterId.toString());
        }
        output.putString("encounter_state", this.encounterState);
        output.putInt("wave_index", this.waveIndex);
        output.putInt("wave_spawned", this.waveSpawned);
        output.putInt("participant_snapshot", this.participantSnapshot);
        // Tracked UUIDs and barrier positions are written as child lists, one entry per element in
        // list order.
        ValueOutput.ValueOutputList tracked = output.childrenList("tracked_entities");
        this.trackedEntities.forEach(id -> tracked.addChild().putString("uuid", id.toString()));
        output.putString("puzzle_type", this.puzzleType);
        output.putString("puzzle_state", this.puzzleState);
        output.putInt("puzzle_progress", this.puzzleProgress);
        ValueOutput.ValueOutputList barriers = output.childrenList("puzzle_barriers");
        this.puzzleBarriers.forEach(pos -> {
            ValueOutput child = barriers.addChild();
            child.putInt("x", pos.getX());
            child.putInt("y", pos.getY());
            child.putInt("z", pos.getZ());
        });
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing, blank or malformed UUID string loads as null instead of failing the whole
        // load.
        this.gateId = parseUuid(input.getStringOr("gate_id", ""));
        this.instanceId = parseUuid(input.getStringOr("instance_id", ""));
        this.dungeonType = input.getString("dungeon_type").map(Identifier::tryParse).orElse(null);
        this.requiredKeys = Math.max(2, input.getIntOr("required_keys", 2));
        this.insertedKeys = Math.max(0, input.getIntOr("inserted_keys", 0));
        this.cooldownUntilTick = input.getLongOr("cooldown_until_tick", 0L);
        this.unlocked = input.getBooleanOr("unlocked", false);
        this.encounterId = input.getString("encounter_id").map(Identifier::tryParse).orElse(null);
        this.encounterState = input.getStringOr("encounter_state", "dormant");
        this.waveIndex = Math.max(0, input.getIntOr("wave_index", 0));
        this.waveSpawned = Math.max(0, input.getIntOr("wave_spawned", 0));
        this.participantSnapshot = Math.max(0, input.getIntOr("participant_snapshot", 0));
        // Lists are cleared before refilling so a second load doesn't duplicate entries; tracked
        // entries with bad UUIDs are skipped.
        this.trackedEntities.clear();
        input.childrenListOrEmpty("tracked_entities").forEach(value -> {
            UUID uuid = parseUuid(value.getStringOr("uuid", ""));
            if (uuid != null) {
                this.trackedEntities.add(uuid);
            }
        });
        this.puzzleType = input.getStringOr("puzzle_type", "");
        this.puzzleState = input.getStringOr("puzzle_state", "dormant");
        this.puzzleProgress = Math.max(0, input.getIntOr("puzzle_progress", 0));
        this.puzzleBarriers.clear();
        // A barrier entry missing a coordinate gets 0 for it.
        input.childrenListOrEmpty("puzzle_barriers").forEach(value -> this.puzzleBarriers.add(new BlockPos(
            value.getIntOr("x", 0),
            value.getIntOr("y", 0),
            value.getIntOr("z", 0))));
    }

    private static UUID parseUuid(String value) {
        try {
            return value.isBlank() ? null : UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
