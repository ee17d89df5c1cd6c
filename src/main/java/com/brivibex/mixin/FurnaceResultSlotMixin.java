/*
 * When a server player takes items from a furnace output slot, the cooked food is recorded for
 * cook progression and job XP is awarded. A chat message is sent only when the XP is above zero.
 * The hook runs at HEAD, so the stack is read before vanilla's own take handling.
 */
package com.brivibex.mixin;

import com.brivibex.BriviBex;
import com.brivibex.progression.CookSkillEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FurnaceResultSlot.class)
public abstract class FurnaceResultSlotMixin {
    @Inject(method = "onTake", at = @At("HEAD"))
    private void brivibex$recordCookSmeltedFood(Player player, ItemStack stack, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        CookSkillEffects.recordFurnaceCookedFood(serverPlayer, stack);
        int jobXp = CookSkillEffects.handleFoodPrepared(serverPlayer, stack);
        if (jobXp > 0) {
            BriviBex.sendJobXpMessage(serverPlayer, jobXp);
        }
    }
}
