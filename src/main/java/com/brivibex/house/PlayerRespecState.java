/*
 * Keeps a player's respec points, which refill by one per full hour up to a cap, and persists them
 * through CODEC. Callers run refresh with the current epoch time so that elapsed hours are
 * credited, and spendOne then takes a point if any remain. Only refresh moves the stored grant
 * timestamp.
 */
package com.brivibex.house;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class PlayerRespecState {
	public static final int STARTING_POINTS = 5;
	public static final long GRANT_INTERVAL_MS = 60L * 60L * 1000L;

	/**
	 * Absent fields decode as a fresh state: 5 points and a zero timestamp, which the next refresh
	 * replaces with the current time.
	 */
	public static final Codec<PlayerRespecState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.optionalFieldOf("points", STARTING_POINTS).forGetter(PlayerRespecState::points),
			Codec.LONG.optionalFieldOf("last_grant_epoch_ms", 0L).forGetter(PlayerRespecState::lastGrantEpochMillis)
	).apply(instance, PlayerRespecState::new));

	private int points;
	private long lastGrantEpochMillis;

	public PlayerRespecState() {
		this(STARTING_POINTS, 0L);
	}

	private PlayerRespecState(int points, long lastGrantEpochMillis) {
		this.points = Math.max(0, points);
		this.lastGrantEpochMillis = lastGrantEpochMillis;
	}

	public int points() {
		return points;
	}

	public long lastGrantEpochMillis() {
		return lastGrantEpochMillis;
	}

	public boolean refresh(long nowEpochMillis) {
		return refresh(nowEpochMillis, STARTING_POINTS);
	}

	public boolean refresh(long nowEpochMillis, int maxPoints) {
		int cappedMaxPoints = Math.max(0, maxPoints);
		boolean changed = false;
		if (points > cappedMaxPoints) {
			points = cappedMaxPoints;
			changed = true;
		}
		if (lastGrantEpochMillis <= 0L) {
			lastGrantEpochMillis = nowEpochMillis;
			return true;
		}
		long elapsed = nowEpochMillis - lastGrantEpochMillis;
		if (elapsed < GRANT_INTERVAL_MS) {
			return changed;
		}
		if (points >= cappedMaxPoints) {
			// A full pool restarts the clock at now, so hours spent at the cap are not banked for
			// later grants.
			lastGrantEpochMillis = nowEpochMillis;
			return true;
		}
		// One point per full interval elapsed; leftover time carries over to the next grant.
		long grants = elapsed / GRANT_INTERVAL_MS;
		points = Math.min(cappedMaxPoints, points + (int) Math.min(cappedMaxPoints - points, grants));
		lastGrantEpochMillis += grants * GRANT_INTERVAL_MS;
		return grants > 0L;
	}

	public boolean spendOne() {
		if (points <= 0) {
			return false;
		}
		points--;
		return true;
	}
}
