package com.brivibex.client.wildfire;

/**
 * Getter and setter for a wildfire-burning flag, written with the brivibex$ prefix, for a class
 * that exposes the flag on a render state.
 */
public interface WildfireRenderStateAccess {
    boolean brivibex$isWildfireBurning();

    void brivibex$setWildfireBurning(boolean burning);
}
