package com.brivibex.mixin;

import com.brivibex.client.wildfire.WildfireRenderStateAccess;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds a wildfire-burning flag to every entity render state, so the flame renderer can tell
 * wildfire from vanilla fire; it is false until set.
 */
@Mixin(EntityRenderState.class)
public abstract class EntityRenderStateMixin implements WildfireRenderStateAccess {
    @Unique
    private boolean brivibex$wildfireBurning;

    @Override
    public boolean brivibex$isWildfireBurning() {
        return this.brivibex$wildfireBurning;
    }

    @Override
    public void brivibex$setWildfireBurning(boolean burning) {
        this.brivibex$wildfireBurning = burning;
    }
}
