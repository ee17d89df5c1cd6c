package com.brivibex.cannibal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEffects;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.effect.CannibalMobEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Cannibalism as eating (the project code ItemMixin calls) and the kill hook drive it. */
class CannibalSystemTest {
    /** The player eats the held food: used, then held for its 32 ticks. */
    private static String eat(Host host, String name, String food) {
        host.run("as " + name + " give " + food);
        return host.run("as " + name + " use") + host.run("tick 31");
    }

    @Test
    void aHungryPlayerEatsFleshAndBecomesACannibalWhoseHumanoidKillsHealAndStrengthen() {
        Host host = TestHost.host();
        ServerPlayer player = host.join("ProgCannibal");
        player.teleportTo(2900.5, 0.0, 100.5);

        // A full player can't eat; hits that land use up saturation and then food (4 exhaustion a point, 0.1 a hit).
        assertTrue(eat(host, "ProgCannibal", "brivibex:human_flesh").contains("use: Fail"));
        String summoned = host.run("as ProgCannibal summon minecraft:pig 2900 0 102");
        LivingEntity pig = (LivingEntity) player.level().getEntity(Integer.parseInt(summoned.replaceAll("(?s).*with id (\\d+).*", "$1")));
        for (int hit = 0; hit < 300 && player.getFoodData().getFoodLevel() == 20; hit++) {
            host.run("as ProgCannibal attack " + pig.getId());
            pig.setHealth(pig.getMaxHealth());
            pig.invulnerableTime = 0;
        }
        pig.discard();
        assertEquals(19, player.getFoodData().getFoodLevel());
        assertEquals(0.0F, player.getFoodData().getSaturationLevel());

        // Raw flesh gives five minutes, cooked flesh ten.
        eat(host, "ProgCannibal", "brivibex:human_flesh");
        assertEquals(6000, player.getEffect(BriviBexEffects.CANNIBAL).getDuration());
        player.getFoodData().setFoodLevel(10);
        eat(host, "ProgCannibal", "brivibex:cooked_human_flesh");
        assertEquals(12000, player.getEffect(BriviBexEffects.CANNIBAL).getDuration());

        // Other food feeds a cannibal only half the saturation it gave, the last piece too: bread's 7.2 becomes 3.6.
        player.getFoodData().setFoodLevel(10);
        player.getFoodData().setSaturation(2.0F);
        eat(host, "ProgCannibal", "minecraft:bread");
        assertEquals(5.6F, player.getFoodData().getSaturationLevel(), 1.0E-4F);

        player.setHealth(10.0F);
        TestPlayers.kill(player, "minecraft:pig");
        assertFalse(player.hasEffect(MobEffects.STRENGTH));
        assertEquals(10.0F, player.getHealth());
        TestPlayers.kill(player, "minecraft:zombie");
        // Eight seconds of strength, one tick of which has passed since the kill.
        assertEquals(159, player.getEffect(MobEffects.STRENGTH).getDuration());
        assertEquals(12.0F, player.getHealth());

        // Weakness sets in only over the effect's last 30 seconds.
        CannibalMobEffect cannibal = (CannibalMobEffect) BriviBexEffects.CANNIBAL.value();
        assertFalse(cannibal.shouldApplyEffectTickThisTick(601, 0));
        assertTrue(cannibal.shouldApplyEffectTickThisTick(600, 0));
    }
}
