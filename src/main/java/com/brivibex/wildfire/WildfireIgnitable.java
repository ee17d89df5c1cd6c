/*
 * Lets an entity hold a wildfire tick countdown that callers ignite, set, read and clear.
 */
package com.brivibex.wildfire;

public interface WildfireIgnitable {
    void brivibex$wildigniteForTicks(int ticks);

    void brivibex$setWildfireTicks(int ticks);

    int brivibex$getWildfireTicks();

    void brivibex$clearWildfire();
}
