/*
 * Gives every living entity a wildfire tick counter and runs wildfire handling at the start of
 * each of its ticks. Igniting can only lengthen the counter, while setting replaces it, and both
 * keep it at zero or above. The per-tick burn logic itself lives in WildfireIgnition.
 */
package com.brivibex.mixin;

import com.brivibex.wildfire.WildfireIgnitable;
import com.brivibex.wildfire.WildfireIgnition;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityWildfireMixin implements WildfireIgnitable {
    @Unique
    private int brivibex$wildfireTicks;

    @Override
    public void brivibex$wildigniteForTicks(int ticks) {
        // Takes the larger of the remaining and the new count: igniting for 40 ticks while 100
        // remain leaves 100, and a negative input leaves the counter unchanged.
        this.brivibex$wildfireTicks = Math.max(0, Math.max(this.brivibex$wildfireTicks, ticks));
    }

    @Override
    public void brivibex$setWildfireTicks(int ticks) {
        // Negative values are stored as 0.
        this.brivibex$wildfireTicks = Math.max(0, ticks);
    }

    @Override
    public int brivibex$getWildfireTicks() {
        return this.brivibex$wildfireTicks;
    }

    @Override
    public void brivibex$clearWildfire() {
        this.brivibex$wildfireTicks = 0;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void brivibex$tickWildfire(CallbackInfo ci) {
        WildfireIgnition.tick((Entity) (Object) this);
    }
}
