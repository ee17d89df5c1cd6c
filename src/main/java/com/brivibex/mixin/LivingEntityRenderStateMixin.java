/*
 * Adds an integer bitmask of missing limbs to each entity render state, read and written through
 * LimbRenderStateAccess. Until it is set, the mask is zero, meaning no bits are set.
 */
package com.brivibex.mixin;

import com.brivibex.client.limb.LimbRenderStateAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements LimbRenderStateAccess {
    @Unique
    private int brivibex$missingLimbMask;

    @Override
    public int brivibex$missingLimbMask() {
        return this.brivibex$missingLimbMask;
    }

    @Override
    public void brivibex$setMissingLimbMask(int missingMask) {
        this.brivibex$missingLimbMask = missingMask;
    }
}
