// Stand-in for the host's FollowOwnerGoal: a tamed animal walks toward its owner once farther than
// the start distance, until within the stop distance; once the animal says it should try to
// teleport to its owner (beyond 12 blocks unless it says otherwise), it teleports next to it.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal mob;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;

    public FollowOwnerGoal(TamableAnimal mob, double speedModifier, float startDistance, float stopDistance) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = mob.getOwner();
        return owner != null && !owner.isSpectator() && !mob.isOrderedToSit() && !mob.isPassenger()
                && mob.distanceToSqr(owner) >= startDistance * startDistance;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity owner = mob.getOwner();
        return owner != null && !mob.isOrderedToSit() && !mob.getNavigation().isDone()
                && mob.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity owner = mob.getOwner();
        if (owner == null) {
            return;
        }
        mob.lookAt(owner, 10.0F, 10.0F);
        if (mob.shouldTryTeleportToOwner()) {
            mob.getNavigation().stop();
            mob.teleportTo(owner.getX() + 1.5, owner.getY(), owner.getZ() + 1.5);
        } else {
            mob.getNavigation().moveTo(owner, speedModifier);
        }
    }
}
