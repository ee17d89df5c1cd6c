// Stand-in for the host's OwnerHurtTargetGoal: a tamed animal targets whatever its owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity lastHandled;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) {
            return false;
        }
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) {
            return false;
        }
        LivingEntity victim = owner.getLastHurtMob();
        if (victim == null || victim == lastHandled || !victim.isAlive() || !tameAnimal.canAttack(victim)) {
            return false;
        }
        targetMob = victim;
        return true;
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
