package com.brivibex.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.brivibex.BriviBexEffects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrostbiteMobEffectTest {
    @TempDir
    Path gameDir;

    @Test
    void eachStackAddsOneLevelUpToTheCapWhereFreezeDamageStarts() {
        ServerLevel level = new MinecraftServer(gameDir).createLevel(Level.OVERWORLD);
        Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIGGERED);
        level.addFreshEntity(zombie);

        for (int stack = 0; stack < 4; stack++) {
            FrostbiteMobEffect.applyStack(zombie, 100, null);
            assertEquals(stack, zombie.getEffect(BriviBexEffects.FROSTBITE).getAmplifier());
        }
        FrostbiteMobEffect.applyStack(zombie, 100, null);
        FrostbiteMobEffect.applyStack(zombie, 100, null);
        assertEquals(FrostbiteMobEffect.MAX_AMPLIFIER, zombie.getEffect(BriviBexEffects.FROSTBITE).getAmplifier());

        FrostbiteMobEffect frostbite = new FrostbiteMobEffect();
        assertFalse(frostbite.shouldApplyEffectTickThisTick(100, FrostbiteMobEffect.MAX_AMPLIFIER - 1));
        assertTrue(frostbite.shouldApplyEffectTickThisTick(100, FrostbiteMobEffect.MAX_AMPLIFIER));
    }
}
