/*
 * Tracks damage to each limb of living entities on the server. When a section's health runs out,
 * an arm or leg is marked missing, and a head either kills the entity or costs it real health. The
 * result is shown through status effects, dropped items, particles and packets to clients.
 * applyDamage finds the hit section from the bounding box: a ray clip first, then the nearest
 * point to the source, then a weighted random roll. It scales the damage by bonuses and hands the
 * changed state to afterStateMutation. Player state is kept in LimbPlayerState saved data, while
 * other entities use an in-memory map. register must run once so the tick and cleanup hooks exist.
 */
package com.brivibex.limb;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexEnchantments;
import com.brivibex.BriviBexItems;
import com.brivibex.network.LimbStateS2CPacket;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LimbHealthSystem {
    /**
     * Real health taken when the head section reaches zero; a victim at or below this much health
     * loses the head and is killed outright instead.
     */
    private static final float HEAD_HEALTH_PENALTY = 6.0F;
    private static final float AXE_LIMB_DAMAGE_BONUS = 1.0F;
    private static final float CRIPPLING_LIMB_DAMAGE_PER_LEVEL = 1.0F;
    /**
     * Applied after the flat bonuses, e.g. a 4-damage critical axe hit with Crippling II gives (4
     * + 1 + 2) * 1.5 = 10.5 limb damage.
     */
    private static final float CRITICAL_LIMB_DAMAGE_MULTIPLIER = 1.5F;
    private static final float FOOD_LIMB_HEAL_AMOUNT = 1.0F;
    /**
     * On each refresh, limb healing needs a food level of at least this or any saturation above
     * zero.
     */
    private static final int FOOD_REGEN_MIN_FOOD_LEVEL = 18;
    /**
     * Longer than the 40-tick refresh interval, so cripple effects re-added on refresh do not
     * lapse between refreshes.
     */
    private static final int EFFECT_REFRESH_TICKS = 60;
    private static final int DEATH_VISUAL_CLEAR_TICKS = 40;
    private static final int TICK_REFRESH_INTERVAL = 40;
    private static final double HITBOX_RAY_PADDING = 0.08D;
    /**
     * Fractions of bounding-box height: hits at or above 0.74 go to the head, 0.40 up to 0.74 to
     * an arm, below that to a leg.
     */
    private static final double HEAD_ZONE_MIN = 0.74D;
    private static final double MID_ZONE_MIN = 0.40D;
    /**
     * Kept squared so it can be compared with distanceToSqr directly; the radius is 128 blocks.
     */
    private static final double SYNC_DISTANCE_SQ = 128.0D * 128.0D;
    private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(0xA60000, 1.35F);
    private static final DustParticleOptions BONE_DUST = new DustParticleOptions(0xE6DEC8, 1.1F);
    /**
     * Limb state for non-player entities lives only in memory and is keyed by UUID. It is removed
     * once healed, on death, when the entity is discarded, or when the server stops.
     */
    private static final Map<UUID, LimbHealthState> RUNTIME_STATES = new HashMap<>();
    /**
     * Countdowns for dead entities that lost their head, whose mask is reset to zero on clients
     * when the countdown ends.
     */
    private static final List<PendingLimbClear> PENDING_DEATH_VISUAL_CLEARS = new ArrayList<>();
    private static final EnumSet<LimbSection> NON_HEAD_SECTIONS = EnumSet.of(
        LimbSection.LEFT_ARM,
        LimbSection.RIGHT_ARM,
        LimbSection.LEFT_LEG,
        LimbSection.RIGHT_LEG
    );
    /**
     * True while applyHeadLoss deals its own penalty damage, so applyDamage returns at once if
     * reached again on this thread during that hurt call.
     */
    private static final ThreadLocal<Boolean> INTERNAL_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Counts server ticks; the full refresh runs only when this is a multiple of
     * TICK_REFRESH_INTERVAL.
     */
    private static int tickCounter;

    private LimbHealthSystem() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(LimbHealthSystem::tick);
        // Only a destroying removal drops the runtime state, so an entity unloaded without one
        // keeps its limbs under the same UUID.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity.getRemovalReason() != null && entity.getRemovalReason().shouldDestroy()) {
                RUNTIME_STATES.remove(entity.getUUID());
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            RUNTIME_STATES.clear();
            PENDING_DEATH_VISUAL_CLEARS.clear();
        });
    }

    /**
     * Entry point for a hit on any living entity. It ignores non-positive damage, nested penalty
     * damage and entities already removed or dying.
     */
    public static void applyDamage(ServerLevel world, LivingEntity victim, DamageSource source, float amount) {
        if (amount <= 0.0F || INTERNAL_DAMAGE.get() || victim.isRemoved() || victim.isDeadOrDying()) {
            return;
        }

        LimbHealthState state = stateFor(world, victim);
        LimbSection section = selectSection(victim, source);
        // Captured before the damage so afterStateMutation can tell whether the missing mask
        // changed and needs a sync.
        int previousMask = state.missingMask();

        float limbDamage = sectionDamage(world, source, amount);
        state.damage(section, limbDamage);

        // The isMissing check keeps the loss from firing again on an already-lost part, so visuals
        // and drops happen once per loss.
        if (section == LimbSection.HEAD && state.hp(section) <= 0.0F && !state.isMissing(section)) {
            applyHeadLoss(world, victim, source, state);
        } else if (NON_HEAD_SECTIONS.contains(section) && state.hp(section) <= 0.0F && !state.isMissing(section)) {
            state.markMissing(section);
            spawnLossVisuals(world, victim, section, source);
        }

        afterStateMutation(world, victim, state, previousMask);
    }

    /**
     * Adds the axe bonus and one point per Crippling level to the raw amount, then multiplies the
     * total for a critical hit.
     */
    private static float sectionDamage(ServerLevel world, DamageSource source, float amount) {
        float damage = amount
            + (isAxeAttack(source) ? AXE_LIMB_DAMAGE_BONUS : 0.0F)
            + cripplingLevel(world, source) * CRIPPLING_LIMB_DAMAGE_PER_LEVEL;
        return isCriticalAttack(source) ? damage * CRITICAL_LIMB_DAMAGE_MULTIPLIER : damage;
    }

    private static int cripplingLevel(ServerLevel world, DamageSource source) {
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        // Only direct hits count, where the direct entity is absent or is the attacker itself;
        // projectile hits get no Crippling bonus.
        if (!(attacker instanceof LivingEntity living) || (direct != null && direct != attacker)) {
            return 0;
        }

        ItemStack stack = living.getMainHandItem();
        if (stack.isEmpty()) {
            return 0;
        }

        // Gives 0 when the enchantment is not in the level's registry or not on the held item.
        return world.registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT)
            .get(BriviBexEnchantments.CRIPPLING)
            .map(enchantment -> EnchantmentHelper.getItemEnchantmentLevel(enchantment, stack))
            .orElse(0);
    }

    private static boolean isAxeAttack(DamageSource source) {
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        return attacker instanceof LivingEntity living
            && (direct == null || direct == attacker)
            && isAxe(living.getMainHandItem());
    }

    /**
     * Matches on the registry path suffix, so "iron_axe" counts while "iron_pickaxe" does not,
     * since its last four characters are "kaxe".
     */
    private static boolean isAxe(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null && itemId.getPath().endsWith("_axe");
    }

    /**
     * Checks only the attacking player's movement: falling, airborne, not in water, not riding,
     * not sprinting and not gliding.
     */
    private static boolean isCriticalAttack(DamageSource source) {
        return source.getEntity() instanceof ServerPlayer player
            && player.fallDistance > 0.0D
            && !player.onGround()
            && !player.isInWater()
            && !player.isPassenger()
            && !player.isSprinting()
            && !player.isFallFlying();
    }

    /**
     * Uses existingState, so healing a non-player with no tracked state does nothing rather than
     * creating one. Follow-up work runs only when healProportionally reports a change.
     */
    public static void applyHealing(LivingEntity entity, float amount) {
        if (amount <= 0.0F || !(entity.level() instanceof ServerLevel world)) {
            return;
        }

        LimbHealthState state = existingState(world, entity);
        if (state == null) {
            return;
        }

        int previousMask = state.missingMask();
        if (state.healProportionally(amount)) {
            afterStateMutation(world, entity, state, previousMask);
        }
    }

    public static void resetOnDeath(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel world)) {
            return;
        }

        LimbHealthState state = existingState(world, entity);
        // Read before the state is discarded below, because the head bit decides how clients are
        // told.
        int deathMask = state == null ? 0 : state.missingMask();
        clearEffects(entity);
        if (entity instanceof ServerPlayer player) {
            LimbPlayerState.get(world).reset(player.getUUID());
        } else {
            RUNTIME_STATES.remove(entity.getUUID());
        }

        // A lost head stays visible on clients for DEATH_VISUAL_CLEAR_TICKS, sent by entity id to
        // every player in the level; otherwise the mask is cleared at once.
        if ((deathMask & LimbSection.HEAD.bit()) != 0) {
            syncEntityId(world, entity.getId(), deathMask);
            PENDING_DEATH_VISUAL_CLEARS.add(new PendingLimbClear(world, entity.getId(), DEATH_VISUAL_CLEAR_TICKS));
        } else {
            syncState(world, entity, 0);
        }
    }

    public static LimbHealthState stateFor(ServerLevel world, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return LimbPlayerState.get(world).stateFor(player.getUUID());
        }

        return RUNTIME_STATES.computeIfAbsent(entity.getUUID(), ignored -> new LimbHealthState());
    }

    /**
     * Unlike stateFor, returns null for an untracked non-player; for players it still creates an
     * entry through LimbPlayerState.
     */
    private static LimbHealthState existingState(ServerLevel world, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return LimbPlayerState.get(world).stateFor(player.getUUID());
        }

        return RUNTIME_STATES.get(entity.getUUID());
    }

    private static void applyHeadLoss(ServerLevel world, LivingEntity victim, DamageSource source, LimbHealthState state) {
        // E.g. at 5 health the head is marked missing, synced and the entity killed with the
        // maximum float; at 15 health it takes 6 generic damage and keeps the head.
        boolean penaltyWillKill = victim.getHealth() <= HEAD_HEALTH_PENALTY;
        if (penaltyWillKill) {
            // Marked and synced before the killing hurt call, so the head bit is already in the
            // mask during that call.
            state.markMissing(LimbSection.HEAD);
            syncState(world, victim, state.missingMask());
            spawnLossVisuals(world, victim, LimbSection.HEAD, source);
        }

        // The penalty comes in the same tick as the hit that took the head, so that hit's hurt
        // cooldown is cleared first or it would cut the penalty to what it exceeds the hit by.
        victim.invulnerableTime = 0;
        // The finally block restores the flag even if the hurt call throws, otherwise every later
        // hit on this thread would be ignored.
        INTERNAL_DAMAGE.set(true);
        try {
            victim.hurtServer(
                world,
                penaltyWillKill ? victim.damageSources().genericKill() : victim.damageSources().generic(),
                penaltyWillKill ? Float.MAX_VALUE : HEAD_HEALTH_PENALTY
            );
        } finally {
            INTERNAL_DAMAGE.set(false);
        }

        // A survivor gets a fresh head section, so losing the head again needs the section emptied
        // once more.
        if (!penaltyWillKill && !victim.isDeadOrDying()) {
            state.resetSection(LimbSection.HEAD);
        }
    }

    /**
     * Refreshes cripple effects, and for players marks the saved data dirty. It syncs clients only
     * when the mask changed, and drops clean runtime states so healed mobs leave the map.
     */
    private static void afterStateMutation(ServerLevel world, LivingEntity entity, LimbHealthState state, int previousMask) {
        applyCrippleEffects(entity, state);

        if (entity instanceof ServerPlayer) {
            LimbPlayerState.get(world).markChanged();
        }

        if (state.missingMask() != previousMask) {
            syncState(world, entity, state.missingMask());
        }

        if (!(entity instanceof ServerPlayer) && state.isClean()) {
            RUNTIME_STATES.remove(entity.getUUID());
        }
    }

    private static LimbSection selectSection(LivingEntity victim, DamageSource source) {
        AABB box = victim.getBoundingBox();
        Vec3 hit = hitPoint(victim, source, box);
        if (hit == null) {
            return randomSection(victim);
        }

        // The height floor of 0.01 prevents division by zero for flat boxes; relY is 0 at the feet
        // and 1 at the top.
        double relY = (hit.y - box.minY) / Math.max(0.01D, box.getYsize());
        boolean left = isHitOnLeftSide(victim, hit, source);

        if (relY >= HEAD_ZONE_MIN) {
            return LimbSection.HEAD;
        }

        if (relY >= MID_ZONE_MIN) {
            return left ? LimbSection.LEFT_ARM : LimbSection.RIGHT_ARM;
        }

        return left ? LimbSection.LEFT_LEG : LimbSection.RIGHT_LEG;
    }

    /**
     * The box is inflated slightly so rays grazing an edge still register. Without a ray hit, it
     * uses the nearest box point to the source, and null leads to a random section.
     */
    private static Vec3 hitPoint(LivingEntity victim, DamageSource source, AABB box) {
        HitRay ray = hitRay(victim, source);
        if (ray != null) {
            Optional<Vec3> clipped = box.inflate(HITBOX_RAY_PADDING).clip(ray.start(), ray.end());
            if (clipped.isPresent()) {
                return clipped.get();
            }
        }

        Vec3 sourcePos = sourcePosition(source);
        return sourcePos == null ? null : closestPoint(box, sourcePos);
    }

    private static HitRay hitRay(LivingEntity victim, DamageSource source) {
        Entity direct = source.getDirectEntity();
        // A projectile's ray runs from 2 blocks behind to 4 ahead of its position along its
        // motion, or along its look when it has nearly stopped.
        if (direct instanceof Projectile projectile) {
            Vec3 direction = projectile.getDeltaMovement();
            if (direction.lengthSqr() <= 0.0001D) {
                direction = projectile.getLookAngle();
            }
            if (direction.lengthSqr() > 0.0001D) {
                direction = direction.normalize();
                Vec3 current = projectile.position();
                return new HitRay(current.subtract(direction.scale(2.0D)), current.add(direction.scale(4.0D)));
            }
        }

        Entity attacker = source.getEntity();
        if (attacker != null) {
            Vec3 start = attacker.getEyePosition();
            Vec3 direction = attacker.getLookAngle();
            if (direction.lengthSqr() > 0.0001D) {
                // Melee rays reach at least 4.5 blocks, or 1.5 past the victim's box centre when
                // the attacker is farther away.
                double reach = Math.max(4.5D, start.distanceTo(boxCenter(victim.getBoundingBox())) + 1.5D);
                return new HitRay(start, start.add(direction.normalize().scale(reach)));
            }
        }

        return null;
    }

    /**
     * Projects the hit onto (cos yaw, 0, sin yaw) and treats a positive side as left, e.g. yaw 0
     * and a hit 0.3 toward +x gives left. Near-centre hits use the attacker's position instead,
     * and exactly zero counts as right.
     */
    private static boolean isHitOnLeftSide(LivingEntity victim, Vec3 hit, DamageSource source) {
        double yawRadians = Math.toRadians(victim.getYRot());
        Vec3 right = new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians));
        double side = hit.subtract(victim.position()).dot(right);
        if (Math.abs(side) < 0.01D) {
            Entity attacker = source.getEntity();
            if (attacker != null) {
                side = attacker.position().subtract(victim.position()).dot(right);
            }
        }
        return side > 0.0D;
    }

    /**
     * Clamping each axis gives the nearest point on or inside the box; a point already inside is
     * returned unchanged.
     */
    private static Vec3 closestPoint(AABB box, Vec3 point) {
        return new Vec3(
            clamp(point.x, box.minX, box.maxX),
            clamp(point.y, box.minY, box.maxY),
            clamp(point.z, box.minZ, box.maxZ)
        );
    }

    private static Vec3 boxCenter(AABB box) {
        return new Vec3(
            (box.minX + box.maxX) * 0.5D,
            (box.minY + box.maxY) * 0.5D,
            (box.minZ + box.maxZ) * 0.5D
        );
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Vec3 sourcePosition(DamageSource source) {
        Entity direct = source.getDirectEntity();
        if (direct != null) {
            if (direct instanceof Projectile projectile) {
                Vec3 movement = projectile.getDeltaMovement();
                if (movement.lengthSqr() > 0.0001D) {
                    // Steps 1.5 blocks back along the projectile's motion to estimate where it
                    // came from.
                    return projectile.position().subtract(movement.normalize().scale(1.5D));
                }
            }
            return direct.position();
        }

        Entity attacker = source.getEntity();
        if (attacker != null) {
            return attacker.getEyePosition();
        }

        return null;
    }

    private record HitRay(Vec3 start, Vec3 end) {
    }

    private static LimbSection randomSection(LivingEntity victim) {
        // Weights are head 1/10, each arm 2/10, left leg 2/10, and right leg 3/10 because the
        // default branch takes rolls 7 to 9.
        int roll = victim.getRandom().nextInt(10);
        return switch (roll) {
            case 0 -> LimbSection.HEAD;
            case 1, 2 -> LimbSection.LEFT_ARM;
            case 3, 4 -> LimbSection.RIGHT_ARM;
            case 5, 6 -> LimbSection.LEFT_LEG;
            default -> LimbSection.RIGHT_LEG;
        };
    }

    /**
     * The amplifier is the missing count minus one, so one lost arm gives level 0 and two give
     * level 1; effects are removed when nothing of that kind is missing.
     */
    private static void applyCrippleEffects(LivingEntity entity, LimbHealthState state) {
        int missingArms = state.missingArmCount();
        int missingLegs = state.missingLegCount();

        if (missingArms > 0) {
            entity.addEffect(new MobEffectInstance(BriviBexEffects.CRIPPLED_MISSING_ARMS, EFFECT_REFRESH_TICKS, missingArms - 1, false, true, true));
        } else {
            entity.removeEffect(BriviBexEffects.CRIPPLED_MISSING_ARMS);
        }

        if (missingLegs > 0) {
            entity.addEffect(new MobEffectInstance(BriviBexEffects.CRIPPLED_MISSING_LEGS, EFFECT_REFRESH_TICKS, missingLegs - 1, false, true, true));
        } else {
            entity.removeEffect(BriviBexEffects.CRIPPLED_MISSING_LEGS);
        }
    }

    private static void clearEffects(LivingEntity entity) {
        entity.removeEffect(BriviBexEffects.CRIPPLED_MISSING_ARMS);
        entity.removeEffect(BriviBexEffects.CRIPPLED_MISSING_LEGS);
    }

    private static void spawnLossVisuals(ServerLevel world, LivingEntity victim, LimbSection section, DamageSource source) {
        // Effects appear at 85% of entity height for a head and 45% for a limb.
        Vec3 pos = victim.position().add(0.0D, victim.getBbHeight() * (section == LimbSection.HEAD ? 0.85D : 0.45D), 0.0D);
        world.sendParticles(particlesForLoss(victim), pos.x, pos.y, pos.z, 36, 0.22D, 0.16D, 0.22D, 0.02D);

        ItemStack stack = new ItemStack(itemForPart(victim, section));
        ItemEntity item = new ItemEntity(world, pos.x, pos.y, pos.z, stack);
        // The drop flies 0.35 blocks per tick away from the attacker, or along the victim's look,
        // plus 0.45 upward, and cannot be picked up for 40 ticks.
        Vec3 away = knockDirection(victim, source).scale(0.35D).add(0.0D, 0.45D, 0.0D);
        item.setDeltaMovement(away);
        item.setPickUpDelay(40);
        world.addFreshEntity(item);
    }

    private static DustParticleOptions particlesForLoss(LivingEntity victim) {
        return isSkeletonFamily(victim) ? BONE_DUST : BLOOD_DUST;
    }

    private static boolean isSkeletonFamily(LivingEntity entity) {
        return entity instanceof Skeleton || entity instanceof Stray || entity instanceof WitherSkeleton;
    }

    private static Vec3 knockDirection(LivingEntity victim, DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker == null) {
            return victim.getLookAngle();
        }

        Vec3 direction = victim.position().subtract(attacker.position());
        if (direction.lengthSqr() < 0.0001D) {
            return victim.getLookAngle();
        }
        return direction.normalize();
    }

    /**
     * Limbs drop flesh, sulfur dust or bone by entity kind, heads drop the matching vanilla head
     * or skull, and anything else drops rotten flesh.
     */
    private static Item itemForPart(LivingEntity entity, LimbSection section) {
        if (section != LimbSection.HEAD) {
            if (entity instanceof ServerPlayer || entity instanceof Villager || entity instanceof WanderingTrader) {
                return BriviBexItems.HUMAN_FLESH;
            }
            if (entity instanceof Creeper) {
                return BriviBexItems.SULFUR_DUST;
            }
            return isSkeletonFamily(entity) ? Items.BONE : Items.ROTTEN_FLESH;
        }

        if (entity instanceof ServerPlayer) {
            return Items.PLAYER_HEAD;
        }
        if (entity instanceof WitherSkeleton) {
            return Items.WITHER_SKELETON_SKULL;
        }
        if (entity instanceof Skeleton || entity instanceof Stray) {
            return Items.SKELETON_SKULL;
        }
        if (entity instanceof Zombie || entity instanceof Husk || entity instanceof Drowned) {
            return Items.ZOMBIE_HEAD;
        }
        if (entity instanceof Creeper) {
            return Items.CREEPER_HEAD;
        }
        return Items.ROTTEN_FLESH;
    }

    private static void syncState(ServerLevel world, LivingEntity entity, int missingMask) {
        LimbStateS2CPacket packet = new LimbStateS2CPacket(entity.getId(), missingMask);
        for (ServerPlayer player : world.players()) {
            // The entity itself always receives its own state even outside the radius check.
            if (player == entity || player.distanceToSqr(entity) <= SYNC_DISTANCE_SQ) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    /**
     * Needs only an id and sends to every player in the level without a distance check, so it
     * works after the entity is gone.
     */
    private static void syncEntityId(ServerLevel world, int entityId, int missingMask) {
        LimbStateS2CPacket packet = new LimbStateS2CPacket(entityId, missingMask);
        for (ServerPlayer player : world.players()) {
            ServerPlayNetworking.send(player, packet);
        }
    }

    private static void tick(MinecraftServer server) {
        tickCounter++;
        // Death clears count down every tick, while the scan below runs once per
        // TICK_REFRESH_INTERVAL ticks.
        processPendingDeathVisualClears();

        if (tickCounter % TICK_REFRESH_INTERVAL != 0) {
            return;
        }

        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : world.getAllEntities()) {
                if (!(entity instanceof LivingEntity living) || living.isDeadOrDying()) {
                    continue;
                }

                LimbHealthState state = existingState(world, living);
                if (state != null && state.hasMissingLimbs()) {
                    applyCrippleEffects(living, state);
                    // Resent on every refresh, not just on change, so players who come into range
                    // later also learn the mask.
                    syncState(world, living, state.missingMask());
                }

                if (living instanceof ServerPlayer player && state != null && state.isInjured()) {
                    applyFoodLimbHealing(world, player, state);
                }
            }
        }
    }

    private static void processPendingDeathVisualClears() {
        Iterator<PendingLimbClear> iterator = PENDING_DEATH_VISUAL_CLEARS.iterator();
        while (iterator.hasNext()) {
            PendingLimbClear clear = iterator.next();
            if (clear.tick()) {
                syncEntityId(clear.world, clear.entityId, 0);
                // Removal goes through the iterator so the list can shrink during the loop.
                iterator.remove();
            }
        }
    }

    private static void applyFoodLimbHealing(ServerLevel world, ServerPlayer player, LimbHealthState state) {
        // Skips only when food is below 18 and saturation is gone, e.g. food 10 with saturation 2
        // still heals.
        if (player.getFoodData().getFoodLevel() < FOOD_REGEN_MIN_FOOD_LEVEL && player.getFoodData().getSaturationLevel() <= 0.0F) {
            return;
        }

        int previousMask = state.missingMask();
        if (state.healProportionally(FOOD_LIMB_HEAL_AMOUNT)) {
            // Exhaustion is charged only when the heal changed something.
            player.getFoodData().addExhaustion(1.0F);
            afterStateMutation(world, player, state, previousMask);
        }
    }

    private static final class PendingLimbClear {
        private final ServerLevel world;
        private final int entityId;
        private int ticksRemaining;

        private PendingLimbClear(ServerLevel world, int entityId, int ticksRemaining) {
            this.world = world;
            this.entityId = entityId;
            this.ticksRemaining = ticksRemaining;
        }

        /**
         * Decrements before testing, so a count of 40 reports done on its 40th call.
         */
        private boolean tick() {
            ticksRemaining--;
            return ticksRemaining <= 0;
        }
    }
}
