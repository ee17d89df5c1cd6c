package com.brivibex.cannibal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexItems;
import com.brivibex.TestHost;
import com.brivibex.effect.CannibalMobEffect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Cannibalism as eating (the project code ItemMixin calls) and the kill hook drive it. */
class CannibalSystemTest {
    private static final Pattern SUMMONED = Pattern.compile("with id (\\d+)");

    private static void kill(Host host, ServerPlayer player, String typeId) {
        Matcher id = SUMMONED.matcher(host.run("as ProgCannibal summon " + typeId + " 2900 0 102"));
        assertTrue(id.find());
        ((LivingEntity) player.level().getEntity(Integer.parseInt(id.group(1)))).setHealth(1.0F);
        host.run("as ProgCannibal attack " + id.group(1));
    }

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
        kill(host, player, "minecraft:pig");
        assertFalse(player.hasEffect(MobEffects.STRENGTH));
        assertEquals(10.0F, player.getHealth());
        kill(host, player, "minecraft:zombie");
        // Eight seconds of strength, one tick of which has passed since the kill.
        assertEquals(159, player.getEffect(MobEffects.STRENGTH).getDuration());
        assertEquals(12.0F, player.getHealth());

        // Weakness sets in only over the effect's last 30 seconds.
        CannibalMobEffect cannibal = (CannibalMobEffect) BriviBexEffects.CANNIBAL.value();
        assertFalse(cannibal.shouldApplyEffectTickThisTick(601, 0));
        assertTrue(cannibal.shouldApplyEffectTickThisTick(600, 0));
    }
}
