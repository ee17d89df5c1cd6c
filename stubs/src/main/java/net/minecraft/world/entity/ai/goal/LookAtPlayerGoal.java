// Stand-in for the host's LookAtPlayerGoal: turns to the nearest entity of a class within range.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.getRandom().nextFloat() >= 0.02F) {
            return false;
        }
        lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance),
                        entity -> entity != mob && entity.isAlive())
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Ends on a 1-in-40 chance per check, unlike Minecraft, which keeps looking for a set 40
        // to 79 ticks.
        return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance
                && mob.getRandom().nextInt(40) != 0;
    }

    @Override
    public void tick() {
        mob.lookAt(lookAt, 10.0F, 10.0F);
    }
}
