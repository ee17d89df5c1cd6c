// Stand-in for the host's HurtByTargetGoal: targets whoever last hurt the mob; with alert-others,
// nearby mobs of the given classes take the same target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private Class<?>[] alertClasses;
    private LivingEntity lastHandled;

    /**
     * Ignored here; Minecraft skips attackers of these classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignoreDamageFrom) {
        super(mob, true);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... classes) {
        this.alertClasses = classes;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker != lastHandled && attacker.isAlive() && mob.canAttack(attacker);
    }

    @Override
    public void start() {
        targetMob = mob.getLastHurtByMob();
        lastHandled = targetMob;
        super.start();
        if (alertClasses != null) {
            for (Class<?> type : alertClasses) {
                // A fixed 16 blocks, unlike Minecraft, which uses the follow range.
                for (Mob other : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16.0),
                        other -> other != mob && type.isInstance(other) && other.getTarget() == null)) {
                    other.setTarget(targetMob);
                }
            }
        }
    }
}
