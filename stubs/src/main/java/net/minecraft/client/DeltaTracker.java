// Stand-in for the host's frame timer: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = partial -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
