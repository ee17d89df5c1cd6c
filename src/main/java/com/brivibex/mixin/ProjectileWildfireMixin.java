/*
 * Gives every projectile a countdown of wildfire ticks, stored in a field added to the projectile
 * class and reached through the WildfireIgnitable interface. The setters never let the count go
 * below zero. At the start of each projectile tick, control passes to WildfireIgnition.tick, which
 * works on this projectile through the same interface.
 */
package com.brivibex.mixin;

import com.brivibex.wildfire.WildfireIgnitable;
import com.brivibex.wildfire.WildfireIgnition;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
public abstract class ProjectileWildfireMixin implements WildfireIgnitable {
    @Unique
    private int brivibex$wildfireTicks;

    @Override
    public void brivibex$wildigniteForTicks(int ticks) {
        // Extends the countdown but never shortens it: with 40 ticks left, a call with 20 keeps
        // 40, and a call with 60 raises it to 60; a negative argument on a zero count leaves 0.
        brivibex$wildfireTicks = Math.max(0, Math.max(brivibex$wildfireTicks, ticks));
    }

    @Override
    public void brivibex$setWildfireTicks(int ticks) {
        // Unlike the method above, this overwrites the count, so it can shorten it; negative
        // values are stored as 0.
        brivibex$wildfireTicks = Math.max(0, ticks);
    }

    @Override
    public int brivibex$getWildfireTicks() {
        return brivibex$wildfireTicks;
    }

    @Override
    public void brivibex$clearWildfire() {
        brivibex$wildfireTicks = 0;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void brivibex$tickWildfire(CallbackInfo ci) {
        // Runs before the vanilla tick body; the cast through Object is needed because the mixin
        // class is not an Entity at compile time.
        WildfireIgnition.tick((Entity) (Object) this);
    }
}
