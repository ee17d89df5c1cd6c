// Stand-in for the host's OwnerHurtByTargetGoal: a tamed animal targets whoever hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    private LivingEntity lastHandled;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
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
        LivingEntity attacker = owner.getLastHurtByMob();
        if (attacker == null || attacker == lastHandled || !attacker.isAlive() || !tameAnimal.canAttack(attacker)) {
            return false;
        }
        targetMob = attacker;
        return true;
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
