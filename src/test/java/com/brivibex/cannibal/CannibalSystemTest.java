package com.brivibex.cannibal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import com.brivibex.BriviBexEffects;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CannibalSystemTest {
    @TempDir
    Path gameDir;

    @Test
    void onlyHumanoidKillsStrengthenAndHealACannibal() {
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLevel level = server.createLevel(Level.OVERWORLD);
        ServerPlayer player = server.addPlayer("Ramsay", UUID.randomUUID());
        player.setHealth(10.0F);

        // Not yet a cannibal: a humanoid kill changes nothing.
        CannibalSystem.afterKill(player, EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIGGERED));
        assertFalse(player.hasEffect(MobEffects.STRENGTH));

        player.addEffect(new MobEffectInstance(BriviBexEffects.CANNIBAL, 6000, 0));
        CannibalSystem.afterKill(player, EntityType.PIG.create(level, EntitySpawnReason.TRIGGERED));
        assertFalse(player.hasEffect(MobEffects.STRENGTH));
        assertEquals(10.0F, player.getHealth());

        CannibalSystem.afterKill(player, EntityType.ZOMBIE.create(level, EntitySpawnReason.TRIGGERED));
        assertTrue(player.hasEffect(MobEffects.STRENGTH));
        assertEquals(12.0F, player.getHealth());
    }
}
