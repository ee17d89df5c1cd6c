/*
 * Lists the five dragon variants with their fixed stats: max health, flight speed, breath damage,
 * render scale, breath cooldown, breath effect and particle, plus a texture identifier built from
 * the id. Variants are serialized by id through StringRepresentable, and byOrdinal turns a stored
 * index back into a variant. Each variant also decides which foods it prefers and whether it is
 * fire immune. The nested BreathEffect pairs an optional vanilla effect with a duration in ticks.
 */
package com.brivibex.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum DragonVariant implements StringRepresentable {
    /**
     * Argument order: id, max health, flight speed, breath damage, render scale, breath cooldown
     * in ticks, breath effect, particle.
     */
    BLACK_DREAD("black_dread", 300.0D, 0.18D, 18.0F, 2.25F, 72, BreathEffect.FIRE, ParticleTypes.FLAME),
    STORMWING("stormwing", 170.0D, 0.34D, 11.0F, 1.55F, 46, BreathEffect.STORM, ParticleTypes.ELECTRIC_SPARK),
    ASHFANG("ashfang", 220.0D, 0.24D, 13.0F, 1.75F, 58, BreathEffect.ASH, ParticleTypes.ASH),
    VERDANT_WYRM("verdant_wyrm", 190.0D, 0.27D, 10.0F, 1.65F, 54, BreathEffect.VERDANT, ParticleTypes.SPORE_BLOSSOM_AIR),
    FROSTSCALE("frostscale", 210.0D, 0.23D, 10.0F, 1.70F, 58, BreathEffect.FROST, ParticleTypes.SNOWFLAKE);

    private final String id;
    private final double maxHealth;
    private final double flightSpeed;
    private final float breathDamage;
    private final float renderScale;
    private final int breathCooldownTicks;
    private final BreathEffect breathEffect;
    private final ParticleOptions particle;
    private final Identifier texture;

    DragonVariant(String id, double maxHealth, double flightSpeed, float breathDamage, float renderScale,
                  int breathCooldownTicks, BreathEffect breathEffect, ParticleOptions particle) {
        this.id = id;
        this.maxHealth = maxHealth;
        this.flightSpeed = flightSpeed;
        this.breathDamage = breathDamage;
        this.renderScale = renderScale;
        this.breathCooldownTicks = breathCooldownTicks;
        this.breathEffect = breathEffect;
        this.particle = particle;
        // The texture path follows the id. For example, ashfang maps to
        // brivibex:textures/entity/dragon/ashfang.png.
        this.texture = Identifier.fromNamespaceAndPath("brivibex", "textures/entity/dragon/" + id + ".png");
    }

    public String id() {
        return id;
    }

    public double maxHealth() {
        return maxHealth;
    }

    public double flightSpeed() {
        return flightSpeed;
    }

    public float breathDamage() {
        return breathDamage;
    }

    public float renderScale() {
        return renderScale;
    }

    public int breathCooldownTicks() {
        return breathCooldownTicks;
    }

    public BreathEffect breathEffect() {
        return breathEffect;
    }

    public ParticleOptions particle() {
        return particle;
    }

    public Identifier texture() {
        return texture;
    }

    public boolean isFireImmune() {
        // Only BLACK_DREAD and ASHFANG are fire immune; these are the fire and ash breathers.
        return this == BLACK_DREAD || this == ASHFANG;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public boolean isPreferredFood(ItemStack stack) {
        // The switch expression must cover every constant, so adding a variant will not compile
        // until it gets a food case here.
        return switch (this) {
            case BLACK_DREAD -> stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP);
            case STORMWING, ASHFANG -> stack.is(Items.MUTTON) || stack.is(Items.COOKED_MUTTON);
            case VERDANT_WYRM -> stack.is(Items.RABBIT) || stack.is(Items.COOKED_RABBIT);
            case FROSTSCALE -> stack.is(Items.COD) || stack.is(Items.COOKED_COD) || stack.is(Items.SALMON) || stack.is(Items.COOKED_SALMON);
        };
    }

    public static DragonVariant byOrdinal(int ordinal) {
        DragonVariant[] values = values();
        // A negative or too-large ordinal falls back to ASHFANG instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ASHFANG;
    }

    public enum BreathEffect {
        /**
         * effect() returns null for FIRE and FROST, so a caller must check it before use. FROST
         * keeps a 120-tick duration without a vanilla effect of its own here.
         */
        FIRE(null, 0),
        STORM(MobEffects.GLOWING, 100),
        ASH(MobEffects.BLINDNESS, 80),
        VERDANT(MobEffects.POISON, 100),
        FROST(null, 120);

        private final Holder<MobEffect> effect;
        private final int durationTicks;

        BreathEffect(Holder<MobEffect> effect, int durationTicks) {
            this.effect = effect;
            this.durationTicks = durationTicks;
        }

        public Holder<MobEffect> effect() {
            return effect;
        }

        public int durationTicks() {
            return durationTicks;
        }
    }
}
