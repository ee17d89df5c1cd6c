package com.brivibex.cannibal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.TestPlayers;
import com.brivibex.effect.CannibalMobEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Cannibalism as eating (the project code ItemMixin calls) and the kill hook drive it. */
class CannibalSystemTest {
    @Test
    void eatingFleshMakesACannibalWhoseHumanoidKillsHealAndStrengthen() {
        Host host = TestHost.host();
        ServerPlayer player = host.join("ProgCannibal");
        player.teleportTo(2900.5, 0.0, 100.5);

        // Raw flesh gives five minutes, cooked flesh ten.
        CannibalSystem.afterFoodConsumed(player, new ItemStack(BriviBexItems.HUMAN_FLESH), 0.0F);
        assertEquals(6000, player.getEffect(BriviBexEffects.CANNIBAL).getDuration());
        CannibalSystem.afterFoodConsumed(player, new ItemStack(BriviBexItems.COOKED_HUMAN_FLESH), 0.0F);
        assertEquals(12000, player.getEffect(BriviBexEffects.CANNIBAL).getDuration());

        // Other food feeds a cannibal only half the saturation it gave.
        player.getFoodData().setSaturation(8.0F);
        CannibalSystem.afterFoodConsumed(player, new ItemStack(Items.BREAD), 2.0F);
        assertEquals(5.0F, player.getFoodData().getSaturationLevel());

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
