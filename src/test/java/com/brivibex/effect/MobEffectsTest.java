/*
 * Checks the mod's status effects in the running host. It confirms that the effects, their damage
 * types and the crippling enchantment are registered, and that effects applied to spawned mobs act
 * over server ticks. Each test spawns its mobs at its own x position on the overworld and discards
 * them afterwards.
 */
package com.brivibex.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexDamageTypes;
import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexEnchantments;
import com.brivibex.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** The mod's effects, their damage types and the crippling enchantment, registered and ticking in the host. */
class MobEffectsTest {
    /**
     * Creates a mob, puts it at the centre of block (x, 0, 900) and adds it to the level; callers
     * pass distinct x values so mobs from different tests stay apart.
     */
    private static <T extends LivingEntity> T spawn(ServerLevel level, EntityType<T> type, int x) {
        T entity = type.create(level, EntitySpawnReason.TRIGGERED);
        entity.setPos(x + 0.5, 0.0, 900.5);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void effectsDamageTypesAndTheEnchantmentAreRegistered() {
        ServerLevel level = TestHost.host().server().overworld();
        // Each of the seven effect ids must be present in the mob effect registry.
        for (String id : new String[] {"bleeding", "crippled_missing_arms", "crippled_missing_legs", "cannibal", "frostbite", "wildfire", "shocked"}) {
            assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(Identifier.fromNamespaceAndPath("brivibex", id)), id);
        }
        // Damage types come from the level's registry access, and each message id carries the
        // brivibex prefix.
        assertEquals("brivibex.bleeding", level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BriviBexDamageTypes.BLEEDING).value().msgId());
        assertEquals("brivibex.shocked", level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BriviBexDamageTypes.SHOCKED).value().msgId());
        assertEquals("brivibex.wildfire", level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BriviBexDamageTypes.WILDFIRE).value().msgId());
        assertTrue(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(BriviBexEnchantments.CRIPPLING).isPresent());
    }

    @Test
    void bleedingAndShockHurtOnTheirBeatAndSkeletonsDoNotBleed() {
        var host = TestHost.host();
        ServerLevel level = host.server().overworld();
        LivingEntity bleeding = spawn(level, EntityType.ZOMBIE, 2900);
        LivingEntity shocked = spawn(level, EntityType.ZOMBIE, 2903);
        LivingEntity skeleton = spawn(level, EntityType.SKELETON, 2906);
        // Amplifier 1 is bleeding II; shock gets amplifier 2 to show its rate does not change with
        // level.
        bleeding.addEffect(new MobEffectInstance(BriviBexEffects.BLEEDING, 400, 1));
        shocked.addEffect(new MobEffectInstance(BriviBexEffects.SHOCKED, 400, 2));
        // A skeleton receives bleeding to show it does not hold.
        skeleton.addEffect(new MobEffectInstance(BriviBexEffects.BLEEDING, 400, 0));

        // Standing still, bleeding II deals 2 every 40 ticks; shock deals 1 every 20 at any level.
        host.tick(40);
        // A zombie starts at 20 health, so 18 after 40 ticks means one hit of 2 for bleeding and
        // two hits of 1 for shock.
        assertEquals(18.0F, bleeding.getHealth());
        assertEquals(18.0F, shocked.getHealth());
        // The effect is gone from the skeleton and its health is untouched.
        assertFalse(skeleton.hasEffect(BriviBexEffects.BLEEDING));
        assertEquals(skeleton.getMaxHealth(), skeleton.getHealth());
        // Discarded so the mobs do not stay in the shared overworld for later tests.
        bleeding.discard();
        shocked.discard();
        skeleton.discard();
    }

    @Test
    void frostbiteStacksOneLevelAtATimeUpToTheCapWhereFreezeDamageStarts() {
        ServerLevel level = TestHost.host().server().overworld();
        LivingEntity zombie = spawn(level, EntityType.ZOMBIE, 2909);

        // Each stack raises the amplifier by one, starting from 0 on the first application.
        for (int stack = 0; stack < 4; stack++) {
            FrostbiteMobEffect.applyStack(zombie, 100, null);
            assertEquals(stack, zombie.getEffect(BriviBexEffects.FROSTBITE).getAmplifier());
        }
        // Two more stacks bring the amplifier to MAX_AMPLIFIER after six applications in all.
        FrostbiteMobEffect.applyStack(zombie, 100, null);
        FrostbiteMobEffect.applyStack(zombie, 100, null);
        assertEquals(FrostbiteMobEffect.MAX_AMPLIFIER, zombie.getEffect(BriviBexEffects.FROSTBITE).getAmplifier());

        FrostbiteMobEffect frostbite = (FrostbiteMobEffect) BriviBexEffects.FROSTBITE.value();
        // The effect ticks only at the cap; one level below, it does nothing that tick.
        assertFalse(frostbite.shouldApplyEffectTickThisTick(100, FrostbiteMobEffect.MAX_AMPLIFIER - 1));
        assertTrue(frostbite.shouldApplyEffectTickThisTick(100, FrostbiteMobEffect.MAX_AMPLIFIER));
        zombie.discard();
    }
}
