package com.brivibex.client.renderer;

import com.brivibex.entity.DragonVariant;

import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

// Per-frame copy of the wild dragon data used by the renderer.
public class WildDragonRenderState extends EnderDragonRenderState {
    /**
     * ASHFANG is the value until something assigns the variant.
     */
    public DragonVariant variant = DragonVariant.ASHFANG;
    public float yRot;
    public float xRot;
    public boolean grounded;
    public int swipeTicks;
    public float deathTicks;
}
