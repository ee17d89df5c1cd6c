package com.brivibex.client.limb;

/**
 * Carries a missing-limb bitmask on a render state through a getter and setter.
 */
public interface LimbRenderStateAccess {
    int brivibex$missingLimbMask();

    void brivibex$setMissingLimbMask(int missingMask);
}
