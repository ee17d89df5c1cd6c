/*
 * Applies the warrior class's passive skill effects on the server. Static hooks adjust outgoing
 * and incoming melee damage, knock back targets that are blocking with a shield, grant or inflict
 * status effects, and restore saturation or health after heavy hits or at low health. Each hook
 * first calls hasSkill, which reads the player's progression from the overworld's saved state and
 * requires warrior to be the active class with the matching node allocated. Most hooks also
 * require a sword in the main hand, checked by isSword. Second Wind and Last Stand keep per-player
 * cooldowns in two static maps keyed by UUID and measured in wall-clock milliseconds.
 */
package com.brivibex.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class WarriorSkillEffects {
    private static final String WARRIOR_CLASS_ID = "warrior";
    /**
     * Skill-node IDs as stored among the player's allocated warrior nodes; hasSkill compares them
     * by exact string equality.
     */
    private static final String ARMSMAN_NODE_ID = "warrior_root";
    private static final String SHIELD_BREAKER_NODE_ID = "warrior_left";
    private static final String BATTLE_RHYTHM_NODE_ID = "warrior_right";
    private static final String IRON_GUARD_NODE_ID = "warrior_guard";
    private static final String WAR_CRY_NODE_ID = "warrior_charge";
    private static final String SECOND_WIND_NODE_ID = "warrior_vigor";
    private static final String LAST_STAND_NODE_ID = "warrior_top";

    private static final float ARMSMAN_SWORD_DAMAGE_BONUS = 0.5F;
    /**
     * Scales damage taken while blocking with a shield, so 10 incoming damage becomes 8.
     */
    private static final float IRON_GUARD_BLOCKING_DAMAGE_MULTIPLIER = 0.80F;

    private static final float SECOND_WIND_MIN_DAMAGE = 4.0F;
    private static final float SECOND_WIND_SATURATION = 3.0F;
    private static final long SECOND_WIND_COOLDOWN_MS = 20_000;

    private static final float LAST_STAND_HEALTH_THRESHOLD = 6.0F;
    private static final float LAST_STAND_HEAL_AMOUNT = 6.0F;
    /**
     * 160 ticks is 8 seconds at the normal 20 ticks per second.
     */
    private static final int LAST_STAND_EFFECT_TICKS = 160;
    private static final long LAST_STAND_COOLDOWN_MS = 60_000;

    private static final double SHIELD_BREAKER_KNOCKBACK = 0.85;
    private static final double SHIELD_BREAKER_LIFT = 0.08;
    private static final int BATTLE_RHYTHM_SPEED_TICKS = 120;
    private static final int WAR_CRY_SLOWNESS_TICKS = 80;
    private static final double WAR_CRY_RADIUS = 8.0;

    /**
     * Each value is the epoch-millisecond time when the skill is next ready. A missing entry reads
     * as 0, which is already in the past, so a player's first trigger is never blocked. Entries
     * are overwritten each time the skill fires.
     */
    private static final Map<UUID, Long> secondWindCooldowns = new HashMap<>();
    private static final Map<UUID, Long> lastStandCooldowns = new HashMap<>();

    private WarriorSkillEffects() {
    }

    public static float modifyMeleeDamage(ServerPlayer attacker, float amount) {
        // A flat addition that does not depend on the incoming amount: 7.0 becomes 7.5.
        if (hasSkill(attacker, ARMSMAN_NODE_ID) && isSword(attacker.getMainHandItem())) {
            amount += ARMSMAN_SWORD_DAMAGE_BONUS;
        }
        return amount;
    }

    public static float modifyIncomingDamage(ServerPlayer victim, float amount) {
        // Requires an active shield block, not merely holding a shield.
        if (hasSkill(victim, IRON_GUARD_NODE_ID)
            && victim.isBlocking()
            && victim.getItemBlockingWith().is(Items.SHIELD)) {
            return amount * IRON_GUARD_BLOCKING_DAMAGE_MULTIPLIER;
        }
        return amount;
    }

    public static void applyShieldBreaker(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (hasSkill(attacker, SHIELD_BREAKER_NODE_ID)
            && isSword(attacker.getMainHandItem())
            && isDirectMeleeAttack(attacker, source)
            && target.isBlocking()
            && target.getItemBlockingWith().is(Items.SHIELD)) {
            // Horizontal direction from attacker to target. It is divided by its length below, so
            // the knockback strength does not depend on how far apart the two are.
            double dx = target.getX() - attacker.getX();
            double dz = target.getZ() - attacker.getZ();
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length < 0.0001) {
                // Attacker and target overlap: push along the attacker's facing instead.
                dx = -Math.sin(Math.toRadians(attacker.getYRot()));
                // Yaw 0 gives (0, 1), a push along +Z; this facing vector already has length 1.
                dz = Math.cos(Math.toRadians(attacker.getYRot()));
                length = Math.sqrt(dx * dx + dz * dz);
            }

            target.push(dx / length * SHIELD_BREAKER_KNOCKBACK, SHIELD_BREAKER_LIFT, dz / length * SHIELD_BREAKER_KNOCKBACK);
            // Flags the target so its changed velocity is sent to clients.
            target.hurtMarked = true;
        }
    }

    public static void applyBattleRhythm(ServerPlayer player) {
        if (hasSkill(player, BATTLE_RHYTHM_NODE_ID) && isSword(player.getMainHandItem())) {
            // Reapplying it refreshes a 6-second Speed I. The flags make it non-ambient, with
            // visible particles and an icon.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, BATTLE_RHYTHM_SPEED_TICKS, 0, false, true, true));
        }
    }

    public static void applyWarCry(ServerPlayer player) {
        if (!hasSkill(player, WAR_CRY_NODE_ID) || !isSword(player.getMainHandItem())) {
            return;
        }

        // Grows the player's box by 8 blocks on every side, so the affected area is a box, not a
        // sphere.
        AABB area = player.getBoundingBox().inflate(WAR_CRY_RADIUS);
        boolean affectedAny = false;

        // The player is excluded, and only living entities that implement Enemy are slowed.
        for (Entity entity : player.level().getEntities(
            player,
            area,
            candidate -> candidate instanceof LivingEntity && candidate instanceof Enemy
        )) {
            LivingEntity target = (LivingEntity) entity;
            // Passing the player records them as the source of the effect.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, WAR_CRY_SLOWNESS_TICKS, 0, false, true, true), player);
            affectedAny = true;
        }

        if (affectedAny) {
            // Played once per cry, and only if at least one enemy was slowed; the null player
            // means no nearby listener is left out.
            player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS,
                0.85F,
                1.25F
            );
        }
    }

    public static void applySecondWind(ServerPlayer player, float damageAmount) {
        if (damageAmount < SECOND_WIND_MIN_DAMAGE || !hasSkill(player, SECOND_WIND_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = secondWindCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        float currentSaturation = player.getFoodData().getSaturationLevel();
        // Saturation is capped at the current food level: with food 10 and saturation 8, the
        // result is min(10, 11) = 10.
        float maxSaturation = player.getFoodData().getFoodLevel();
        player.getFoodData().setSaturation(Math.min(maxSaturation, currentSaturation + SECOND_WIND_SATURATION));
        // The cooldown starts only when the effect fires, so a hit during the 20 seconds leaves
        // the stored time unchanged.
        secondWindCooldowns.put(player.getUUID(), now + SECOND_WIND_COOLDOWN_MS);
    }

    public static void applyLastStand(ServerPlayer player) {
        // Fires only at 6 health or less, which is three hearts.
        if (player.getHealth() > LAST_STAND_HEALTH_THRESHOLD || !hasSkill(player, LAST_STAND_NODE_ID)) {
            return;
        }

        long now = System.currentTimeMillis();
        long readyAt = lastStandCooldowns.getOrDefault(player.getUUID(), 0L);
        if (now < readyAt) {
            return;
        }

        player.heal(LAST_STAND_HEAL_AMOUNT);
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, LAST_STAND_EFFECT_TICKS, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, LAST_STAND_EFFECT_TICKS, 0, false, true, true));
        lastStandCooldowns.put(player.getUUID(), now + LAST_STAND_COOLDOWN_MS);
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        // Progression is read from the overworld's state, so the answer is the same in every
        // dimension.
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
            .progressionFor(player.getUUID());
        // Nodes allocated under warrior count only while warrior is the active class.
        return WARRIOR_CLASS_ID.equals(progression.activeClassId())
            && progression.allocatedSkillNodes(WARRIOR_CLASS_ID).contains(nodeId);
    }

    private static boolean isSword(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matches any registered item whose path ends in _sword, such as iron_sword, whatever its
        // namespace.
        return itemId != null && itemId.getPath().endsWith("_sword");
    }

    private static boolean isDirectMeleeAttack(ServerPlayer attacker, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A null direct entity also counts as melee; damage delivered through any other entity
        // fails the check.
        return direct == null || direct == attacker;
    }
}
