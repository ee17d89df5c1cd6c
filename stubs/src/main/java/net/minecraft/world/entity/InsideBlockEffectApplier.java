// Stand-in for the host's InsideBlockEffectApplier: collects the effects of blocks an entity stands
// in; the stand-in's blocks act on the entity directly, so NOOP is the applier handed to them.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
    };
}
