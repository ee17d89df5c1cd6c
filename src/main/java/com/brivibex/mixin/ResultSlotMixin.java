/*
 * Hooks the moment a player takes an item from a crafting result slot and awards cook job XP for
 * it. It finds the slot's crafting grid by reflection and hands the taken stack and that grid to
 * CookSkillEffects.handleFoodCrafted. A chat message is sent only when XP was granted. The
 * reflected field is looked up once and cached in a static field that all result slots share.
 */
package com.brivibex.mixin;

import com.brivibex.BriviBex;
import com.brivibex.progression.CookSkillEffects;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResultSlot.class)
public abstract class ResultSlotMixin extends Slot {
    /**
     * Holds the first field declared on ResultSlot whose type is a Container; it stays null until
     * the first successful lookup.
     */
    private static Field brivibex$craftSlotsField;

    private ResultSlotMixin(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Inject(method = "onTake", at = @At("HEAD"))
    private void brivibex$recordCookCraftedFood(Player player, ItemStack stack, CallbackInfo ci) {
        // Client-side players are not ServerPlayer instances, so XP is only worked out on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Without a grid the ingredients cannot be inspected, so nothing is recorded.
        Container craftSlots = brivibex$craftSlots();
        if (craftSlots == null) {
            return;
        }

        // Runs at HEAD, before vanilla onTake has consumed the ingredients, so the grid still
        // holds the inputs used for this stack.
        int jobXp = CookSkillEffects.handleFoodCrafted(serverPlayer, stack, craftSlots);
        if (jobXp > 0) {
            BriviBex.sendJobXpMessage(serverPlayer, jobXp);
        }
    }

    private Container brivibex$craftSlots() {
        try {
            Field field = brivibex$craftSlotsField;
            if (field == null) {
                // Picks the first declared field whose type is Container or a subtype of it; if
                // none matches, the cache stays null and the search runs again on the next call.
                for (Field candidate : ResultSlot.class.getDeclaredFields()) {
                    if (Container.class.isAssignableFrom(candidate.getType())) {
                        candidate.setAccessible(true);
                        brivibex$craftSlotsField = candidate;
                        field = candidate;
                        break;
                    }
                }
            }
            return field == null ? null : (Container) field.get(this);
        } catch (IllegalAccessException e) {
            // A failed read counts as having no grid, so the hook skips XP rather than breaking
            // the take.
            return null;
        }
    }
}
