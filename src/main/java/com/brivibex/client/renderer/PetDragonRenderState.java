/*
 * Ender dragon render state extended with pet variant, growth stage, rotation, motion and pose
 * flags, defaulting to ASHFANG at stage 1.
 */
package com.brivibex.client.renderer;

import com.brivibex.entity.DragonVariant;

import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public final class PetDragonRenderState extends EnderDragonRenderState {
    public DragonVariant variant = DragonVariant.ASHFANG;
    public int stage = 1;
    public float yRot;
    public float xRot;
    public float verticalVelocity;
    public boolean sitting;
    public boolean flying;
    public int attackTicks;
    public int manualFlapTicks;
}
