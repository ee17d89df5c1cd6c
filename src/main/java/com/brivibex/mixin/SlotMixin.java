/*
 * Decides whether a player may pick up a crafting result, blocking results that CookSkillEffects
 * says this player may not take from spice recipes. The hook sits on Slot.mayPickup but acts only
 * when this slot is a ResultSlot and the player is on the server. It finds the crafting grid by
 * reflection, using the same search as ResultSlotMixin but its own static cache.
 */
package com.brivibex.mixin;

import com.brivibex.progression.CookSkillEffects;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public abstract class SlotMixin {
    /**
     * Cached Container field of ResultSlot, shared by all slots and null until found.
     */
    private static Field brivibex$resultSlotCraftSlotsField;

    @Shadow
    public abstract ItemStack getItem();

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void brivibex$restrictSpiceRecipes(Player player, CallbackInfoReturnable<Boolean> cir) {
        // The mixin applies to every Slot, so ordinary slots and client-side checks return here
        // and keep the vanilla answer.
        if (!((Object) this instanceof ResultSlot) || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        Container craftSlots = brivibex$resultSlotCraftSlots();
        // A missing grid leaves pickup allowed; only an explicit refusal from CookSkillEffects
        // forces false and cancels the vanilla check.
        if (craftSlots != null && !CookSkillEffects.canTakeSpiceRecipeResult(serverPlayer, getItem(), craftSlots)) {
            cir.setReturnValue(false);
        }
    }

    private Container brivibex$resultSlotCraftSlots() {
        try {
            Field field = brivibex$resultSlotCraftSlotsField;
            if (field == null) {
                // First declared Container-typed field of ResultSlot; the loop reruns on each call
                // while nothing matches.
                for (Field candidate : ResultSlot.class.getDeclaredFields()) {
                    if (Container.class.isAssignableFrom(candidate.getType())) {
                        candidate.setAccessible(true);
                        brivibex$resultSlotCraftSlotsField = candidate;
                        field = candidate;
                        break;
                    }
                }
            }
            return field == null ? null : (Container) field.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
