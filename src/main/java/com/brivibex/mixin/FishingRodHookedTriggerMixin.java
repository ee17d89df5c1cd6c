package com.brivibex.mixin;

import com.brivibex.fishing.FishingContestService;

import java.util.Collection;

import net.minecraft.advancements.criterion.FishingRodHookedTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts fish reeled in for the fishing contest. The trigger fires whenever a player reels in a
 * hook; only a reel that brought up items is a catch.
 */
@Mixin(FishingRodHookedTrigger.class)
public abstract class FishingRodHookedTriggerMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void brivibex$recordContestCatch(
            ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items, CallbackInfo ci) {
        if (!items.isEmpty()) {
            FishingContestService.recordCatch(player, hook.blockPosition());
        }
    }
}
