/*
 * Harmful effect that slows movement by attaching a movement-speed modifier while it is active.
 */
package com.brivibex.effect;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class CrippledMissingLegsMobEffect extends MobEffect {
	private static final Identifier MOVEMENT_SPEED_MODIFIER_ID =
			Identifier.fromNamespaceAndPath("brivibex", "crippled_missing_legs_speed");

	public CrippledMissingLegsMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x6E2F22);
		// At amplifier 0 the final speed is multiplied by 0.85, so a base of 0.1 becomes 0.085.
		// The amount scales with amplifier + 1, so amplifier 1 leaves 0.70.
		addAttributeModifier(
				Attributes.MOVEMENT_SPEED,
				MOVEMENT_SPEED_MODIFIER_ID,
				-0.15,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
		);
	}
}
