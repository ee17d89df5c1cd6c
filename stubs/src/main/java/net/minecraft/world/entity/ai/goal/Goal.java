// Stand-in for the host's Goal: one behaviour a mob may run; the selector starts it when canUse,
// ticks it, and stops it once canContinueToUse fails.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }
}
