/*
 * Registers the mod's seven status effects in the mob effect registry and keeps the Holder that
 * each registration returns. Registration runs in the static initializers, so it happens when
 * initialize or any constant first loads the class. Ids are brivibex:<name>. Bleeding, wildfire
 * and shocked share their paths with damage type keys, but they sit in a different registry, so
 * the ids do not clash.
 */
package com.brivibex;

import com.brivibex.effect.BleedingMobEffect;
import com.brivibex.effect.CannibalMobEffect;
import com.brivibex.effect.CrippledMissingArmsMobEffect;
import com.brivibex.effect.CrippledMissingLegsMobEffect;
import com.brivibex.effect.FrostbiteMobEffect;
import com.brivibex.effect.ShockedMobEffect;
import com.brivibex.effect.WildfireMobEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public final class BriviBexEffects {

    /**
     * registerForHolder returns the registry's holder rather than the bare effect. That is the
     * form MobEffectInstance takes.
     */
    public static final Holder<MobEffect> BLEEDING = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "bleeding"),
        new BleedingMobEffect()
    );

    public static final Holder<MobEffect> CRIPPLED_MISSING_LEGS = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "crippled_missing_legs"),
        new CrippledMissingLegsMobEffect()
    );

    public static final Holder<MobEffect> CRIPPLED_MISSING_ARMS = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "crippled_missing_arms"),
        new CrippledMissingArmsMobEffect()
    );

    public static final Holder<MobEffect> CANNIBAL = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "cannibal"),
        new CannibalMobEffect()
    );

    public static final Holder<MobEffect> FROSTBITE = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "frostbite"),
        new FrostbiteMobEffect()
    );

    public static final Holder<MobEffect> WILDFIRE = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "wildfire"),
        new WildfireMobEffect()
    );

    public static final Holder<MobEffect> SHOCKED = Registry.registerForHolder(
        BuiltInRegistries.MOB_EFFECT,
        Identifier.fromNamespaceAndPath("brivibex", "shocked"),
        new ShockedMobEffect()
    );

    private BriviBexEffects() {}

    /** Forces class load so effect registration runs. */
    public static void initialize() {
    }
}
