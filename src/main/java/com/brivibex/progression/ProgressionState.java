/*
 * Keeps every player's progression in one world-level saved-data object, keyed by UUID and
 * persisted through CODEC as a schema version plus a list of uuid/progression records. Callers
 * obtain the instance with get, then call the per-player methods. Each of these looks up or
 * creates the player's PlayerProgression, hands the change to it, and marks the data dirty so the
 * game saves it. XP, objective and kind-aware quest-progress methods also compare the active class
 * or job level before and after the change and queue a LevelUpEvent, which callers collect with
 * drainLevelUps. Queued level-ups are not part of CODEC, so they exist only in memory.
 */
package com.brivibex.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ProgressionState extends SavedData {
	public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath("brivibex", "progression");
	public static final int CURRENT_SCHEMA_VERSION = 1;
	/**
	 * Both fields are optional on load: a save without schema_version decodes as
	 * CURRENT_SCHEMA_VERSION, and one without players decodes with no players, so an empty
	 * compound loads like a fresh instance.
	 */
	public static final Codec<ProgressionState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(ProgressionState::schemaVersion),
			PlayerRecord.CODEC.listOf().optionalFieldOf("players", List.of()).forGetter(ProgressionState::playersForCodec))
			.apply(instance, ProgressionState::new));
	public static final SavedDataType<ProgressionState> TYPE = new SavedDataType<>(
			STATE_ID,
			ProgressionState::new,
			CODEC,
			DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	/**
	 * Holds the value decoded from the save; no method here changes it after construction.
	 */
	private int schemaVersion;
	/**
	 * LinkedHashMap keeps insertion order, so a save lists players in the order they were loaded
	 * or first looked up.
	 */
	private final Map<UUID, PlayerProgression> players;
	/**
	 * Per-player level-up events waiting for drainLevelUps; CODEC does not include them, so
	 * undrained events are gone once this instance is reloaded.
	 */
	private final Map<UUID, List<LevelUpEvent>> pendingLevelUps = new LinkedHashMap<>();

	public ProgressionState() {
		this(CURRENT_SCHEMA_VERSION, List.of());
	}

	/**
	 * Used by CODEC on load; if the saved list repeats a UUID, put keeps the later record.
	 */
	private ProgressionState(int schemaVersion, List<PlayerRecord> players) {
		this.schemaVersion = schemaVersion;
		this.players = new LinkedHashMap<>();
		for (PlayerRecord player : players) {
			this.players.put(player.uuid(), player.progression());
		}
	}

	/**
	 * Returns the world's stored instance, creating one through the no-arg constructor when the
	 * world has none yet.
	 */
	public static ProgressionState get(ServerLevel world) {
		return world.getDataStorage().computeIfAbsent(TYPE);
	}

	public int schemaVersion() {
		return schemaVersion;
	}

	/**
	 * Creates and stores an empty PlayerProgression on first lookup and marks dirty only then, so
	 * even read-only callers make a new player's record persist.
	 */
	public PlayerProgression progressionFor(UUID playerUuid) {
		return players.computeIfAbsent(playerUuid, ignored -> {
			setDirty();
			return new PlayerProgression();
		});
	}

	/**
	 * Like the other Result-returning mutators below, this delegates to the player's progression
	 * and marks dirty only when the Result reports ok, so a rejected request leaves the save
	 * untouched.
	 */
	public PlayerProgression.Result selectClass(UUID playerUuid, String classId) {
		PlayerProgression.Result result = progressionFor(playerUuid).selectClass(classId);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	/**
	 * Prepares a progression for display by allocating the active class and job root skills and
	 * refreshing both quest sets with random, marking dirty only for the steps that report a
	 * change.
	 */
	public PlayerProgression progressionForSnapshot(UUID playerUuid, Random random) {
		PlayerProgression progression = progressionFor(playerUuid);
		if (progression.ensureActiveClassRootAllocated()) {
			setDirty();
		}
		if (progression.ensureActiveJobRootAllocated()) {
			setDirty();
		}
		if (progression.refreshQuests(ProgressionKind.CLASS, random)) {
			setDirty();
		}
		if (progression.refreshQuests(ProgressionKind.JOB, random)) {
			setDirty();
		}
		return progression;
	}

	public PlayerProgression.Result selectJob(UUID playerUuid, String jobId) {
		PlayerProgression.Result result = progressionFor(playerUuid).selectJob(jobId);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result resetClass(UUID playerUuid) {
		PlayerProgression.Result result = progressionFor(playerUuid).resetClass();
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result resetJob(UUID playerUuid) {
		PlayerProgression.Result result = progressionFor(playerUuid).resetJob();
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result addClassLevels(UUID playerUuid, String classId, int levels) {
		PlayerProgression.Result result = progressionFor(playerUuid).addClassLevels(classId, levels);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result addJobLevels(UUID playerUuid, String jobId, int levels) {
		PlayerProgression.Result result = progressionFor(playerUuid).addJobLevels(jobId, levels);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result setClassLevel(UUID playerUuid, String classId, int level) {
		PlayerProgression.Result result = progressionFor(playerUuid).setClassLevel(classId, level);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	/**
	 * The active class id and its level are read before the XP is added so the event can carry the
	 * old level; e.g. level 3 before and 5 after queues one event (CLASS, id, 3, 5), not two.
	 */
	public PlayerProgression.Result addActiveClassXp(UUID playerUuid, int xpReward) {
		PlayerProgression progression = progressionFor(playerUuid);
		String activeClassId = progression.activeClassId();
		int previousLevel = progression.classLevel(activeClassId);
		PlayerProgression.Result result = progression.addClassXp(progression.activeClassId(), xpReward);
		if (result.ok()) {
			recordLevelUp(playerUuid, ProgressionKind.CLASS, activeClassId, previousLevel, progression.classLevel(activeClassId));
			setDirty();
		}
		return result;
	}

	/**
	 * Mirrors addActiveClassXp for the active job.
	 */
	public PlayerProgression.Result addActiveJobXp(UUID playerUuid, int xpReward) {
		PlayerProgression progression = progressionFor(playerUuid);
		String activeJobId = progression.activeJobId();
		int previousLevel = progression.jobLevel(activeJobId);
		PlayerProgression.Result result = progression.addJobXp(progression.activeJobId(), xpReward);
		if (result.ok()) {
			recordLevelUp(playerUuid, ProgressionKind.JOB, activeJobId, previousLevel, progression.jobLevel(activeJobId));
			setDirty();
		}
		return result;
	}

	public List<QuestDefinition> recordObjective(UUID playerUuid, String objectiveType, int amount) {
		PlayerProgression.ObjectiveProgressResult result = recordObjectiveDetailed(playerUuid, objectiveType, amount);
		return result.completed();
	}

	/**
	 * Snapshots both active levels first, since one objective can advance class and job quests in
	 * the same call. Level-ups are queued whatever the result, and the state is marked dirty for
	 * any positive amount, even if no quest matched.
	 */
	public PlayerProgression.ObjectiveProgressResult recordObjectiveDetailed(UUID playerUuid, String objectiveType, int amount) {
		PlayerProgression progression = progressionFor(playerUuid);
		String activeClassId = progression.activeClassId();
		String activeJobId = progression.activeJobId();
		int previousClassLevel = progression.classLevel(activeClassId);
		int previousJobLevel = progression.jobLevel(activeJobId);
		PlayerProgression.ObjectiveProgressResult result = progression.recordObjectiveDetailed(objectiveType, amount);
		recordLevelUp(playerUuid, ProgressionKind.CLASS, activeClassId, previousClassLevel, progression.classLevel(activeClassId));
		recordLevelUp(playerUuid, ProgressionKind.JOB, activeJobId, previousJobLevel, progression.jobLevel(activeJobId));
		if (amount > 0) {
			setDirty();
		}
		return result;
	}

	/**
	 * Removes the player's queue and returns an unmodifiable copy, so a second call with no new
	 * level-ups in between returns an empty list.
	 */
	public List<LevelUpEvent> drainLevelUps(UUID playerUuid) {
		List<LevelUpEvent> events = pendingLevelUps.remove(playerUuid);
		return events == null ? List.of() : List.copyOf(events);
	}

	/**
	 * Skips blank owner ids and unchanged or lower levels, so a reset or level drop queues
	 * nothing.
	 */
	private void recordLevelUp(UUID playerUuid, ProgressionKind kind, String ownerId, int previousLevel, int newLevel) {
		if (ownerId.isBlank() || newLevel <= previousLevel) {
			return;
		}
		pendingLevelUps
				.computeIfAbsent(playerUuid, ignored -> new ArrayList<>())
				.add(new LevelUpEvent(kind, ownerId, previousLevel, newLevel));
	}

	/**
	 * Marks dirty for any positive amount and queues no level-ups, unlike the kind-aware overload
	 * below.
	 */
	public Optional<QuestDefinition> recordQuestProgress(UUID playerUuid, String questId, int amount) {
		Optional<QuestDefinition> completed = progressionFor(playerUuid).recordQuestProgress(questId, amount);
		if (amount > 0) {
			setDirty();
		}
		return completed;
	}

	/**
	 * Reads the active owner of the given kind and its level first, then queues a level-up if the
	 * quest progress raised that level.
	 */
	public Optional<QuestDefinition> recordQuestProgress(UUID playerUuid, ProgressionKind kind, String questId, int amount) {
		PlayerProgression progression = progressionFor(playerUuid);
		String activeId = progression.activeId(kind);
		int previousLevel = progression.level(kind, activeId);
		Optional<QuestDefinition> completed = progression.recordQuestProgress(kind, questId, amount);
		recordLevelUp(playerUuid, kind, activeId, previousLevel, progression.level(kind, activeId));
		if (amount > 0) {
			setDirty();
		}
		return completed;
	}

	/**
	 * Both overloads pass random and nowEpochMillis straight to the player's progression.
	 */
	public PlayerProgression.Result resetQuests(UUID playerUuid, Random random, long nowEpochMillis) {
		PlayerProgression.Result result = progressionFor(playerUuid).resetQuests(random, nowEpochMillis);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result resetQuests(UUID playerUuid, ProgressionKind kind, Random random, long nowEpochMillis) {
		PlayerProgression.Result result = progressionFor(playerUuid).resetQuests(kind, random, nowEpochMillis);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result allocateSkill(UUID playerUuid, String classId, String nodeId) {
		PlayerProgression.Result result = progressionFor(playerUuid).allocateSkill(classId, nodeId);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	public PlayerProgression.Result allocateSkill(UUID playerUuid, ProgressionKind kind, String ownerId, String nodeId) {
		PlayerProgression.Result result = progressionFor(playerUuid).allocateSkill(kind, ownerId, nodeId);
		if (result.ok()) {
			setDirty();
		}
		return result;
	}

	/**
	 * Flattens the map into records, in map order, for CODEC's players field.
	 */
	private List<PlayerRecord> playersForCodec() {
		return players.entrySet()
				.stream()
				.map(entry -> new PlayerRecord(entry.getKey(), entry.getValue()))
				.toList();
	}

	/**
	 * One queued rise in level: previousLevel is the level before the triggering call and newLevel
	 * the level after it, so a jump of several levels is a single event.
	 */
	public record LevelUpEvent(ProgressionKind kind, String ownerId, int previousLevel, int newLevel) {
	}

	private record PlayerRecord(UUID uuid, PlayerProgression progression) {
		/**
		 * UUIDs are stored as their standard hyphenated string form.
		 */
		private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
		private static final Codec<PlayerRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				UUID_CODEC.fieldOf("uuid").forGetter(PlayerRecord::uuid),
				PlayerProgression.CODEC.fieldOf("progression").forGetter(PlayerRecord::progression))
				.apply(instance, PlayerRecord::new));
	}
}
