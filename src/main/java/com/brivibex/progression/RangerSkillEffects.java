/*
 * Applies the ranger class's skill effects when game hooks pass in players, targets, damage
 * sources and arrows. Every effect first calls hasSkill, which reads the player's progression from
 * the overworld's saved state. Hit effects also need a bow or crossbow in the main hand and a
 * projectile the attacker owns. The volley skill keeps state in two static collections shared by
 * all players. tryFireWardensVolley records a bonus arrow's id, liftWardensVolleyHurtCooldown
 * consumes it when the arrow hits, and forgetWardensVolleyArrow drops it otherwise.
 */
package com.brivibex.progression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RangerSkillEffects {
    private static final String RANGER_CLASS_ID = "ranger";
    private static final String TRAIL_MARK_NODE_ID = "ranger_root";
    private static final String QUICK_SHOT_NODE_ID = "ranger_left";
    private static final String PREDATOR_FOCUS_NODE_ID = "ranger_right";
    private static final String PATHFINDER_NODE_ID = "ranger_trail";
    private static final String SNARE_SHOT_NODE_ID = "ranger_snare";
    private static final String MARKED_QUARRY_NODE_ID = "ranger_quarry";
    private static final String WARDENS_VOLLEY_NODE_ID = "ranger_top";
    /**
     * Both bonuses are flat and stack: a 6.0 hit with both skills on a glowing target becomes 7.5.
     */
    private static final float TRAIL_MARK_RANGED_DAMAGE_BONUS = 0.5F;
    private static final float MARKED_QUARRY_GLOWING_DAMAGE_BONUS = 1.0F;
    private static final int QUICK_SHOT_SPEED_TICKS = 60;
    private static final int PREDATOR_FOCUS_GLOW_TICKS = 100;
    private static final int PATHFINDER_SPEED_TICKS = 60;
    private static final int SNARE_SHOT_SLOWNESS_TICKS = 80;
    private static final long WARDENS_VOLLEY_COOLDOWN_MS = 60000L;
    /**
     * Squared so it compares directly with distanceToSqr without a square root; this is 8 blocks.
     */
    private static final double SNARE_SHOT_MIN_DISTANCE_SQUARED = 64.0D;
    /**
     * Player id to wall-clock millis of their last volley; a missing entry reads as 0, so a
     * player's first volley always passes the cooldown.
     */
    private static final Map<UUID, Long> WARDENS_VOLLEY_COOLDOWNS = new HashMap<>();
    private static final Set<UUID> WARDENS_VOLLEY_BONUS_ARROWS = new HashSet<>();

    private RangerSkillEffects() {
    }

    /**
     * Returns the amount unchanged unless the hit came from the attacker's own projectile while a
     * bow or crossbow is in the main hand.
     */
    public static float modifyRangedDamage(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount) {
        if (!isBowOrCrossbow(attacker.getMainHandItem()) || !isPlayerProjectile(attacker, source)) {
            return amount;
        }

        float modifiedAmount = amount;
        if (hasSkill(attacker, TRAIL_MARK_NODE_ID)) {
            modifiedAmount += TRAIL_MARK_RANGED_DAMAGE_BONUS;
        }
        // Glowing from any source counts, including the glow Predator Focus applies.
        if (hasSkill(attacker, MARKED_QUARRY_NODE_ID) && target.hasEffect(MobEffects.GLOWING)) {
            modifiedAmount += MARKED_QUARRY_GLOWING_DAMAGE_BONUS;
        }
        return modifiedAmount;
    }

    public static void applyQuickShot(ServerPlayer attacker, DamageSource source) {
        if (!hasSkill(attacker, QUICK_SHOT_NODE_ID)
                || !isBowOrCrossbow(attacker.getMainHandItem())
                || !isPlayerProjectile(attacker, source)) {
            return;
        }

        // 60 ticks is three seconds at amplifier 0, refreshed on every qualifying hit.
        attacker.addEffect(new MobEffectInstance(MobEffects.SPEED, QUICK_SHOT_SPEED_TICKS, 0, false, true, true));
    }

    public static void applyPredatorFocus(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!hasSkill(attacker, PREDATOR_FOCUS_NODE_ID)
                || !isBowOrCrossbow(attacker.getMainHandItem())
                || !isPlayerProjectile(attacker, source)) {
            return;
        }

        // Only targets at or below half health get marked.
        if (target.getHealth() > target.getMaxHealth() * 0.5F) {
            return;
        }

        // 100 ticks is five seconds; with max health 20, a target at 10 is marked and one at 10.5
        // is not.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, PREDATOR_FOCUS_GLOW_TICKS, 0, false, true, true));
    }

    public static void applySnareShot(ServerPlayer attacker, LivingEntity target, DamageSource source) {
        if (!hasSkill(attacker, SNARE_SHOT_NODE_ID)
                || !isBowOrCrossbow(attacker.getMainHandItem())
                || !isPlayerProjectile(attacker, source)) {
            return;
        }

        // A target 7 blocks away (49) is skipped; one exactly 8 blocks away (64) is slowed.
        if (attacker.distanceToSqr(target) < SNARE_SHOT_MIN_DISTANCE_SQUARED) {
            return;
        }

        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SNARE_SHOT_SLOWNESS_TICKS, 0, false, true, true));
    }

    public static void applyPathfinder(ServerPlayer player) {
        // Checked once per second.
        if (player.tickCount % 20 != 0
                || !player.isAlive()
                || !player.onGround()
                || player.isInWater()
                || player.isPassenger()
                || player.isFallFlying()) {
            return;
        }

        // The 60-tick speed is reapplied every 20 ticks, so it never lapses while the player stays
        // on trail blocks.
        if (hasSkill(player, PATHFINDER_NODE_ID) && isNaturalTrailBlock(player)) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, PATHFINDER_SPEED_TICKS, 0, false, true, true));
        }
    }

    public static void tryFireWardensVolley(AbstractArrow originalArrow) {
        // Bonus arrows never trigger another volley. A bonus arrow's id stays in the set until it
        // hits or leaves the level.
        if (WARDENS_VOLLEY_BONUS_ARROWS.contains(originalArrow.getUUID())) {
            return;
        }

        if (!(originalArrow.getOwner() instanceof ServerPlayer player) || !hasSkill(player, WARDENS_VOLLEY_NODE_ID)) {
            return;
        }

        // Either hand qualifies here, unlike the hit effects, which look only at the main hand.
        if (!isBowOrCrossbow(player.getMainHandItem()) && !isBowOrCrossbow(player.getOffhandItem())) {
            return;
        }

        long now = System.currentTimeMillis();
        long lastVolleyAt = WARDENS_VOLLEY_COOLDOWNS.getOrDefault(player.getUUID(), 0L);
        // With a volley 30 seconds ago, 30000 < 60000 and nothing fires; after 60 seconds it fires
        // again.
        if (now - lastVolleyAt < WARDENS_VOLLEY_COOLDOWN_MS) {
            return;
        }

        // The main hand wins when both hands hold a valid weapon.
        ItemStack weapon = isBowOrCrossbow(player.getMainHandItem()) ? player.getMainHandItem() : player.getOffhandItem();
        Arrow bonusArrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW), weapon.copy());
        Vec3 velocity = originalArrow.getDeltaMovement();
        // Same position and velocity as the shot, so both arrows fly together and can hit in the
        // same tick.
        bonusArrow.setPos(originalArrow.getX(), originalArrow.getY(), originalArrow.getZ());
        bonusArrow.setDeltaMovement(velocity);
        bonusArrow.setOwner(player);
        // Bonus arrows cannot be picked up, so a volley never yields a spare arrow.
        bonusArrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        WARDENS_VOLLEY_BONUS_ARROWS.add(bonusArrow.getUUID());
        player.level().addFreshEntity(bonusArrow);
        // The cooldown is stamped only once an arrow has actually been spawned.
        WARDENS_VOLLEY_COOLDOWNS.put(player.getUUID(), now);
    }

    public static void liftWardensVolleyHurtCooldown(LivingEntity target, DamageSource source) {
        // A bonus arrow flies with its shot and hits in the same tick, within the hurt cooldown that
        // the shot started, so its hit clears that cooldown to land its own damage.
        if (source.getDirectEntity() != null && WARDENS_VOLLEY_BONUS_ARROWS.remove(source.getDirectEntity().getUUID())) {
            target.invulnerableTime = 0;
        }
    }

    public static void forgetWardensVolleyArrow(Entity entity) {
        // Removing an id that was never tracked does nothing, so this can run for any entity.
        WARDENS_VOLLEY_BONUS_ARROWS.remove(entity.getUUID());
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld()).progressionFor(player.getUUID());
        // Nodes allocated in the ranger tree count only while ranger is the active class.
        return RANGER_CLASS_ID.equals(progression.activeClassId()) && progression.allocatedSkillNodes(RANGER_CLASS_ID).contains(nodeId);
    }

    private static boolean isBowOrCrossbow(ItemStack stack) {
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW);
    }

    private static boolean isPlayerProjectile(ServerPlayer attacker, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A melee hit fails this check because its direct entity is the player, not a projectile.
        return direct instanceof Projectile projectile && projectile.getOwner() == attacker;
    }

    private static boolean isNaturalTrailBlock(ServerPlayer player) {
        // Sampling 0.2 below the feet finds the block the player stands on, not the space at foot
        // level.
        BlockPos groundPos = BlockPos.containing(player.getX(), player.getY() - 0.2D, player.getZ());
        BlockState state = player.level().getBlockState(groundPos);
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)) {
            return true;
        }

        // Only the path is compared, so a block in another namespace with a listed path also
        // counts.
        String blockPath = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return switch (blockPath) {
            case "grass_block", "dirt", "coarse_dirt", "rooted_dirt", "podzol", "mycelium", "moss_block",
                 "mud", "packed_mud", "sand", "red_sand", "gravel" -> true;
            default -> false;
        };
    }
}
