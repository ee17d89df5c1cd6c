/*
 * Harmful effect that slows block breaking by attaching a block-break-speed modifier while it is
 * active.
 */
package com.brivibex.effect;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class CrippledMissingArmsMobEffect extends MobEffect {
	private static final Identifier BLOCK_BREAK_SPEED_MODIFIER_ID =
			Identifier.fromNamespaceAndPath("brivibex", "crippled_missing_arms_break_speed");

	public CrippledMissingArmsMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x5F3325);
		// ADD_MULTIPLIED_TOTAL scales the final value by 1 − 0.35 = 0.65 at amplifier 0. The
		// amount is multiplied by amplifier + 1, so amplifier 1 gives 1 − 0.70 = 0.30.
		addAttributeModifier(
				Attributes.BLOCK_BREAK_SPEED,
				BLOCK_BREAK_SPEED_MODIFIER_ID,
				-0.35,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
		);
	}
}
