/*
 * Holds per-section hit points, clamped to 0 through 15, plus a bitmask of missing sections, and
 * persists both through CODEC as a float list and an int. Damage skips missing sections, and
 * marking a section missing zeroes it. Healing adds the same amount to every section below full
 * and clears a section's missing bit once that section reaches 15. The query methods read the
 * array and the mask without changing them.
 */
package com.brivibex.limb;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LimbHealthState {
	public static final float SECTION_MAX_HP = 15.0F;
	/**
	 * Array size and loop bounds follow the LimbSection enum, and each section is indexed by its
	 * ordinal.
	 */
	private static final int SECTION_COUNT = LimbSection.values().length;

	public static final Codec<LimbHealthState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.FLOAT.listOf().optionalFieldOf("hp", fullHpList()).forGetter(LimbHealthState::hpForCodec),
			Codec.INT.optionalFieldOf("missing_mask", 0).forGetter(LimbHealthState::missingMask)
	).apply(instance, LimbHealthState::new));

	private final float[] hp = new float[SECTION_COUNT];
	private int missingMask;

	public LimbHealthState() {
		this(fullHpList(), 0);
	}

	private LimbHealthState(List<Float> hp, int missingMask) {
		for (int i = 0; i < SECTION_COUNT; i++) {
			// A short or absent hp list fills the remaining sections at full health, and each
			// stored value is clamped on load.
			this.hp[i] = i < hp.size() ? clamp(hp.get(i)) : SECTION_MAX_HP;
		}
		this.missingMask = missingMask;
	}

	public float hp(LimbSection section) {
		return this.hp[section.ordinal()];
	}

	public int missingMask() {
		return this.missingMask;
	}

	public boolean isMissing(LimbSection section) {
		return (this.missingMask & section.bit()) != 0;
	}

	public void damage(LimbSection section, float amount) {
		if (amount <= 0.0F || isMissing(section)) {
			return;
		}
		// Example: 6 hp minus 10 damage clamps to 0; the section is not marked missing here.
		this.hp[section.ordinal()] = clamp(this.hp[section.ordinal()] - amount);
	}

	public void markMissing(LimbSection section) {
		this.missingMask |= section.bit();
		this.hp[section.ordinal()] = 0.0F;
	}

	public void resetSection(LimbSection section) {
		this.hp[section.ordinal()] = SECTION_MAX_HP;
		this.missingMask &= ~section.bit();
	}

	public boolean healProportionally(float normalHealAmount) {
		if (normalHealAmount <= 0.0F) {
			return false;
		}

		boolean changed = false;
		for (LimbSection section : LimbSection.values()) {
			int index = section.ordinal();
			if (this.hp[index] >= SECTION_MAX_HP) {
				continue;
			}
			float before = this.hp[index];
			// Example: with an amount of 7, a section at 10 becomes 15 and one at 0 becomes 7,
			// while sections already at 15 are skipped.
			this.hp[index] = clamp(this.hp[index] + normalHealAmount);
			changed |= this.hp[index] != before;
			// A missing limb grows back once its section is fully healed.
			if (this.hp[index] >= SECTION_MAX_HP && isMissing(section)) {
				this.missingMask &= ~section.bit();
				changed = true;
			}
		}
		return changed;
	}

	public int missingArmCount() {
		return (isMissing(LimbSection.LEFT_ARM) ? 1 : 0) + (isMissing(LimbSection.RIGHT_ARM) ? 1 : 0);
	}

	public int missingLegCount() {
		return (isMissing(LimbSection.LEFT_LEG) ? 1 : 0) + (isMissing(LimbSection.RIGHT_LEG) ? 1 : 0);
	}

	public boolean hasMissingLimbs() {
		return this.missingMask != 0;
	}

	public boolean isInjured() {
		// This check reads hp only and does not consult the missing mask.
		for (float value : this.hp) {
			if (value < SECTION_MAX_HP) {
				return true;
			}
		}
		return false;
	}

	public boolean isClean() {
		// Unlike isInjured, this also requires an empty missing mask.
		return this.missingMask == 0 && Arrays.stream(toDoubleArray()).allMatch(value -> value >= SECTION_MAX_HP);
	}

	public void resetAll() {
		Arrays.fill(this.hp, SECTION_MAX_HP);
		this.missingMask = 0;
	}

	private List<Float> hpForCodec() {
		List<Float> values = new ArrayList<>(SECTION_COUNT);
		for (float value : this.hp) {
			values.add(value);
		}
		return values;
	}

	private double[] toDoubleArray() {
		double[] values = new double[this.hp.length];
		for (int i = 0; i < this.hp.length; i++) {
			values[i] = this.hp[i];
		}
		return values;
	}

	private static List<Float> fullHpList() {
		// This is the default list for a new or undecoded state; any sections beyond its length
		// are filled at full hp by the constructor.
		return List.of(SECTION_MAX_HP, SECTION_MAX_HP, SECTION_MAX_HP, SECTION_MAX_HP, SECTION_MAX_HP);
	}

	private static float clamp(float value) {
		return Math.max(0.0F, Math.min(SECTION_MAX_HP, value));
	}
}
