/*
 * Forces the burning animation for any entity whose wildfire counter is above zero; in every other
 * case vanilla's own fire check decides. Only entities that implement WildfireIgnitable qualify,
 * and LivingEntity gains that interface through the wildfire mixin.
 */
package com.brivibex.mixin;

import com.brivibex.wildfire.WildfireIgnitable;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityWildfireVisualMixin {
    @Inject(method = "displayFireAnimation", at = @At("HEAD"), cancellable = true)
    private void brivibex$displayWildfireAnimation(CallbackInfoReturnable<Boolean> cir) {
        if (this instanceof WildfireIgnitable ignitable && ignitable.brivibex$getWildfireTicks() > 0) {
            cir.setReturnValue(true);
        }
    }
}
