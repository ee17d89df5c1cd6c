// Stand-in for the host's frame timer, handed to HUD callbacks; the mod reads nothing from it.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
