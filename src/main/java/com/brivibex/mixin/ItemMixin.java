/*
 * Hooks every item's finish-use and tooltip paths to add cook and cannibal food effects. At the
 * start of finishing use on the server, it saves the player's saturation and a one-item copy of
 * the stack. At the end of the same call it passes both to the cook bonuses and then to the
 * cannibal system, so both can compare against the state before eating. The tooltip hook adds one
 * colored line for each bonus marker the stack carries.
 */
package com.brivibex.mixin;

import com.brivibex.cannibal.CannibalSystem;
import com.brivibex.progression.CookSkillEffects;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemMixin {
    /**
     * Written at HEAD and read at RETURN of the same finish-use call. Item instances are shared by
     * every stack of that item, so this field holds only the values from the latest call.
     */
    private float brivibex$saturationBeforeUse;
    /**
     * Starts as EMPTY, so the RETURN hook gets a non-null stack even if no capture has happened
     * yet.
     */
    private ItemStack brivibex$eatenStack = ItemStack.EMPTY;

    @Inject(method = "finishUsingItem",
            at = @At("HEAD"))
    private void brivibex$captureSaturationBeforeUse(
            ItemStack stack, Level world, LivingEntity user, CallbackInfoReturnable<ItemStack> cir) {
        if (world.isClientSide() || !(user instanceof ServerPlayer player)) {
            return;
        }

        this.brivibex$saturationBeforeUse = player.getFoodData().getSaturationLevel();
        // The piece as it was: eating the last one leaves the stack empty by RETURN.
        this.brivibex$eatenStack = stack.copyWithCount(1);
    }

    @Inject(method = "finishUsingItem",
            at = @At("RETURN"))
    private void brivibex$applyFoodEffects(
            ItemStack stack, Level world, LivingEntity user, CallbackInfoReturnable<ItemStack> cir) {
        // Same guard as the HEAD hook, so the two hooks run for exactly the same calls and the
        // captured values match.
        if (world.isClientSide() || !(user instanceof ServerPlayer player)) {
            return;
        }

        // Cook bonuses run before the cannibal system sees the food, and both get the one-item
        // copy rather than the stack that was used up.
        CookSkillEffects.applyPreparedFoodBonuses(player, this.brivibex$eatenStack);
        CannibalSystem.afterFoodConsumed(player, this.brivibex$eatenStack, this.brivibex$saturationBeforeUse);
    }

    @Inject(method = "appendHoverText",
            at = @At("RETURN"))
    private void brivibex$appendHeartyMealTooltip(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltip,
            TooltipFlag flag,
            CallbackInfo ci) {
        // Each check is independent, so a stack with several bonuses gets several lines, always in
        // this fixed order.
        if (CookSkillEffects.hasHeartyMealBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.hearty_meal").withStyle(ChatFormatting.BLUE));
        }

        if (CookSkillEffects.hasCampFeastBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.camp_feast").withStyle(ChatFormatting.GOLD));
        }

        if (CookSkillEffects.hasMasterChefBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.master_chef")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        if (CookSkillEffects.hasHasteSpiceBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.haste_spice").withStyle(ChatFormatting.GREEN));
        }

        if (CookSkillEffects.hasSpeedSpiceBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.speed_spice").withStyle(ChatFormatting.AQUA));
        }

        if (CookSkillEffects.hasResistanceSpiceBonus(stack)) {
            tooltip.accept(Component.translatable("tooltip.brivibex.resistance_spice")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
    }
}
