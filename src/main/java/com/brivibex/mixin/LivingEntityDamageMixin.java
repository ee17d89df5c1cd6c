/*
 * Wires the skill, limb and house systems into server-side damage for every living entity. Before
 * vanilla's hurt logic runs, a parameter modifier rescales the amount through the victim's
 * modifiers and then the attacker's. A HEAD hook saves health plus absorption, may cancel the hit
 * as a field dressing, and runs pre-hit effects. After a hit that landed, the RETURN hook measures
 * the real loss against the saved total to drive limb damage and the house-teleport lockout, and
 * then fires the attacker's and the victim's on-hit skills. Healing and death are passed to the
 * limb system, and death also clears the teleport lockout.
 */
package com.brivibex.mixin;

import com.brivibex.house.HouseState;
import com.brivibex.limb.LimbHealthSystem;
import com.brivibex.progression.AssassinSkillEffects;
import com.brivibex.progression.BerserkerSkillEffects;
import com.brivibex.progression.BuilderSkillEffects;
import com.brivibex.progression.GuardSkillEffects;
import com.brivibex.progression.MaesterSkillEffects;
import com.brivibex.progression.RangerSkillEffects;
import com.brivibex.progression.WarriorSkillEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageMixin {
    /**
     * Written at HEAD of each hurtServer call and read at its RETURN to measure what the hit
     * actually removed.
     */
    @Unique
    private float brivibex$preDamageHealthAndAbsorption;

    @Inject(method = "hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("HEAD"), cancellable = true)
    private void brivibex$applyWarriorShieldBreaker(
            ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Absorption is included so that damage soaked by absorption hearts still counts as a loss
        // later.
        this.brivibex$preDamageHealthAndAbsorption = self.getHealth() + self.getAbsorptionAmount();
        if (source.getEntity() instanceof ServerPlayer healer
                && (Object) this instanceof ServerPlayer patient
                && MaesterSkillEffects.applyFieldDressing(healer, patient, source)) {
            // Returning false at HEAD ends hurtServer at once: the patient takes no damage, and
            // neither the pre-hit effects below nor the RETURN hook run.
            cir.setReturnValue(false);
            return;
        }

        if (source.getEntity() instanceof ServerPlayer attacker) {
            WarriorSkillEffects.applyShieldBreaker(attacker, (LivingEntity) (Object) this, source);
        }
        // Runs for every hit that was not cancelled, whatever the damage source.
        RangerSkillEffects.liftWardensVolleyHurtCooldown(self, source);
    }

    @Inject(method = "hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("RETURN"))
    private void brivibex$applyWarriorSecondWind(
            ServerLevel world, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Only hits that vanilla reports as landed reach limb damage, the lockout or any on-hit
        // skill.
        if (cir.getReturnValue()) {
            LivingEntity self = (LivingEntity) (Object) this;
            float healthAndAbsorption = self.getHealth() + self.getAbsorptionAmount();
            // The lockout is applied only when the player actually lost health or absorption. For
            // example, 20 before and 14 after triggers it, while a landed hit that removed nothing
            // does not.
            if (self instanceof ServerPlayer victim && healthAndAbsorption < this.brivibex$preDamageHealthAndAbsorption) {
                // House state is always read from the overworld, whatever dimension the hit
                // happened in, and the time is passed in wall-clock milliseconds.
                HouseState.get(world.getServer().overworld()).disableHouseTeleportHome(victim.getUUID(), System.currentTimeMillis());
            }
            // The loss is clamped at zero: 20 before and 14 after passes 6, while a total that
            // rose during the call passes 0 instead of a negative value.
            LimbHealthSystem.applyDamage(
                    world, self, source, Math.max(0.0f, this.brivibex$preDamageHealthAndAbsorption - healthAndAbsorption));
        }

        // Attacker effects fire only for a player source, and they run before the victim's effects
        // below.
        if (cir.getReturnValue() && source.getEntity() instanceof ServerPlayer attacker) {
            RangerSkillEffects.applyQuickShot(attacker, source);
            RangerSkillEffects.applyPredatorFocus(attacker, (LivingEntity) (Object) this, source);
            RangerSkillEffects.applySnareShot(attacker, (LivingEntity) (Object) this, source);
            BerserkerSkillEffects.applyRendingBlow(attacker, (LivingEntity) (Object) this, source);
            GuardSkillEffects.applyCounterStep(attacker, (LivingEntity) (Object) this, source);
            AssassinSkillEffects.applyPoisonEdge(attacker, (LivingEntity) (Object) this, source);
            MaesterSkillEffects.applyLeechingStudy(attacker, (LivingEntity) (Object) this, source);
            MaesterSkillEffects.applyWeakeningDraft(attacker, (LivingEntity) (Object) this, source);
        }

        // Victim effects apply only when the damaged entity is itself a server player.
        if (cir.getReturnValue() && (Object) this instanceof ServerPlayer victim) {
            GuardSkillEffects.prepareCounterStep(victim);
            GuardSkillEffects.applyShieldWall(victim, amount);
            GuardSkillEffects.applyStonewall(victim, amount);
            BerserkerSkillEffects.applyBloodRush(victim);
            BerserkerSkillEffects.applyFuryGuard(victim);
            MaesterSkillEffects.applyCalmMind(victim);
            WarriorSkillEffects.applySecondWind(victim, amount);
            WarriorSkillEffects.applyLastStand(victim);
        }
    }

    @Inject(method = "heal(F)V", at = @At("RETURN"))
    private void brivibex$healLimbs(float amount, CallbackInfo ci) {
        // Runs after vanilla's heal and passes the requested amount, not the amount actually
        // restored to health.
        LimbHealthSystem.applyHealing((LivingEntity) (Object) this, amount);
    }

    @Inject(method = "die(Lnet/minecraft/world/damagesource/DamageSource;)V", at = @At("HEAD"))
    private void brivibex$resetLimbsOnDeath(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The lockout is cleared only for players; the limb reset below applies to every living
        // entity.
        if (self instanceof ServerPlayer player && player.level() instanceof ServerLevel world) {
            HouseState.get(world.getServer().overworld()).clearHouseTeleportHomeDisable(player.getUUID());
        }
        LimbHealthSystem.resetOnDeath(self);
    }

    /**
     * Each modifier takes the previous one's output, so the effects compound in this order: victim
     * modifiers first, then attacker modifiers. For example, if a victim modifier halved 10 to 5
     * and an attacker modifier then added 50%, the hit would deal 7.5.
     */
    @ModifyVariable(method = "hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float brivibex$applyWarriorDamageBonuses(
            float amount, ServerLevel world, DamageSource source) {
        float modifiedAmount = amount;
        if ((Object) this instanceof ServerPlayer victim) {
            modifiedAmount = WarriorSkillEffects.modifyIncomingDamage(victim, modifiedAmount);
            modifiedAmount = GuardSkillEffects.modifyIncomingDamage(victim, modifiedAmount);
            modifiedAmount = BuilderSkillEffects.modifyIncomingDamage(victim, source, modifiedAmount);
        }

        // A player hitting another player goes through both blocks, so the hit is shaped by both
        // sides' skills.
        if (source.getEntity() instanceof ServerPlayer attacker) {
            modifiedAmount = WarriorSkillEffects.modifyMeleeDamage(attacker, modifiedAmount);
            modifiedAmount = BerserkerSkillEffects.modifyMeleeDamage(attacker, source, modifiedAmount);
            modifiedAmount = GuardSkillEffects.modifyMeleeDamage(attacker, source, modifiedAmount);
            modifiedAmount = AssassinSkillEffects.modifyMeleeDamage(attacker, (LivingEntity) (Object) this, source, modifiedAmount);
            modifiedAmount = RangerSkillEffects.modifyRangedDamage(attacker, (LivingEntity) (Object) this, source, modifiedAmount);
            modifiedAmount = MaesterSkillEffects.modifyMeleeDamage(attacker, source, modifiedAmount);
        }

        return modifiedAmount;
    }
}
