/*
 * Persists one fishing contest's state as world saved data: the configured pond, the running
 * contest's id and times, per-player catch scores, lifetime stats and unclaimed rewards. The
 * lifecycle is begin, then recordCatch for each catch, then either complete or cancel. complete
 * ranks the scores, folds them into lifetime stats and queues one reward per ranked player before
 * resetting the active fields. Every mutator calls setDirty so the storage rewrites the data on
 * the next save. The nested codecs define the saved layout, and missing optional fields load as
 * defaults.
 */
package com.brivibex.fishing;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class FishingContestState extends SavedData {
	private static final int CURRENT_SCHEMA_VERSION = 1;
	/**
	 * Stores UUIDs as their standard string form rather than as an int array.
	 */
	private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
	private static final Identifier ID = Identifier.fromNamespaceAndPath("brivibex", "fishing_contest");

	public static final Codec<Pond> POND_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Identifier.CODEC.fieldOf("dimension").forGetter(Pond::dimension),
			BlockPos.CODEC.fieldOf("center").forGetter(Pond::center),
			Codec.INT.fieldOf("radius").forGetter(Pond::radius)
	).apply(instance, Pond::new));
	public static final Codec<ContestScore> SCORE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUID_CODEC.fieldOf("uuid").forGetter(ContestScore::playerUuid),
			Codec.STRING.fieldOf("name").forGetter(ContestScore::playerName),
			Codec.INT.fieldOf("catches").forGetter(ContestScore::catches),
			Codec.LONG.fieldOf("reached_score_at").forGetter(ContestScore::reachedScoreAt)
	).apply(instance, ContestScore::new));
	/**
	 * Missing counters load as 0, so an entry saved with only a uuid and name is still valid.
	 */
	public static final Codec<LifetimeStats> LIFETIME_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUID_CODEC.fieldOf("uuid").forGetter(LifetimeStats::playerUuid),
			Codec.STRING.fieldOf("name").forGetter(LifetimeStats::playerName),
			Codec.INT.optionalFieldOf("wins", 0).forGetter(LifetimeStats::wins),
			Codec.INT.optionalFieldOf("podiums", 0).forGetter(LifetimeStats::podiums),
			Codec.INT.optionalFieldOf("contests", 0).forGetter(LifetimeStats::contests),
			Codec.INT.optionalFieldOf("fish", 0).forGetter(LifetimeStats::totalFish)
	).apply(instance, LifetimeStats::new));
	public static final Codec<PendingReward> REWARD_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUID_CODEC.fieldOf("uuid").forGetter(PendingReward::playerUuid),
			Codec.STRING.fieldOf("name").forGetter(PendingReward::playerName),
			Codec.LONG.fieldOf("contest_id").forGetter(PendingReward::contestId),
			Codec.INT.fieldOf("rank").forGetter(PendingReward::rank)
	).apply(instance, PendingReward::new));
	/**
	 * Missing id and time fields decode to -1, meaning no active contest and no slot scheduled
	 * yet. Missing lists decode as empty, so an empty or older save still loads.
	 */
	public static final Codec<FishingContestState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.optionalFieldOf("schema_version", CURRENT_SCHEMA_VERSION).forGetter(state -> state.schemaVersion),
			POND_CODEC.optionalFieldOf("pond").forGetter(state -> state.pond),
			Codec.LONG.optionalFieldOf("last_scheduled_slot", -1L).forGetter(state -> state.lastScheduledSlot),
			Codec.LONG.optionalFieldOf("active_id", -1L).forGetter(state -> state.activeId),
			Codec.LONG.optionalFieldOf("active_started_at", -1L).forGetter(state -> state.activeStartedAt),
			Codec.LONG.optionalFieldOf("active_ends_at", -1L).forGetter(state -> state.activeEndsAt),
			SCORE_CODEC.listOf().optionalFieldOf("scores", List.of()).forGetter(FishingContestState::scoresForCodec),
			LIFETIME_CODEC.listOf().optionalFieldOf("lifetime", List.of()).forGetter(FishingContestState::lifetimeForCodec),
			REWARD_CODEC.listOf().optionalFieldOf("pending_rewards", List.of())
					.forGetter(state -> List.copyOf(state.pendingRewards))
	).apply(instance, (schemaVersion, pond, lastSlot, activeId, activeStartedAt, activeEndsAt, scores, lifetime, pendingRewards) ->
			new FishingContestState(schemaVersion, pond, lastSlot, activeId, activeStartedAt, activeEndsAt, scores, lifetime, pendingRewards)));
	/**
	 * Pairs the id, the no-argument constructor for fresh worlds, and the codec, so storage can
	 * create or load this data.
	 */
	public static final SavedDataType<FishingContestState> TYPE = new SavedDataType<>(ID, FishingContestState::new, CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	private int schemaVersion;
	private Optional<Pond> pond;
	private long lastScheduledSlot;
	private long activeId;
	private long activeStartedAt;
	private long activeEndsAt;
	/**
	 * LinkedHashMap keeps insertion order, so scores and lifetime stats are saved in a stable
	 * order.
	 */
	private final Map<UUID, ContestScore> scores = new LinkedHashMap<>();
	private final Map<UUID, LifetimeStats> lifetime = new LinkedHashMap<>();
	private final List<PendingReward> pendingRewards = new ArrayList<>();

	public FishingContestState() {
		this(CURRENT_SCHEMA_VERSION, Optional.empty(), -1L, -1L, -1L, -1L, List.of(), List.of(), List.of());
	}

	/**
	 * Decoded lists become maps keyed by player UUID. If a list holds the same UUID twice, the
	 * later entry replaces the earlier one.
	 */
	private FishingContestState(
			final int schemaVersion,
			final Optional<Pond> pond,
			final long lastScheduledSlot,
			final long activeId,
			final long activeStartedAt,
			final long activeEndsAt,
			final List<ContestScore> scores,
			final List<LifetimeStats> lifetime,
			final List<PendingReward> pendingRewards
	) {
		this.schemaVersion = schemaVersion;
		this.pond = pond;
		this.lastScheduledSlot = lastScheduledSlot;
		this.activeId = activeId;
		this.activeStartedAt = activeStartedAt;
		this.activeEndsAt = activeEndsAt;
		scores.forEach(score -> this.scores.put(score.playerUuid(), score));
		lifetime.forEach(stats -> this.lifetime.put(stats.playerUuid(), stats));
		this.pendingRewards.addAll(pendingRewards);
	}

	public static FishingContestState get(final ServerLevel overworld) {
		// Loads the saved data from this level's storage, or builds an empty state with the public
		// constructor when none exists.
		return overworld.getDataStorage().computeIfAbsent(TYPE);
	}

	public Optional<Pond> pond() { return pond; }
	public long lastScheduledSlot() { return lastScheduledSlot; }
	public long activeId() { return activeId; }
	public long activeStartedAt() { return activeStartedAt; }
	public long activeEndsAt() { return activeEndsAt; }
	/**
	 * A contest counts as running only when it has a non-negative id and a positive end time, so
	 * the -1 defaults read as inactive.
	 */
	public boolean active() { return activeId >= 0L && activeEndsAt > 0L; }

	public List<ContestScore> rankedScores() {
		// Ordering is left entirely to FishingContestRanking; complete turns the list positions
		// into ranks.
		return FishingContestRanking.rank(scores.values());
	}

	public List<LifetimeStats> lifetimeLeaderboard() {
		// Only players with at least one win are listed. They are sorted by wins descending, then
		// by name ignoring case, with UUID as the final tie-breaker so the order is deterministic.
		return lifetime.values().stream()
				.filter(stats -> stats.wins() > 0)
				.sorted(Comparator.comparingInt(LifetimeStats::wins).reversed()
						.thenComparing(LifetimeStats::playerName, String.CASE_INSENSITIVE_ORDER)
						.thenComparing(LifetimeStats::playerUuid))
				.toList();
	}

	public List<PendingReward> pendingRewards(final UUID playerUuid) {
		return pendingRewards.stream().filter(reward -> reward.playerUuid().equals(playerUuid)).toList();
	}

	public void setPond(final Pond newPond) {
		pond = Optional.of(newPond);
		setDirty();
	}

	public void clearPond() {
		pond = Optional.empty();
		setDirty();
	}

	/**
	 * Replaces any previous contest's scores without touching lifetime stats. The scheduled slot
	 * only moves forward: with a stored slot of 12, begin with slot 9 keeps 12.
	 */
	public void begin(final long contestId, final long startedAt, final long endsAt, final long scheduledSlot) {
		activeId = contestId;
		activeStartedAt = startedAt;
		activeEndsAt = endsAt;
		lastScheduledSlot = Math.max(lastScheduledSlot, scheduledSlot);
		scores.clear();
		setDirty();
	}

	/**
	 * Each catch adds one to the player's count, refreshes the stored name and sets reachedScoreAt
	 * to this catch's time. Three catches at ticks 100, 250 and 400 give catches 3 and
	 * reachedScoreAt 400.
	 */
	public ContestScore recordCatch(final UUID playerUuid, final String playerName, final long caughtAt) {
		final ContestScore previous = scores.get(playerUuid);
		final ContestScore updated = new ContestScore(playerUuid, playerName, previous == null ? 1 : previous.catches() + 1, caughtAt);
		scores.put(playerUuid, updated);
		setDirty();
		return updated;
	}

	/**
	 * Must run while the contest is still active, because rewards are stamped with activeId before
	 * clearActive resets it to -1.
	 */
	public List<ContestScore> complete() {
		final List<ContestScore> ranked = rankedScores();
		for (int index = 0; index < ranked.size(); index++) {
			final ContestScore score = ranked.get(index);
			final int rank = index + 1;
			// A player with no history starts from all-zero stats.
			final LifetimeStats old = lifetime.getOrDefault(score.playerUuid(), new LifetimeStats(score.playerUuid(), score.playerName(), 0, 0, 0, 0));
			// Rank 1 adds a win and ranks 1 to 3 add a podium. Everyone ranked gets one more
			// contest and their catches added to the fish total.
			lifetime.put(score.playerUuid(), new LifetimeStats(
					score.playerUuid(),
					score.playerName(),
					old.wins() + (rank == 1 ? 1 : 0),
					old.podiums() + (rank <= 3 ? 1 : 0),
					old.contests() + 1,
					old.totalFish() + score.catches()
			));
			// Rewards stay queued across later contests until removePendingReward drops them.
			pendingRewards.add(new PendingReward(score.playerUuid(), score.playerName(), activeId, rank));
		}
		clearActive();
		setDirty();
		return ranked;
	}

	/**
	 * Ends the contest without touching lifetime stats or queuing rewards; this round's scores are
	 * simply discarded.
	 */
	public void cancel() {
		clearActive();
		setDirty();
	}

	public void removePendingReward(final PendingReward reward) {
		// Record equality matches on every field, and only the first equal entry is removed. The
		// data is marked dirty only if something was actually removed.
		if (pendingRewards.remove(reward)) setDirty();
	}

	public void resetLeaderboard() {
		lifetime.clear();
		setDirty();
	}

	private void clearActive() {
		activeId = -1L;
		activeStartedAt = -1L;
		activeEndsAt = -1L;
		scores.clear();
	}

	/**
	 * Hands the codec an immutable snapshot of the values, not the live map.
	 */
	private List<ContestScore> scoresForCodec() { return List.copyOf(scores.values()); }
	private List<LifetimeStats> lifetimeForCodec() { return List.copyOf(lifetime.values()); }

	public record Pond(Identifier dimension, BlockPos center, int radius) {
		public Pond {
			// Takes an immutable copy of the position, and clamps any radius below 1 up to 1: a
			// radius of 0 or -3 becomes 1.
			center = center.immutable();
			radius = Math.max(1, radius);
		}

		/**
		 * A position counts only in the same dimension, within 16 blocks vertically of the center,
		 * and inside the horizontal circle. Differences are squared as longs to avoid int
		 * overflow. With radius 5, dx 3 and dz 4 give 25 ≤ 25, so the position is inside.
		 */
		public boolean contains(final ServerLevel level, final BlockPos position) {
			if (!dimension.equals(level.dimension().identifier())) return false;
			final long dx = (long) position.getX() - center.getX();
			final long dz = (long) position.getZ() - center.getZ();
			return Math.abs(position.getY() - center.getY()) <= 16 && dx * dx + dz * dz <= (long) radius * radius;
		}
	}

	public record ContestScore(UUID playerUuid, String playerName, int catches, long reachedScoreAt) {}
	public record LifetimeStats(UUID playerUuid, String playerName, int wins, int podiums, int contests, int totalFish) {}
	public record PendingReward(UUID playerUuid, String playerName, long contestId, int rank) {}
}
