/*
 * Declares a harmful mob effect with a green color and no tick or attribute behavior of its own.
 */
package com.brivibex.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class WildfireMobEffect extends MobEffect {
    public WildfireMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x42ff6a);
    }
}
