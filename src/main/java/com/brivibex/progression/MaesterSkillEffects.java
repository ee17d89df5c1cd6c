/*
 * Applies the maester class's passive skill effects, each gated by hasSkill, which requires
 * maester as the active class and the node allocated. Most effects need an empty main hand and a
 * direct hit. Field dressing turns a bare-handed hit on a housemate into a 2-point heal,
 * optionally followed by a debuff cleanse and a regeneration buff. Hits on enemies can apply
 * weakness and, against an already weakened enemy, heal the attacker. Cooldowns are wall-clock
 * deadlines in static maps keyed by the acting player's UUID, where a missing entry means ready.
 */
package com.brivibex.progression;

import com.brivibex.house.House;
import com.brivibex.house.HouseState;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

public final class MaesterSkillEffects {
    private static final String MAESTER_CLASS_ID = "maester";
    private static final String FIELD_DRESSING_NODE_ID = "maester_root";
    private static final String WEAKENING_DRAFT_NODE_ID = "maester_left";
    private static final String CALM_MIND_NODE_ID = "maester_right";
    private static final String MEDICS_OATH_NODE_ID = "maester_medic";
    private static final String LEECHING_STUDY_NODE_ID = "maester_leeching";
    private static final String STEADY_HANDS_NODE_ID = "maester_steady";
    private static final String CHAIN_MASTERY_NODE_ID = "maester_top";

    /**
     * Values are health points; 2.0 is one heart.
     */
    private static final float FIELD_DRESSING_HEAL_AMOUNT = 2.0F;
    private static final float LEECHING_STUDY_HEAL_AMOUNT = 1.0F;
    private static final float STEADY_HANDS_DAMAGE_BONUS = 2.0F;

    private static final int CHAIN_MASTERY_REGENERATION_TICKS = 100;
    private static final int WEAKENING_DRAFT_WEAKNESS_TICKS = 100;

    private static final long CALM_MIND_COOLDOWN_MS = 30_000L;
    private static final long LEECHING_STUDY_COOLDOWN_MS = 2_000L;
    private static final long CHAIN_MASTERY_COOLDOWN_MS = 20_000L;

    /**
     * Each map holds the next allowed time per player in milliseconds. Absent keys read as 0, so a
     * first use is never blocked.
     */
    private static final Map<UUID, Long> calmMindCooldowns = new HashMap<>();
    private static final Map<UUID, Long> leechingStudyCooldowns = new HashMap<>();
    private static final Map<UUID, Long> chainMasteryCooldowns = new HashMap<>();

    private MaesterSkillEffects() {
    }

    public static boolean applyFieldDressing(ServerPlayer healer, ServerPlayer patient, DamageSource source) {
        // Hitting oneself never heals, and only a direct hit with an empty main hand counts.
        if (healer == patient
                || !hasSkill(healer, FIELD_DRESSING_NODE_ID)
                || !healer.getMainHandItem().isEmpty()
                || !isDirectMeleeAttack(healer, source)) {
            return false;
        }

        Optional<House> house = HouseState.get(healer.level().getServer().overworld()).findHouseForPlayer(healer.getUUID());
        // The patient must belong to the healer's house; a healer without a house heals no one.
        if (house.isEmpty() || !house.get().isMember(patient.getUUID())) {
            return false;
        }

        patient.heal(FIELD_DRESSING_HEAL_AMOUNT);
        // Medic's Oath runs after the heal and has no cooldown, so every qualifying hit cleanses.
        if (hasSkill(healer, MEDICS_OATH_NODE_ID)) {
            cleanseBasicDebuffs(patient);
        }
        // Chain Mastery checks its own node and cooldown, so the heal still succeeds when it does
        // nothing.
        applyChainMastery(healer, patient);
        // Returning true tells the caller that healing took place.
        return true;
    }

    public static void applyWeakeningDraft(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!hasSkill(attacker, WEAKENING_DRAFT_NODE_ID)
                || !attacker.getMainHandItem().isEmpty()
                || !isDirectMeleeAttack(attacker, source)
                || !(target instanceof Enemy)) {
            return;
        }

        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKENING_DRAFT_WEAKNESS_TICKS, 0, false, true, true), attacker);
    }

    public static void applyLeechingStudy(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!hasSkill(attacker, LEECHING_STUDY_NODE_ID)
                || !attacker.getMainHandItem().isEmpty()
                || !isDirectMeleeAttack(attacker, source)
                || !(target instanceof Enemy)) {
            return;
        }

        // Only weakened enemies feed the heal. On a first hit, the weakness is present only if
        // applyWeakeningDraft ran earlier for the same hit.
        if (!target.hasEffect(MobEffects.WEAKNESS)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = leechingStudyCooldowns.getOrDefault(attacker.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        // Heals one point of health at most every 2 seconds per attacker, however many weakened
        // enemies are struck.
        attacker.heal(LEECHING_STUDY_HEAL_AMOUNT);
        leechingStudyCooldowns.put(attacker.getUUID(), now + LEECHING_STUDY_COOLDOWN_MS);
    }

    public static void applyCalmMind(ServerPlayer player) {
        if (!hasSkill(player, CALM_MIND_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = calmMindCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        // The cooldown starts only when something was actually removed. A player without debuffs
        // keeps being checked on each call and is cleansed as soon as a debuff appears.
        if (cleanseBasicDebuffs(player)) {
            calmMindCooldowns.put(player.getUUID(), now + CALM_MIND_COOLDOWN_MS);
        }
    }

    public static float modifyMeleeDamage(ServerPlayer attacker, DamageSource source, float amount) {
        if (!hasSkill(attacker, STEADY_HANDS_NODE_ID) || !attacker.getMainHandItem().isEmpty() || !isDirectMeleeAttack(attacker, source)) {
            return amount;
        }

        // Adds a flat 2 on bare-handed direct hits. Guard has its own bonus, but activeClassId
        // holds a single class, so the two never stack.
        return amount + STEADY_HANDS_DAMAGE_BONUS;
    }

    private static void applyChainMastery(ServerPlayer healer, ServerPlayer patient) {
        if (!hasSkill(healer, CHAIN_MASTERY_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        // The cooldown belongs to the healer, so one healer grants regeneration at most once every
        // 20 seconds across all patients.
        long readyAt = chainMasteryCooldowns.getOrDefault(healer.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        patient.addEffect(new MobEffectInstance(MobEffects.REGENERATION, CHAIN_MASTERY_REGENERATION_TICKS, 0, false, true, true), healer);
        chainMasteryCooldowns.put(healer.getUUID(), now + CHAIN_MASTERY_COOLDOWN_MS);
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld()).progressionFor(player.getUUID());
        // Nodes count only while maester is the active class; progression comes from the
        // overworld's saved state.
        return MAESTER_CLASS_ID.equals(progression.activeClassId()) && progression.allocatedSkillNodes(MAESTER_CLASS_ID).contains(nodeId);
    }

    private static boolean isDirectMeleeAttack(ServerPlayer attacker, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A null or self direct entity counts as melee, so projectile damage does not trigger the
        // bare-handed skills.
        return direct == null || direct == attacker;
    }

    private static boolean cleanseBasicDebuffs(ServerPlayer player) {
        boolean removedAny = false;
        // The non-short-circuit |= makes all three removals run even after one succeeds. The
        // result is true if any of poison, weakness or slowness was present.
        removedAny |= player.removeEffect(MobEffects.POISON);
        removedAny |= player.removeEffect(MobEffects.WEAKNESS);
        removedAny |= player.removeEffect(MobEffects.SLOWNESS);
        return removedAny;
    }
}
