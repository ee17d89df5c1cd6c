/*
 * Defines a hostile mob's stats and its AI. It targets whoever hurt it, and otherwise the nearest
 * player it can see, then chases that target into melee range. createAttributes builds on the
 * standard monster attributes and must be registered for the entity type. registerGoals fills the
 * two goal selectors, and within each selector a lower priority number wins.
 */
package com.brivibex.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A hostile humanoid that walks up to players and strikes them in melee. It is drawn with the
 * villager model, so its hit box is villager-sized.
 */
public class BurnedManEntity extends Monster {
    public BurnedManEntity(EntityType<? extends BurnedManEntity> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health 24 equals twelve hearts, and a follow range of 32 lets it keep tracking targets
        // up to 32 blocks away.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 24.0)
            .add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.ATTACK_DAMAGE, 4.0)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal makes it swim upward in water instead of sinking.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // With false, it does not keep pursuing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // A mob that has been hit targets its attacker first, ahead of picking the nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // With true, a player must be in line of sight to be chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
