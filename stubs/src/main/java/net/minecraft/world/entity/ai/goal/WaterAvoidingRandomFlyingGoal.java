// Stand-in for the host's WaterAvoidingRandomFlyingGoal: now and then flies to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomFlyingGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        return !mob.isVehicle() && mob.getTarget() == null && mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        // The spot is not checked for water or solid blocks, unlike Minecraft, which searches for
        // a valid position.
        double x = mob.getX() + (mob.getRandom().nextDouble() - 0.5) * 20.0;
        double y = mob.getY() + (mob.getRandom().nextDouble() - 0.5) * 6.0;
        double z = mob.getZ() + (mob.getRandom().nextDouble() - 0.5) * 20.0;
        mob.getNavigation().moveTo(x, y, z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
