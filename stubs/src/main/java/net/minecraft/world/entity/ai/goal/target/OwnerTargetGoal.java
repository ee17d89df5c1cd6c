// Stand-in helper (no host class of this name) shared by OwnerHurtByTargetGoal and
// OwnerHurtTargetGoal: a tamed animal that is not sitting targets the entity its owner names, once
// per new entity.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

abstract class OwnerTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity lastHandled;

    OwnerTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
    }

    /** The entity the owner points at (the one that hurt it, or the one it hurt). */
    abstract LivingEntity ownerTarget(LivingEntity owner);

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) {
            return false;
        }
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) {
            return false;
        }
        LivingEntity target = ownerTarget(owner);
        if (target == null || target == lastHandled || !target.isAlive() || !tameAnimal.canAttack(target)) {
            return false;
        }
        targetMob = target;
        return true;
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
