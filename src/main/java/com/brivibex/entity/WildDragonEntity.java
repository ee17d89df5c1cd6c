/*
 * Implements a flying hostile dragon mob whose behaviour, stats, particles and hazards all come
 * from the DragonVariant passed to its constructor. On the server, tick() counts down cooldowns
 * and then runs Stormwing ambient lightning, then advances in-flight bolts, then calls
 * tickAerialCombat. That method picks one behaviour per tick in priority order: a lure flight,
 * then an attack state machine (fire bolt, fire line or land-and-swipe), then pursuit of loved
 * food, then idle wandering. Flight is steered by blending velocity in steerToward rather than by
 * pathfinding. Static spawn rules filter natural spawns by claimed chunk, height, biome and a
 * rarity roll.
 */
package com.brivibex.entity;

import com.brivibex.BriviBexEffects;
import com.brivibex.BriviBexEntities;
import com.brivibex.BriviBexItems;
import com.brivibex.block.AfterShockBlock;
import com.brivibex.block.FrostPatchBlock;
import com.brivibex.block.WildfireBlock;
import com.brivibex.effect.FrostbiteMobEffect;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.HouseState;
import com.brivibex.waypoint.WaypointCatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Attack state lives in plain server-side fields. Only the grounded pose and swipe counter are
 * synched to clients. attackTicks, fireLineStart/End, landAttackTarget, landAttackHit and
 * groundedAttackTicks only mean something while attackMode is not NONE, and clearAttack resets
 * them together.
 */
public class WildDragonEntity extends Monster {
    /**
     * Registry key used to create lightning bolts through BuiltInRegistries.ENTITY_TYPE rather
     * than a direct entity type reference.
     */
    private static final Identifier LIGHTNING_BOLT_ID = Identifier.fromNamespaceAndPath("minecraft", "lightning_bolt");
    /**
     * Horizontal distance from the target kept by orbitPosition, used both while closing in and
     * while holding during a fire bolt attack.
     */
    private static final double ORBIT_RADIUS = 14.0;
    /**
     * beginAttack may only choose FIRE_BOLT when the target is within this many blocks.
     */
    private static final double BREATH_RANGE = 22.0;
    private static final double BREATH_WIDTH = 3.4;
    /**
     * Half-size of the cube-shaped damage box around a bolt's end point, so corners reach about
     * 4.5 blocks diagonally rather than a round 2.6.
     */
    private static final double FIRE_BOLT_IMPACT_RADIUS = 2.6;
    /**
     * The fire line is centred on the target, so it runs 14 blocks before and 14 blocks past it.
     */
    private static final double FIRE_LINE_LENGTH = 28.0;
    /**
     * Horizontal half-width of the damage box at each burn point. It also sets the particle spread
     * (35 percent of it).
     */
    private static final double FIRE_LINE_WIDTH = 3.0;
    /**
     * Horizontal half-size of the landing impact box; the vertical half-size is fixed at 2.5 in
     * applyLandingImpact.
     */
    private static final double LAND_ATTACK_RADIUS = 5.0;
    private static final double LAND_ATTACK_MAX_RANGE = 50.0;
    /**
     * SWIPE_RANGE is how far forward a swipe reaches and SWIPE_WIDTH how far to either side of the
     * facing line, both measured from the dragon's feet.
     */
    private static final double SWIPE_RANGE = 6.5;
    private static final double SWIPE_WIDTH = 4.4;
    /**
     * Half-size of the cube searched for dropped loved food, so the search reaches further along
     * diagonals than straight out.
     */
    private static final double FOOD_SEARCH_RANGE = 72.0;
    private static final double FOOD_EAT_RANGE = 3.2;
    /**
     * Maximum ticks spent chasing one and the same item entity before giving up for 80 ticks.
     */
    private static final int FOOD_PURSUIT_TIMEOUT_TICKS = 160;
    /**
     * Hard caps on attackTicks per attack mode. The normal ends come earlier: at tick 42 for
     * bolts, tick 66 for the fire line, and after LAND_GROUND_TICKS grounded ticks for the land
     * jump.
     */
    private static final int FIRE_BOLT_TIMEOUT_TICKS = 52;
    private static final int FIRE_LINE_TIMEOUT_TICKS = 78;
    private static final int LAND_JUMP_TIMEOUT_TICKS = 110;
    /**
     * Idle wander targets are placed this many blocks above the ground found under them, chosen
     * uniformly between the two bounds.
     */
    private static final double IDLE_FLIGHT_MIN_HEIGHT_ABOVE_GROUND = 72.0;
    private static final double IDLE_FLIGHT_MAX_HEIGHT_ABOVE_GROUND = 120.0;
    /**
     * Grounded ticks after the landing before the dragon takes off again; swipes happen at
     * grounded ticks 10, 26 and 42 inside this window.
     */
    private static final int LAND_GROUND_TICKS = 64;
    /**
     * Bleeding lasts 180 ticks, which is nine seconds at 20 ticks per second.
     */
    private static final int BLEEDING_TICKS = 180;
    /**
     * Consecutive peaceful ticks before the dragon discards itself.
     */
    private static final int PEACEFUL_DESPAWN_TICKS = 20;
    /**
     * Each rarity value N gives a 1-in-N chance in checkSpawnRules, and naturalSpawnRarity takes
     * the smallest value that applies, so a lower number means more spawns.
     */
    private static final int MIN_NATURAL_SPAWN_Y = 62;
    private static final int NATURAL_SPAWN_RARITY = 48;
    private static final int NIGHT_SPAWN_RARITY = 32;
    private static final int PREFERRED_BIOME_SPAWN_RARITY = 24;
    private static final int HIGH_ALTITUDE_SPAWN_RARITY = 24;
    private static final int HIGH_ALTITUDE_Y = 128;
    private static final int STORMWING_THUNDER_SPAWN_RARITY = 12;
    private static final int DRAGONSTONE_SPAWN_RARITY = 8;
    private static final int VALYRIA_SPAWN_RARITY = 2;
    /**
     * Stormwing ambient strikes are spaced 140 to 319 ticks apart (140 plus nextInt(180)).
     */
    private static final int STORMWING_LIGHTNING_MIN_COOLDOWN_TICKS = 140;
    private static final int STORMWING_LIGHTNING_RANDOM_COOLDOWN_TICKS = 180;
    /**
     * Strike points are 8 to 22 blocks away horizontally (8 plus up to 14).
     */
    private static final double STORMWING_LIGHTNING_MIN_RANGE = 8.0;
    private static final double STORMWING_LIGHTNING_RANDOM_RANGE = 14.0;
    /**
     * Settings for the Verdant Wyrm poison cloud built in spawnVenomCloud. The colour is a packed
     * RGB int passed to PotionContents.
     */
    private static final double VERDANT_CLOUD_RADIUS = 3.25;
    private static final int VERDANT_CLOUD_LIFETIME_TICKS = 100;
    private static final int VERDANT_CLOUD_EFFECT_TICKS = 120;
    private static final int VERDANT_CLOUD_COLOR = 0x4FAE3F;

    /**
     * True while the dragon stands on the ground during a LAND_JUMP. tick() reads it before
     * super.tick() to switch gravity on, and clearAttack resets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_GROUNDED = SynchedEntityData.defineId(
            WildDragonEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    /**
     * Set to 12 on each swipe and decremented once per tick in tick(), so clients can play a short
     * swipe animation.
     */
    private static final EntityDataAccessor<Integer> DATA_SWIPE_TICKS = SynchedEntityData.defineId(
            WildDragonEntity.class,
            EntityDataSerializers.INT
    );

    private final DragonVariant variant;
    /**
     * Gates both the FIRE_BOLT choice in beginAttack and each bolt launch; decremented in tick().
     */
    private int breathCooldown;
    /**
     * Counts consecutive peaceful ticks; reset to 0 on any non-peaceful tick.
     */
    private int peacefulTicks;
    /**
     * Ticks since beginAttack. tickAttack increments it before dispatch, so the first attack tick
     * sees 1.
     */
    private int attackTicks;
    /**
     * Set by finishAttack; beginAttack is not reached while it is above zero.
     */
    private int attackCooldown;
    /**
     * Blocks food seeking; set to 80 only when a pursuit times out.
     */
    private int foodCooldown;
    /**
     * Starts at 0, so a new Stormwing strikes on its first non-peaceful server tick.
     */
    private int stormwingLightningCooldown;
    private boolean swooping;
    private AttackMode attackMode = AttackMode.NONE;
    /**
     * Current idle wander point; flyTowardLure clears it so a fresh one is picked afterwards.
     */
    private Vec3 travelDestination;
    /**
     * Non-null while a lure overrides all other behaviour; cleared by tickLureApproach on arrival
     * or timeout.
     */
    private Vec3 lureDestination;
    private int lureApproachTicks;
    private Vec3 fireLineStart;
    private Vec3 fireLineEnd;
    private Vec3 landAttackTarget;
    private int foodPursuitTicks;
    /**
     * Id of the item entity being chased, or -1 for none, so seekAndEatLovedFood can tell whether
     * the nearest item changed.
     */
    private int foodPursuitEntityId = -1;
    private int groundedAttackTicks;
    /**
     * Ensures applyLandingImpact runs at most once per land jump even though reachedImpactPoint
     * can stay true.
     */
    private boolean landAttackHit;
    /**
     * Bolts are plain objects, not entities. tickActiveBolts moves them and removes each on
     * impact.
     */
    private final List<DragonBolt> activeBolts = new ArrayList<>();

    /**
     * Starts with gravity off because the dragon flies until a land jump grounds it. The 160
     * xpReward applies to every variant.
     */
    public WildDragonEntity(EntityType<? extends WildDragonEntity> entityType, Level level, DragonVariant variant) {
        super(entityType, level);
        this.variant = variant;
        // registerGoals runs in the superclass constructor, before the variant is set, so the
        // prey goal is added here.
        this.registerPreyGoal();
        this.xpReward = 160;
        this.setNoGravity(true);
    }

    /**
     * Both synched values start in the flying, no-swipe state.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_GROUNDED, false);
        entityData.define(DATA_SWIPE_TICKS, 0);
    }

    public DragonVariant variant() {
        return variant;
    }

    /**
     * variant is final and null only until the constructor assigns it, so a call made during the
     * superclass constructor reports not fire immune.
     */
    @Override
    public boolean fireImmune() {
        return variant != null && variant.isFireImmune();
    }

    public boolean isGroundedAttackPose() {
        return this.entityData.get(DATA_GROUNDED);
    }

    public int swipeAnimationTicks() {
        return this.entityData.get(DATA_SWIPE_TICKS);
    }

    /**
     * Attack damage is 55 percent of breath damage with a floor of 7: breath damage 20 gives 11,
     * while 10 gives 5.5 and is raised to 7. Armor is 12 for Black Dread, 9 for Frostscale and 6
     * for the rest.
     */
    public static AttributeSupplier.Builder createAttributes(DragonVariant variant) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, variant.maxHealth())
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FLYING_SPEED, variant.flightSpeed())
                .add(Attributes.ATTACK_DAMAGE, Math.max(7.0, variant.breathDamage() * 0.55))
                .add(Attributes.ARMOR, variant == DragonVariant.BLACK_DREAD ? 12.0 : variant == DragonVariant.FROSTSCALE ? 9.0 : 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.80)
                .add(Attributes.FOLLOW_RANGE, 92.0);
    }

    /**
     * Peaceful rejects every reason. The claimed-chunk, height, biome and rarity filters apply
     * only to NATURAL spawns, so spawn eggs and commands go straight to the standard monster check
     * at the end.
     */
    public static boolean checkSpawnRules(EntityType<? extends WildDragonEntity> type, ServerLevelAccessor level, EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (spawnReason == EntitySpawnReason.NATURAL && isClaimedChunk(level, pos)) {
            return false;
        }
        if (spawnReason == EntitySpawnReason.NATURAL) {
            // Inside the Valyria zone or near Dragonstone the biome filter is skipped, but the
            // minimum height still applies.
            boolean inValyria = WaypointCatalog.isInValyriaEncounterZone(pos);
            boolean nearDragonstone = WaypointCatalog.isNearDragonstone(pos);
            if (pos.getY() < MIN_NATURAL_SPAWN_Y) {
                return false;
            }
            if (!inValyria && !nearDragonstone && !isNaturalBiomeAllowed(type, level, pos)) {
                return false;
            }
            int rarity = naturalSpawnRarity(type, level, pos, inValyria, nearDragonstone);
            // nextInt(rarity) is 0 with probability 1/rarity: a rarity of 24 passes about 4.2
            // percent of attempts and Valyria's 2 passes half.
            if (random.nextInt(rarity) != 0) {
                return false;
            }
        }
        return Monster.checkMonsterSpawnRules(type, level, spawnReason, pos, random);
    }

    /**
     * Valyria and Dragonstone return fixed values. Otherwise the lowest matching value wins: at
     * night in an allowed biome at y 130 the result is min(48, 32, 24, 24) = 24, and a Stormwing
     * during a thunderstorm drops to 12.
     */
    private static int naturalSpawnRarity(EntityType<? extends WildDragonEntity> type, ServerLevelAccessor level, BlockPos pos, boolean inValyria, boolean nearDragonstone) {
        if (inValyria) {
            return VALYRIA_SPAWN_RARITY;
        }
        if (nearDragonstone) {
            return DRAGONSTONE_SPAWN_RARITY;
        }

        int rarity = NATURAL_SPAWN_RARITY;
        ServerLevel serverLevel = level.getLevel();
        // floorMod keeps the clock in 0..23999 even for negative values; ticks 13000 to 23000
        // inclusive count as night.
        long timeOfDay = Math.floorMod(serverLevel.getOverworldClockTime(), 24_000L);
        if (timeOfDay >= 13_000L && timeOfDay <= 23_000L) {
            rarity = Math.min(rarity, NIGHT_SPAWN_RARITY);
        }
        if (isNaturalBiomeAllowed(type, level, pos)) {
            rarity = Math.min(rarity, PREFERRED_BIOME_SPAWN_RARITY);
        }
        if (pos.getY() >= HIGH_ALTITUDE_Y) {
            rarity = Math.min(rarity, HIGH_ALTITUDE_SPAWN_RARITY);
        }
        if (type == BriviBexEntities.STORMWING && serverLevel.isThundering()) {
            rarity = Math.min(rarity, STORMWING_THUNDER_SPAWN_RARITY);
        }
        return rarity;
    }

    /**
     * Black Dread, Ashfang, Verdant Wyrm and Frostscale each have a biome list. Stormwing accepts
     * any Overworld position, and any other entity type is rejected.
     */
    private static boolean isNaturalBiomeAllowed(EntityType<? extends WildDragonEntity> type, ServerLevelAccessor level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (type == BriviBexEntities.BLACK_DREAD) {
            return biome.is(BiomeTags.IS_MOUNTAIN)
                    || biome.is(BiomeTags.IS_BADLANDS)
                    || biome.is(Biomes.PLAINS)
                    || biome.is(Biomes.SUNFLOWER_PLAINS);
        }
        if (type == BriviBexEntities.STORMWING) {
            return level.getLevel().dimension() == Level.OVERWORLD;
        }
        if (type == BriviBexEntities.ASHFANG) {
            return biome.is(BiomeTags.IS_BADLANDS)
                    || biome.is(Biomes.STONY_PEAKS)
                    || biome.is(Biomes.WINDSWEPT_HILLS)
                    || biome.is(Biomes.WINDSWEPT_GRAVELLY_HILLS)
                    || biome.is(Biomes.WINDSWEPT_SAVANNA);
        }
        if (type == BriviBexEntities.VERDANT_WYRM) {
            return biome.is(BiomeTags.IS_FOREST)
                    || biome.is(BiomeTags.IS_JUNGLE);
        }
        if (type == BriviBexEntities.FROSTSCALE) {
            return biome.is(Biomes.SNOWY_PLAINS)
                    || biome.is(Biomes.ICE_SPIKES)
                    || biome.is(Biomes.GROVE)
                    || biome.is(Biomes.SNOWY_SLOPES)
                    || biome.is(Biomes.FROZEN_PEAKS)
                    || biome.is(Biomes.JAGGED_PEAKS)
                    || biome.is(Biomes.SNOWY_TAIGA);
        }
        return false;
    }

    /**
     * Only Overworld chunks can be claimed here. The block position is reduced to its chunk and
     * checked against the saved house state for any owning house.
     */
    private static boolean isClaimedChunk(ServerLevelAccessor level, BlockPos pos) {
        ServerLevel serverLevel = level.getLevel();
        if (serverLevel.dimension() != Level.OVERWORLD) {
            return false;
        }
        ChunkPos chunkPos = ChunkPos.containing(pos);
        return HouseState.get(serverLevel)
                .findHouseOwning(new ClaimedChunk(chunkPos.x(), chunkPos.z()))
                .isPresent();
    }

    /**
     * Lower numbers run first. Retaliation comes first, then players, villagers and iron golems;
     * variant prey is added later at priority 5.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // setAlertOthers makes nearby WildDragonEntity instances also target whoever hurt this
        // one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(WildDragonEntity.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /**
     * Black Dread hunts pigs by class. The others use a LivingEntity goal with a selector (random
     * interval 10, must see, need not reach) that matches one kind of prey.
     */
    private void registerPreyGoal() {
        if (variant == DragonVariant.BLACK_DREAD) {
            this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Pig.class, true));
        } else if (variant == DragonVariant.STORMWING) {
            this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (living, level) -> isSheep(living)));
        } else if (variant == DragonVariant.ASHFANG) {
            this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (living, level) -> isGoat(living)));
        } else if (variant == DragonVariant.VERDANT_WYRM) {
            this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (living, level) -> isRabbit(living)));
        } else if (variant == DragonVariant.FROSTSCALE) {
            this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (living, level) -> isPolarBear(living)));
        }
    }

    /**
     * Runs on both sides until the client return. The server then either plays death effects,
     * handles peaceful despawn, or decrements cooldowns and runs the three behaviour steps.
     */
    @Override
    public void tick() {
        boolean grounded = isGroundedAttackPose();
        // Gravity must be set before super.tick() moves the entity, so grounding takes effect on
        // this tick's movement.
        setNoGravity(!grounded);
        super.tick();
        if (swipeAnimationTicks() > 0) {
            this.entityData.set(DATA_SWIPE_TICKS, swipeAnimationTicks() - 1);
        }
        if (this.level().isClientSide()) {
            return;
        }
        // While the death animation runs, only variant death effects play and all AI is skipped.
        if (this.deathTime > 0 && this.level() instanceof ServerLevel serverLevel) {
            tickVariantDeathEffects(serverLevel);
            return;
        }
        if (this.level().getDifficulty() == Difficulty.PEACEFUL) {
            // The pre-increment discards the dragon on the 20th consecutive peaceful tick; the
            // return skips cooldowns and AI during that second.
            if (++peacefulTicks >= PEACEFUL_DESPAWN_TICKS) {
                this.discard();
            }
            return;
        }
        peacefulTicks = 0;

        if (breathCooldown > 0) {
            breathCooldown--;
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (foodCooldown > 0) {
            foodCooldown--;
        }
        // Bolts advance before combat, so a bolt launched in tickAerialCombat first moves on the
        // following tick.
        if (this.level() instanceof ServerLevel serverLevel) {
            tickStormwingAmbientLightning(serverLevel);
            tickActiveBolts(serverLevel);
            tickAerialCombat(serverLevel);
        }
    }

    /**
     * Only Stormwing strikes. The cooldown is checked before striking, and a fresh random delay is
     * set right after each strike.
     */
    private void tickStormwingAmbientLightning(ServerLevel serverLevel) {
        if (variant != DragonVariant.STORMWING) {
            return;
        }
        if (stormwingLightningCooldown > 0) {
            stormwingLightningCooldown--;
            return;
        }

        spawnStormwingAmbientLightning(serverLevel);
        stormwingLightningCooldown = STORMWING_LIGHTNING_MIN_COOLDOWN_TICKS
                + random.nextInt(STORMWING_LIGHTNING_RANDOM_COOLDOWN_TICKS);
    }

    /**
     * The strike point is a random horizontal offset at the dragon's own height, then dropped to
     * the ground below. The instanceof check skips the spawn if the registry does not produce a
     * LightningBolt.
     */
    private void spawnStormwingAmbientLightning(ServerLevel serverLevel) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = STORMWING_LIGHTNING_MIN_RANGE + random.nextDouble() * STORMWING_LIGHTNING_RANDOM_RANGE;
        Vec3 strikePoint = this.position().add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
        Vec3 ground = groundPointBelow(serverLevel, strikePoint);
        Entity entity = BuiltInRegistries.ENTITY_TYPE
                .getValue(LIGHTNING_BOLT_ID)
                .create(serverLevel, EntitySpawnReason.TRIGGERED);
        if (entity instanceof LightningBolt lightning) {
            lightning.setPos(ground.x, ground.y, ground.z);
            serverLevel.addFreshEntity(lightning);
        }
    }

    /**
     * Called every tick while deathTime is above zero; each variant has its own particles and
     * sounds.
     */
    private void tickVariantDeathEffects(ServerLevel serverLevel) {
        if (variant == DragonVariant.STORMWING) {
            tickStormwingDeathEffects(serverLevel);
        } else if (variant == DragonVariant.BLACK_DREAD) {
            tickBlackDreadDeathEffects(serverLevel);
        } else if (variant == DragonVariant.ASHFANG) {
            tickAshfangDeathEffects(serverLevel);
        } else if (variant == DragonVariant.VERDANT_WYRM) {
            tickVerdantDeathEffects(serverLevel);
        } else if (variant == DragonVariant.FROSTSCALE) {
            tickFrostscaleDeathEffects(serverLevel);
        }
    }

    /**
     * The particle spread grows with deathTime (1.32 at tick 1, 3.48 at tick 19), and thunder
     * plays only on ticks 1, 10 and 18.
     */
    private void tickStormwingDeathEffects(ServerLevel serverLevel) {
        double radius = 1.2 + deathTime * 0.12;
        serverLevel.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                this.getX(),
                this.getY() + 1.8,
                this.getZ(),
                18,
                radius,
                0.55,
                radius,
                0.12
        );
        serverLevel.sendParticles(
                ParticleTypes.END_ROD,
                this.getX(),
                this.getY() + 2.0,
                this.getZ(),
                4,
                0.18,
                0.18,
                0.18,
                0.04
        );
        if (deathTime == 1 || deathTime == 10 || deathTime == 18) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 1.15F, 1.35F + random.nextFloat() * 0.20F);
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 0.9F, 1.25F);
        }
    }

    /**
     * Lava and smoke spreads are fractions of the same growing radius; explosion sounds play on
     * ticks 1 and 12 only.
     */
    private void tickBlackDreadDeathEffects(ServerLevel serverLevel) {
        double radius = 0.9 + deathTime * 0.11;
        serverLevel.sendParticles(
                ParticleTypes.FLAME,
                this.getX(),
                this.getY() + 1.3,
                this.getZ(),
                14,
                radius,
                0.45,
                radius,
                0.08
        );
        serverLevel.sendParticles(
                ParticleTypes.LAVA,
                this.getX(),
                this.getY() + 1.1,
                this.getZ(),
                4,
                radius * 0.55,
                0.25,
                radius * 0.55,
                0.02
        );
        serverLevel.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                this.getX(),
                this.getY() + 1.6,
                this.getZ(),
                8,
                radius,
                0.35,
                radius,
                0.03
        );
        if (deathTime == 1 || deathTime == 12) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 0.55F + random.nextFloat() * 0.12F);
        }
    }

    /**
     * Ash spreads widest while the flame core stays at 35 percent of the radius. Extinguish sounds
     * play on ticks 1, 9 and 17, and a single explosion emitter fires at tick 19.
     */
    private void tickAshfangDeathEffects(ServerLevel serverLevel) {
        double radius = 0.85 + deathTime * 0.13;
        serverLevel.sendParticles(
                ParticleTypes.ASH,
                this.getX(),
                this.getY() + 1.5,
                this.getZ(),
                24,
                radius,
                0.65,
                radius,
                0.055
        );
        serverLevel.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                this.getX(),
                this.getY() + 1.2,
                this.getZ(),
                9,
                radius * 0.70,
                0.40,
                radius * 0.70,
                0.025
        );
        serverLevel.sendParticles(
                ParticleTypes.FLAME,
                this.getX(),
                this.getY() + 0.9,
                this.getZ(),
                4,
                radius * 0.35,
                0.25,
                radius * 0.35,
                0.025
        );
        if (deathTime == 1 || deathTime == 9 || deathTime == 17) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.0F, 0.55F + random.nextFloat() * 0.12F);
        }
        if (deathTime == 19) {
            serverLevel.sendParticles(
                    ParticleTypes.EXPLOSION_EMITTER,
                    this.getX(),
                    this.getY() + 1.0,
                    this.getZ(),
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.65F, 0.70F);
        }
    }

    /**
     * Spore particles spread with the radius, and the grass sound plays on ticks 1, 11 and 19.
     */
    private void tickVerdantDeathEffects(ServerLevel serverLevel) {
        double radius = 0.8 + deathTime * 0.14;
        serverLevel.sendParticles(
                ParticleTypes.SPORE_BLOSSOM_AIR,
                this.getX(),
                this.getY() + 1.5,
                this.getZ(),
                18,
                radius,
                0.60,
                radius,
                0.035
        );
        serverLevel.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                this.getX(),
                this.getY() + 1.2,
                this.getZ(),
                5,
                radius * 0.55,
                0.35,
                radius * 0.55,
                0.02
        );
        if (deathTime == 1 || deathTime == 11 || deathTime == 19) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GRASS_BREAK, SoundSource.HOSTILE, 1.0F, 0.55F + random.nextFloat() * 0.15F);
        }
    }

    /**
     * Snowflakes spread widest. Glass sounds play on ticks 1, 9 and 17, and tick 19 adds an
     * explosion emitter with a powder snow sound.
     */
    private void tickFrostscaleDeathEffects(ServerLevel serverLevel) {
        double radius = 0.9 + deathTime * 0.15;
        serverLevel.sendParticles(
                ParticleTypes.SNOWFLAKE,
                this.getX(),
                this.getY() + 1.6,
                this.getZ(),
                24,
                radius,
                0.70,
                radius,
                0.08
        );
        serverLevel.sendParticles(
                ParticleTypes.CLOUD,
                this.getX(),
                this.getY() + 1.3,
                this.getZ(),
                8,
                radius * 0.65,
                0.40,
                radius * 0.65,
                0.025
        );
        if (deathTime == 1 || deathTime == 9 || deathTime == 17) {
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.0F, 0.70F + random.nextFloat() * 0.15F);
        }
        if (deathTime == 19) {
            serverLevel.sendParticles(
                    ParticleTypes.EXPLOSION_EMITTER,
                    this.getX(),
                    this.getY() + 1.1,
                    this.getZ(),
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0
            );
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.POWDER_SNOW_BREAK, SoundSource.HOSTILE, 1.2F, 0.55F);
        }
    }

    /**
     * Each tick runs exactly one branch: lure flight, then an active or new attack on a live
     * target, then positioning around the target, then food, then wandering.
     */
    private void tickAerialCombat(ServerLevel serverLevel) {
        if (tickLureApproach()) {
            return;
        }
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            clearFoodPursuit();
            if (attackMode != AttackMode.NONE) {
                tickAttack(serverLevel, target);
                return;
            }

            double distance = this.distanceTo(target);
            // A new attack starts only after the cooldown, within 42 blocks and with line of
            // sight; otherwise the dragon repositions and tries again next tick.
            if (attackCooldown <= 0 && distance <= 42.0 && this.hasLineOfSight(target)) {
                beginAttack(target);
                return;
            }

            // Between 24 and 42 blocks the dragon heads for 12 blocks above the target. Closer
            // than 24 it circles instead, and beyond 42 it closes to a point 16 blocks short of
            // the target.
            Vec3 desired = target.position().add(0.0, 12.0, 0.0);
            if (distance < 24.0) {
                desired = orbitPosition(target);
            } else if (distance > 42.0) {
                desired = approachPosition(target);
            }

            steerToward(desired, variant.flightSpeed() * 0.95);
            this.lookAt(target, 30.0F, 30.0F);
            return;
        }

        // With no live target the attack state is dropped without setting attackCooldown, so the
        // next target can be attacked as soon as it is in range.
        clearAttack();
        if (foodCooldown <= 0 && seekAndEatLovedFood(serverLevel)) {
            return;
        }
        clearFoodPursuit();
        wanderAerially();
    }

    /**
     * Aims 12 blocks above the centre of the given block and overrides other behaviour for up to
     * 900 ticks (45 seconds). Any running attack is cancelled.
     */
    public void flyTowardLure(BlockPos pyrePos) {
        lureDestination = Vec3.atCenterOf(pyrePos).add(0.0, 12.0, 0.0);
        lureApproachTicks = 20 * 45;
        travelDestination = null;
        clearAttack();
    }

    /**
     * The post-decrement allows exactly 900 steering ticks from a fresh lure. The approach also
     * ends early once within 30 blocks. Returning true makes tickAerialCombat skip everything else
     * that tick.
     */
    private boolean tickLureApproach() {
        if (lureDestination == null) {
            return false;
        }
        if (lureApproachTicks-- <= 0 || this.position().distanceTo(lureDestination) <= 30.0) {
            lureDestination = null;
            lureApproachTicks = 0;
            return false;
        }

        clearFoodPursuit();
        steerToward(lureDestination, variant.flightSpeed() * 1.1);
        return true;
    }

    /**
     * roll 0 picks FIRE_BOLT only if the breath is ready and the target is within 22 blocks. roll
     * 1 always picks FIRE_LINE. roll 2, or a roll 0 that fails the bolt check, picks LAND_JUMP
     * within 50 blocks, else a fire line.
     */
    private void beginAttack(LivingEntity target) {
        attackTicks = 0;
        landAttackHit = false;
        this.entityData.set(DATA_GROUNDED, false);
        this.entityData.set(DATA_SWIPE_TICKS, 0);
        int roll = random.nextInt(3);
        boolean canBolt = breathCooldown <= 0 && this.distanceTo(target) <= BREATH_RANGE;

        if (roll == 0 && canBolt) {
            attackMode = AttackMode.FIRE_BOLT;
        } else if (roll == 1) {
            attackMode = AttackMode.FIRE_LINE;
            Vec3 direction = horizontalDirectionTo(target.position()).normalize();
            // When the dragon is straight above the target the horizontal direction has no length,
            // so the dragon's yaw supplies the line direction.
            if (direction.lengthSqr() < 0.001) {
                direction = Vec3.directionFromRotation(0.0F, this.getYRot()).normalize();
            }
            // The line passes over the target along the dragon-to-target heading, descending from
            // 10 to 8 blocks above the target's position at the moment the attack began.
            fireLineStart = target.position().subtract(direction.scale(FIRE_LINE_LENGTH / 2.0)).add(0.0, 10.0, 0.0);
            fireLineEnd = target.position().add(direction.scale(FIRE_LINE_LENGTH / 2.0)).add(0.0, 8.0, 0.0);
        } else if (this.distanceTo(target) <= LAND_ATTACK_MAX_RANGE) {
            attackMode = AttackMode.LAND_JUMP;
            landAttackTarget = target.position();
        } else {
            attackMode = AttackMode.FIRE_LINE;
            Vec3 direction = horizontalDirectionTo(target.position()).normalize();
            if (direction.lengthSqr() < 0.001) {
                direction = Vec3.directionFromRotation(0.0F, this.getYRot()).normalize();
            }
            fireLineStart = target.position().subtract(direction.scale(FIRE_LINE_LENGTH / 2.0)).add(0.0, 10.0, 0.0);
            fireLineEnd = target.position().add(direction.scale(FIRE_LINE_LENGTH / 2.0)).add(0.0, 8.0, 0.0);
        }
    }

    /**
     * NONE does nothing here; tickAerialCombat only calls this when a mode is set.
     */
    private void tickAttack(ServerLevel serverLevel, LivingEntity target) {
        attackTicks++;
        switch (attackMode) {
            case FIRE_BOLT -> tickFireBoltAttack(serverLevel, target);
            case FIRE_LINE -> tickFireLineAttack(serverLevel, target);
            case LAND_JUMP -> tickLandJumpAttack(serverLevel, target);
            default -> {
            }
        }
    }

    /**
     * Circles at 65 percent speed and tries to fire on ticks 10, 22 and 34 when the target is
     * visible. Ashfang replaces its tick-22 shot with a meteoroid. The attack always ends at tick
     * 42 unless the target dies first.
     */
    private void tickFireBoltAttack(ServerLevel serverLevel, LivingEntity target) {
        if (attackTicks > FIRE_BOLT_TIMEOUT_TICKS || !target.isAlive()) {
            finishAttack(30);
            return;
        }

        Vec3 hold = orbitPosition(target);
        steerToward(hold, variant.flightSpeed() * 0.65);
        this.lookAt(target, 45.0F, 35.0F);
        boolean attackMoment = attackTicks == 10 || attackTicks == 22 || attackTicks == 34;
        if (attackMoment && this.hasLineOfSight(target)) {
            if (variant == DragonVariant.ASHFANG && attackTicks == 22) {
                MeteoroidEntity.spawnAbove(serverLevel, target.blockPosition());
            } else if (breathCooldown <= 0) {
                launchFireBolt(serverLevel, target);
                // Between shots breathCooldown drops by 12. With breathCooldownTicks 60 the
                // cooldown is 20, so it is still 8 at tick 22 and that shot is skipped, while the
                // tick-34 shot fires. Values of 36 or less give 12 and allow all three shots.
                breathCooldown = Math.max(12, variant.breathCooldownTicks() / 3);
            }
        }
        if (attackTicks >= 42) {
            finishAttack(variant.breathCooldownTicks());
        }
    }

    /**
     * Flies along the precomputed line and burns the ground below its planned point. Completion at
     * tick 66 sets a cooldown of breathCooldownTicks plus 18.
     */
    private void tickFireLineAttack(ServerLevel serverLevel, LivingEntity target) {
        if (attackTicks > FIRE_LINE_TIMEOUT_TICKS || !target.isAlive()) {
            finishAttack(42);
            return;
        }
        if (fireLineStart == null || fireLineEnd == null) {
            finishAttack(40);
            return;
        }

        // The line is covered in 58 ticks: at attackTicks 29 the flight target is the midpoint,
        // about 9 blocks above where the target stood.
        double progress = Math.min(1.0, attackTicks / 58.0);
        Vec3 flightTarget = fireLineStart.lerp(fireLineEnd, progress);
        steerToward(flightTarget, variant.flightSpeed() * 1.25);
        this.lookAt(target, 35.0F, 25.0F);
        if (attackTicks >= 8 && attackTicks <= 62) {
            emitFlyoverWingTrail(serverLevel);
        }
        if (attackTicks >= 12 && attackTicks <= 58) {
            // The ground is found below the planned line point, not below the dragon, so burns
            // stay on the line even when steering lags behind.
            Vec3 ground = groundPointBelow(serverLevel, flightTarget);
            emitFlyoverBreathStream(serverLevel, ground);
            // Burns fall on ticks 12, 15 and so on up to 57, which is 16 burn points per line.
            if (attackTicks % 3 == 0) {
                burnFireLinePoint(serverLevel, ground);
            }
        }
        if (attackTicks >= 66) {
            finishAttack(variant.breathCooldownTicks() + 18);
        }
    }

    /**
     * Places two emitters 3.6 blocks to each side, 1.8 blocks behind the dragon along the line and
     * at 72 percent of its height. A sine flap moves them up and down by 0.55.
     */
    private void emitFlyoverWingTrail(ServerLevel world) {
        Vec3 forward = fireLineEnd.subtract(fireLineStart);
        forward = new Vec3(forward.x, 0.0, forward.z).normalize();
        if (forward.lengthSqr() < 0.001) {
            forward = Vec3.directionFromRotation(0.0F, this.getYRot());
        }
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        double flapOffset = Math.sin(this.tickCount * 0.28) * 0.55;
        Vec3 trailCenter = this.position()
                .add(0.0, this.getBbHeight() * 0.72 + flapOffset, 0.0)
                .subtract(forward.scale(1.8));
        Vec3 leftWing = trailCenter.add(side.scale(3.6));
        Vec3 rightWing = trailCenter.subtract(side.scale(3.6));

        switch (variant) {
            case BLACK_DREAD -> {
                sendWingParticles(world, ParticleTypes.FLAME, leftWing, rightWing, 5, 0.28, 0.05);
                sendWingParticles(world, ParticleTypes.LARGE_SMOKE, leftWing, rightWing, 2, 0.38, 0.025);
                if (attackTicks % 4 == 0) {
                    sendWingParticles(world, ParticleTypes.LAVA, leftWing, rightWing, 1, 0.12, 0.01);
                }
            }
            case STORMWING -> {
                sendWingParticles(world, ParticleTypes.ELECTRIC_SPARK, leftWing, rightWing, 7, 0.32, 0.13);
                sendWingParticles(world, ParticleTypes.END_ROD, leftWing, rightWing, 2, 0.18, 0.035);
            }
            case ASHFANG -> {
                sendWingParticles(world, ParticleTypes.ASH, leftWing, rightWing, 8, 0.42, 0.035);
                sendWingParticles(world, ParticleTypes.WHITE_ASH, leftWing, rightWing, 4, 0.30, 0.025);
                sendWingParticles(world, ParticleTypes.SMOKE, leftWing, rightWing, 2, 0.30, 0.018);
                if (attackTicks % 3 == 0) {
                    sendWingParticles(world, ParticleTypes.SMALL_FLAME, leftWing, rightWing, 1, 0.12, 0.015);
                }
            }
            case VERDANT_WYRM -> emitVerdantWingStrands(world, leftWing, rightWing, forward);
            case FROSTSCALE -> {
                sendWingParticles(world, ParticleTypes.SNOWFLAKE, leftWing, rightWing, 8, 0.38, 0.045);
                sendWingParticles(world, ParticleTypes.CLOUD, leftWing, rightWing, 3, 0.30, 0.018);
            }
        }
    }

    /**
     * Emits the same burst at both wing points, with vertical spread at 60 percent of the
     * horizontal spread.
     */
    private static void sendWingParticles(
            ServerLevel world,
            ParticleOptions particle,
            Vec3 leftWing,
            Vec3 rightWing,
            int count,
            double spread,
            double speed
    ) {
        world.sendParticles(particle, leftWing.x, leftWing.y, leftWing.z, count, spread, spread * 0.6, spread, speed);
        world.sendParticles(particle, rightWing.x, rightWing.y, rightWing.z, count, spread, spread * 0.6, spread, speed);
    }

    /**
     * Adds four falling-spore points per wing, each 0.72 blocks further back along the flight
     * direction and 0.30 lower, forming a trailing strand.
     */
    private static void emitVerdantWingStrands(ServerLevel world, Vec3 leftWing, Vec3 rightWing, Vec3 forward) {
        sendWingParticles(world, ParticleTypes.SPORE_BLOSSOM_AIR, leftWing, rightWing, 5, 0.34, 0.02);
        for (int i = 0; i < 4; i++) {
            Vec3 leftStrand = leftWing.subtract(forward.scale(i * 0.72)).add(0.0, -i * 0.30, 0.0);
            Vec3 rightStrand = rightWing.subtract(forward.scale(i * 0.72)).add(0.0, -i * 0.30, 0.0);
            world.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, leftStrand.x, leftStrand.y, leftStrand.z, 2, 0.12, 0.08, 0.12, 0.0);
            world.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, rightStrand.x, rightStrand.y, rightStrand.z, 2, 0.12, 0.08, 0.12, 0.0);
        }
    }

    /**
     * Samples the mouth-to-impact segment every 0.85 blocks, clamped to 5 to 32 steps: a 20-block
     * gap gives ceil(23.5) = 24 steps and 25 points. The spread grows from 0.025 to 0.165 along
     * the way, and from 70 percent of the path on each point emits two primary particles.
     */
    private void emitFlyoverBreathStream(ServerLevel world, Vec3 impactPoint) {
        Vec3 impact = impactPoint.add(0.0, 0.35, 0.0);
        Vec3 mouth = mouthPosition();
        double distance = mouth.distanceTo(impact);
        int steps = Mth.clamp((int) Math.ceil(distance / 0.85), 5, 32);
        ParticleOptions primary = variant.particle();
        ParticleOptions secondary = switch (variant) {
            case BLACK_DREAD -> ParticleTypes.LARGE_SMOKE;
            case STORMWING -> ParticleTypes.END_ROD;
            case ASHFANG -> ParticleTypes.WHITE_ASH;
            case VERDANT_WYRM -> ParticleTypes.FALLING_SPORE_BLOSSOM;
            case FROSTSCALE -> ParticleTypes.CLOUD;
        };

        for (int i = 0; i <= steps; i++) {
            double progress = (double) i / steps;
            Vec3 point = mouth.lerp(impact, progress);
            double spread = 0.025 + progress * 0.14;
            int count = progress >= 0.7 ? 2 : 1;
            world.sendParticles(primary, point.x, point.y, point.z, count, spread, spread, spread, 0.012);
            if (i % 4 == 0) {
                world.sendParticles(secondary, point.x, point.y, point.z, 1, spread * 0.65, spread * 0.65, spread * 0.65, 0.006);
            }
        }
    }

    /**
     * Once grounded the swipe phase takes over. Before that the target point is resampled every 8
     * ticks. The dragon hovers 7 blocks above it at 90 percent speed until tick 18, then dives to
     * 1.2 blocks above the ground at 145 percent speed.
     */
    private void tickLandJumpAttack(ServerLevel serverLevel, LivingEntity target) {
        // The 110-tick cap counts from the start of the jump, so a landing after tick 46 gets
        // fewer than 64 grounded ticks before the attack ends with a 50-tick cooldown.
        if (attackTicks > LAND_JUMP_TIMEOUT_TICKS || !target.isAlive()) {
            finishAttack(50);
            return;
        }

        if (isGroundedAttackPose()) {
            tickGroundSwipeAttack(serverLevel, target);
            return;
        }

        if (landAttackTarget == null || attackTicks % 8 == 0) {
            landAttackTarget = target.position();
        }

        Vec3 ground = groundPointBelow(serverLevel, landAttackTarget);
        Vec3 targetPoint = attackTicks < 18
                ? landAttackTarget.add(0.0, 7.0, 0.0)
                : new Vec3(landAttackTarget.x, ground.y + 1.2, landAttackTarget.z);
        double speed = attackTicks < 18 ? variant.flightSpeed() * 0.90 : variant.flightSpeed() * 1.45;
        steerToward(targetPoint, speed);
        this.lookAt(target, 55.0F, 45.0F);

        // Landing counts once the dive phase has begun and the dragon is within 2.4 blocks of its
        // dive point or touching the ground.
        boolean reachedImpactPoint = attackTicks >= 18
                && (this.position().distanceTo(targetPoint) <= 2.4 || this.onGround());
        if (!landAttackHit && reachedImpactPoint) {
            landAttackHit = true;
            applyLandingImpact(serverLevel, landAttackTarget);
        }
        if (reachedImpactPoint) {
            this.entityData.set(DATA_GROUNDED, true);
            groundedAttackTicks = 0;
            setNoGravity(false);
            // Horizontal speed is cut to 35 percent and vertical speed zeroed so the dragon stops
            // at the landing point instead of sliding.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.35, 0.0, 0.35));
        }
    }

    /**
     * Holds the dragon in place, facing the target. Swipes come on grounded ticks 10, 26 and 42.
     * After 64 grounded ticks the dragon leaves with an upward push of 0.45 and a cooldown of
     * breathCooldownTicks plus 36.
     */
    private void tickGroundSwipeAttack(ServerLevel serverLevel, LivingEntity target) {
        if (!isGroundedAttackPose()) {
            this.entityData.set(DATA_GROUNDED, true);
            groundedAttackTicks = 0;
            setNoGravity(false);
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.25, 0.0, 0.25));
        }

        groundedAttackTicks++;
        // Navigation is stopped and velocity halved each tick so the grounded dragon does not
        // drift while swiping.
        this.getNavigation().stop();
        this.lookAt(target, 65.0F, 45.0F);
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.5, 0.0, 0.5));

        if (groundedAttackTicks == 10 || groundedAttackTicks == 26 || groundedAttackTicks == 42) {
            this.entityData.set(DATA_SWIPE_TICKS, 12);
            applySwipeAttack(serverLevel, target);
        }

        if (groundedAttackTicks >= LAND_GROUND_TICKS) {
            this.entityData.set(DATA_GROUNDED, false);
            // Gravity is turned off here as well as through DATA_GROUNDED so the upward push is
            // not cancelled on the same tick.
            setNoGravity(true);
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.45, 0.0));
            finishAttack(variant.breathCooldownTicks() + 36);
        }
    }

    /**
     * Cooldown is set after clearAttack so every exit path of every mode leaves the same reset
     * state plus a mode-specific delay.
     */
    private void finishAttack(int cooldownTicks) {
        clearAttack();
        attackCooldown = cooldownTicks;
    }

    /**
     * Also resets the synched pose and swipe counter so clients leave the grounded animation
     * whenever an attack ends or is dropped.
     */
    private void clearAttack() {
        attackMode = AttackMode.NONE;
        attackTicks = 0;
        fireLineStart = null;
        fireLineEnd = null;
        landAttackTarget = null;
        landAttackHit = false;
        groundedAttackTicks = 0;
        this.entityData.set(DATA_GROUNDED, false);
        this.entityData.set(DATA_SWIPE_TICKS, 0);
    }

    /**
     * A new destination is picked when there is none, when within 8 blocks, or on every 600th tick
     * of tickCount. It lies up to 36 blocks away on each horizontal axis and 72 to 120 blocks
     * above the ground below it.
     */
    private void wanderAerially() {
        if (travelDestination == null || this.position().distanceTo(travelDestination) < 8.0 || this.tickCount % 600 == 0) {
            travelDestination = this.position().add((random.nextDouble() - 0.5) * 72.0, 0.0, (random.nextDouble() - 0.5) * 72.0);
            double heightAboveGround = IDLE_FLIGHT_MIN_HEIGHT_ABOVE_GROUND
                    + random.nextDouble() * (IDLE_FLIGHT_MAX_HEIGHT_ABOVE_GROUND - IDLE_FLIGHT_MIN_HEIGHT_ABOVE_GROUND);
            // Only reached from the server branch of tick(), so the cast holds.
            Vec3 ground = groundPointBelow((ServerLevel) this.level(), travelDestination);
            travelDestination = new Vec3(travelDestination.x, ground.y + heightAboveGround, travelDestination.z);
        }
        steerToward(travelDestination, variant.flightSpeed() * 0.85);
    }

    /**
     * Chases the nearest live loved item in range. It returns true while pursuing, including the
     * tick it eats, so wandering is skipped. If the nearest item changes, the timeout restarts for
     * the new one.
     */
    private boolean seekAndEatLovedFood(ServerLevel serverLevel) {
        if (!hasLovedFood()) {
            return false;
        }

        AABB searchArea = this.getBoundingBox().inflate(FOOD_SEARCH_RANGE);
        ItemEntity food = serverLevel.getNearestEntity(
                serverLevel.getEntitiesOfClass(ItemEntity.class, searchArea, item -> item.isAlive() && isLovedFood(item.getItem())),
                this.getX(),
                this.getY(),
                this.getZ()
        );
        if (food == null) {
            clearFoodPursuit();
            return false;
        }

        if (food.getId() != foodPursuitEntityId) {
            foodPursuitEntityId = food.getId();
            foodPursuitTicks = 0;
        } else if (++foodPursuitTicks > FOOD_PURSUIT_TIMEOUT_TICKS) {
            clearFoodPursuit();
            foodCooldown = 80;
            return false;
        }

        Vec3 foodPos = food.position().add(0.0, 1.5, 0.0);
        steerToward(foodPos, variant.flightSpeed() * 0.90);
        this.lookAt(food, 35.0F, 30.0F);
        // The eat distance is measured from the dragon's feet to the item, not to the hover point
        // 1.5 blocks above it.
        if (this.position().distanceTo(food.position()) <= FOOD_EAT_RANGE) {
            eatLovedFood(serverLevel, food);
            clearFoodPursuit();
        }
        return true;
    }

    private void clearFoodPursuit() {
        foodPursuitTicks = 0;
        foodPursuitEntityId = -1;
    }

    /**
     * These prey tests compare only the path of the registry key, so an entity type from any
     * namespace with that path also matches.
     */
    private static boolean isSheep(LivingEntity living) {
        return "sheep".equals(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).getPath());
    }

    private static boolean isGoat(LivingEntity living) {
        return "goat".equals(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).getPath());
    }

    private static boolean isRabbit(LivingEntity living) {
        return "rabbit".equals(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).getPath());
    }

    private static boolean isPolarBear(LivingEntity living) {
        return "polar_bear".equals(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).getPath());
    }

    private boolean hasLovedFood() {
        return variant == DragonVariant.BLACK_DREAD
                || variant == DragonVariant.STORMWING
                || variant == DragonVariant.ASHFANG
                || variant == DragonVariant.VERDANT_WYRM
                || variant == DragonVariant.FROSTSCALE;
    }

    private boolean isLovedFood(ItemStack stack) {
        return variant.isPreferredFood(stack);
    }

    /**
     * Removes a single item. An emptied stack discards the entity, and a non-empty one is written
     * back with setItem. Each item heals 6 health.
     */
    private void eatLovedFood(ServerLevel serverLevel, ItemEntity food) {
        ItemStack stack = food.getItem();
        if (stack.isEmpty()) {
            return;
        }

        stack.shrink(1);
        if (stack.isEmpty()) {
            food.discard();
        } else {
            food.setItem(stack);
        }
        heal(6.0F);
        serverLevel.sendParticles(variant.particle(), food.getX(), food.getY() + 0.25, food.getZ(), 10, 0.25, 0.18, 0.25, 0.02);
        serverLevel.playSound(null, food.blockPosition(), SoundEvents.GENERIC_EAT.value(), SoundSource.HOSTILE, 1.0F, 0.65F + random.nextFloat() * 0.15F);
    }

    /**
     * The angle advances 0.045 radians per tick, a full circle in about 140 ticks. Adding the
     * entity id offsets each dragon's phase. The height sits 8 blocks above the target and bobs
     * 2.5 up or down at half the turning rate.
     */
    private Vec3 orbitPosition(LivingEntity target) {
        double angle = this.tickCount * 0.045 + this.getId();
        double y = target.getY() + 8.0 + Math.sin(angle * 0.5) * 2.5;
        return new Vec3(
                target.getX() + Math.cos(angle) * ORBIT_RADIUS,
                y,
                target.getZ() + Math.sin(angle) * ORBIT_RADIUS
        );
    }

    /**
     * Returns a point 16 blocks from the target on the dragon's side and 10 blocks up. A dragon
     * directly above the target falls back to the positive x axis.
     */
    private Vec3 approachPosition(LivingEntity target) {
        Vec3 direction = horizontalDirectionTo(target.position()).normalize();
        if (direction.lengthSqr() < 0.001) {
            direction = new Vec3(1.0, 0.0, 0.0);
        }
        return target.position().subtract(direction.scale(16.0)).add(0.0, 10.0, 0.0);
    }

    private Vec3 horizontalDirectionTo(Vec3 target) {
        Vec3 delta = target.subtract(this.position());
        return new Vec3(delta.x, 0.0, delta.z);
    }

    /**
     * Each tick keeps 82 percent of the current velocity and adds 18 percent of the desired one.
     * From rest at speed 1 that gives 0.18 after one tick and about 0.86 after ten. Targets closer
     * than 0.1 blocks are ignored to avoid jitter.
     */
    private void steerToward(Vec3 target, double speed) {
        Vec3 delta = target.subtract(this.position());
        if (delta.lengthSqr() < 0.01) {
            return;
        }

        Vec3 desired = delta.normalize().scale(speed);
        Vec3 current = this.getDeltaMovement();
        Vec3 next = current.scale(0.82).add(desired.scale(0.18));
        // If a box 2 blocks ahead would collide, the move is turned upward (vertical component
        // made positive plus 0.18) and rescaled to full speed, so the dragon climbs over
        // obstacles.
        if (!isClear(next)) {
            next = new Vec3(next.x, Math.abs(next.y) + 0.18, next.z).normalize().scale(speed);
        }

        this.setDeltaMovement(next);
        // Yaw is the velocity angle plus 90 degrees. A direction rebuilt from this yaw with
        // directionFromRotation points opposite to the flight, which is why mouthPosition negates
        // it.
        float yaw = (float) (Math.atan2(next.z, next.x) * 180.0 / Math.PI) + 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
    }

    /**
     * Probes the current bounding box shifted 2 blocks along the movement direction, regardless of
     * actual speed.
     */
    private boolean isClear(Vec3 movement) {
        AABB nextBox = this.getBoundingBox().move(movement.normalize().scale(2.0));
        return this.level().noCollision(this, nextBox);
    }

    /**
     * Forward comes from horizontal velocity, or from the negated yaw direction when hovering
     * still. A third of the pitch tilts it. The head base is at 72 percent of the height plus 0.12
     * and a bob of up to 0.12, and the reach is renderScale × 1.9 × the length profile: a
     * renderScale of 1 on Verdant Wyrm gives 2.318 blocks.
     */
    private Vec3 mouthPosition() {
        Vec3 visualForward = new Vec3(this.getDeltaMovement().x, 0.0, this.getDeltaMovement().z);
        if (visualForward.lengthSqr() < 0.001) {
            visualForward = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0);
        }
        visualForward = visualForward.normalize();

        double pitch = Math.toRadians(this.getXRot() * 0.35);
        double horizontalPitchScale = Math.cos(pitch);
        visualForward = new Vec3(
                visualForward.x * horizontalPitchScale,
                -Math.sin(pitch),
                visualForward.z * horizontalPitchScale
        );

        double headBob = Math.sin(this.tickCount * 0.22) * 0.12;
        Vec3 headBase = this.position().add(0.0, this.getBbHeight() * 0.72 + 0.12 + headBob, 0.0);
        double modelMouthReach = variant.renderScale() * 1.9 * dragonLengthProfile();
        return headBase.add(visualForward.scale(modelMouthReach));
    }

    /**
     * Per-variant body length factor used only to place the mouth for breath and bolt origins.
     */
    private double dragonLengthProfile() {
        return switch (variant) {
            case VERDANT_WYRM -> 1.22;
            case BLACK_DREAD -> 1.08;
            case FROSTSCALE -> 1.08;
            case ASHFANG -> 1.00;
            case STORMWING -> 0.92;
        };
    }

    private void breathe(ServerLevel world, LivingEntity target) {
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 start = mouthPosition();
        Vec3 direction = targetCenter.subtract(start).normalize();
        ParticleOptions particle = variant.particle();

        for (int i = 1; i <= 20; i++) {
            Vec3 point = start.add(direction.scale(i * 1.05));
            world.sendParticles(particle, point.x, point.y, point.z, 3, 0.22, 0.22, 0.22, 0.025);
        }

        AABB area = this.getBoundingBox().inflate(BREATH_RANGE);
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != this && candidate != this.getVehicle())) {
            Vec3 toEntity = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0).subtract(start);
            double projection = toEntity.dot(direction);
            if (projection < 0.0 || projection > BREATH_RANGE) {
                continue;
            }

            Vec3 closest = direction.scale(projection);
            double distanceFromBeam = toEntity.subtract(closest).length();
            if (distanceFromBeam <= BREATH_WIDTH) {
                entity.hurtServer(world, this.damageSources().mobAttack(this), variant.breathDamage());
                applyBreathEffect(entity);
            }
        }

        world.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2F, 0.70F + random.nextFloat() * 0.25F);
    }

    /**
     * Ashfang fires a real projectile entity. Other variants queue a simulated bolt whose end is
     * fixed at the target's launch-time position, so a moving target can leave the impact area.
     * Travel time is the distance divided by 1.35, clamped to 10 to 24 ticks: 20 blocks gives 15
     * ticks.
     */
    private void launchFireBolt(ServerLevel world, LivingEntity target) {
        if (variant == DragonVariant.ASHFANG) {
            launchAshfangBreathProjectile(world, target);
            return;
        }

        Vec3 end = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 start = mouthPosition();
        int travelTicks = Mth.clamp((int) Math.ceil(start.distanceTo(end) / 1.35), 10, 24);
        activeBolts.add(new DragonBolt(start, end, travelTicks));
        world.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.1F, 0.55F + random.nextFloat() * 0.15F);
    }

    /**
     * setOldPosAndRot after setPos makes the previous position match the mouth, so the first
     * rendered frame does not interpolate from the spawn origin.
     */
    private void launchAshfangBreathProjectile(ServerLevel world, LivingEntity target) {
        AshfangBreathProjectileEntity projectile = new AshfangBreathProjectileEntity(world, this);
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        Vec3 start = mouthPosition();
        projectile.setPos(start.x, start.y, start.z);
        projectile.setOldPosAndRot();
        double dx = targetCenter.x - start.x;
        double dy = targetCenter.y - start.y;
        double dz = targetCenter.z - start.z;
        projectile.shoot(dx, dy, dz, 0.55F, 1.5F);
        world.addFreshEntity(projectile);
        world.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.95F, 0.45F + random.nextFloat() * 0.12F);
    }

    /**
     * Moves each bolt linearly from start to end by age over travelTicks. A bolt impacts and is
     * removed through the iterator on the tick its age reaches travelTicks, which is safe while
     * looping over the list.
     */
    private void tickActiveBolts(ServerLevel world) {
        Iterator<DragonBolt> iterator = activeBolts.iterator();
        while (iterator.hasNext()) {
            DragonBolt bolt = iterator.next();
            bolt.age++;
            double progress = Math.min(1.0, bolt.age / (double) bolt.travelTicks);
            Vec3 position = bolt.start.lerp(bolt.end, progress);
            world.sendParticles(variant.particle(), position.x, position.y, position.z, 8, 0.16, 0.16, 0.16, 0.02);
            world.sendParticles(ParticleTypes.SMOKE, position.x, position.y, position.z, 2, 0.08, 0.08, 0.08, 0.01);

            if (bolt.age >= bolt.travelTicks) {
                impactFireBolt(world, bolt.end);
                iterator.remove();
            }
        }
    }

    /**
     * Deals full breath damage and the breath effect to every living entity in the cube except the
     * dragon and its vehicle. Verdant Wyrm adds a 100-tick cloud and Frostscale a frost burst.
     */
    private void impactFireBolt(ServerLevel world, Vec3 center) {
        world.sendParticles(variant.particle(), center.x, center.y, center.z, 30, FIRE_BOLT_IMPACT_RADIUS * 0.35, 0.65, FIRE_BOLT_IMPACT_RADIUS * 0.35, 0.08);
        AABB area = new AABB(center, center).inflate(FIRE_BOLT_IMPACT_RADIUS);
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != this && candidate != this.getVehicle())) {
            entity.hurtServer(world, this.damageSources().mobAttack(this), variant.breathDamage());
            applyBreathEffect(entity);
        }
        if (variant == DragonVariant.VERDANT_WYRM) {
            spawnVenomCloud(world, center, VERDANT_CLOUD_LIFETIME_TICKS);
        } else if (variant == DragonVariant.FROSTSCALE) {
            placeFrostBurst(world, center);
        }
        world.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.45F, 1.15F);
    }

    /**
     * Instead of stacking clouds, an owned cloud whose centre is within 3.25 blocks only has its
     * duration raised to at least the requested lifetime. This matters along a fire line, which
     * burns every third tick. A new cloud shrinks by 0.0125 per tick (3.25 to 2.0 over 100 ticks)
     * and by 0.15 per use. Its potion durations are scaled by 0.5.
     */
    private void spawnVenomCloud(ServerLevel world, Vec3 center, int lifetimeTicks) {
        AABB nearbyArea = new AABB(center, center).inflate(VERDANT_CLOUD_RADIUS);
        for (AreaEffectCloud nearbyCloud : world.getEntitiesOfClass(
                AreaEffectCloud.class,
                nearbyArea,
                ownedCloud -> ownedCloud.getOwner() == this
        )) {
            if (nearbyCloud.position().distanceToSqr(center) <= VERDANT_CLOUD_RADIUS * VERDANT_CLOUD_RADIUS) {
                nearbyCloud.setDuration(Math.max(nearbyCloud.getDuration(), lifetimeTicks));
                return;
            }
        }

        AreaEffectCloud cloud = new AreaEffectCloud(world, center.x, center.y, center.z);
        cloud.setOwner(this);
        cloud.setRadius((float) VERDANT_CLOUD_RADIUS);
        cloud.setWaitTime(0);
        cloud.setDuration(lifetimeTicks);
        cloud.setRadiusOnUse(-0.15F);
        cloud.setDurationOnUse(-5);
        cloud.setRadiusPerTick(-0.0125F);
        cloud.setPotionDurationScale(0.5F);
        cloud.setPotionContents(new PotionContents(
                Optional.empty(),
                Optional.of(VERDANT_CLOUD_COLOR),
                List.of(
                        new MobEffectInstance(MobEffects.POISON, VERDANT_CLOUD_EFFECT_TICKS, 0),
                        new MobEffectInstance(MobEffects.WEAKNESS, VERDANT_CLOUD_EFFECT_TICKS, 0)
                ),
                Optional.empty()
        ));
        world.addFreshEntity(cloud);
    }

    /**
     * Places frost patches on the impact block and its four horizontal neighbours, forming a plus
     * shape.
     */
    private static void placeFrostBurst(ServerLevel world, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        FrostPatchBlock.place(world, origin);
        FrostPatchBlock.place(world, origin.north());
        FrostPatchBlock.place(world, origin.south());
        FrostPatchBlock.place(world, origin.east());
        FrostPatchBlock.place(world, origin.west());
        emitFrostImpactSnow(world, center);
    }

    /**
     * Scans down the block column until it finds a non-air block, so water and leaves count as
     * ground. It returns the column centre one block above that block. If it reaches the bottom of
     * the world it returns the input point unchanged.
     */
    private Vec3 groundPointBelow(ServerLevel serverLevel, Vec3 point) {
        BlockPos pos = BlockPos.containing(point);
        for (int y = pos.getY(); y > serverLevel.getMinY(); y--) {
            BlockPos check = new BlockPos(pos.getX(), y, pos.getZ());
            if (!serverLevel.getBlockState(check).isAir()) {
                return new Vec3(pos.getX() + 0.5, y + 1.0, pos.getZ() + 0.5);
            }
        }
        return point;
    }

    /**
     * Verdant Wyrm leaves a 70-tick cloud where the others place hazard blocks. Living entities
     * within 3 blocks horizontally and 2 vertically take max(4, 45 percent of breath damage):
     * breath damage 20 gives 9.
     */
    private void burnFireLinePoint(ServerLevel world, Vec3 center) {
        ParticleOptions particle = variant.particle();
        world.sendParticles(particle, center.x, center.y + 0.15, center.z, 18, FIRE_LINE_WIDTH * 0.35, 0.12, FIRE_LINE_WIDTH * 0.35, 0.035);
        if (variant == DragonVariant.VERDANT_WYRM) {
            spawnVenomCloud(world, center, 70);
        } else {
            placeFlyoverFire(world, center);
        }

        AABB area = new AABB(center, center).inflate(FIRE_LINE_WIDTH, 2.0, FIRE_LINE_WIDTH);
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != this && candidate != this.getVehicle())) {
            entity.hurtServer(world, this.damageSources().mobAttack(this), Math.max(4.0F, variant.breathDamage() * 0.45F));
            applyBreathEffect(entity);
        }

        // Uses the entity tick counter, so this sound plays on about one burn in three, since
        // burns come every third tick.
        if (tickCount % 9 == 0) {
            world.playSound(null, BlockPos.containing(center), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.75F, 0.70F + random.nextFloat() * 0.20F);
        }
    }

    /**
     * The centre block always gets a hazard, and each of the four neighbours gets one with a 50
     * percent chance. Frostscale also reshapes the terrain around it.
     */
    private void placeFlyoverFire(ServerLevel world, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        placeFlyoverHazard(world, origin);
        if (random.nextBoolean()) {
            placeFlyoverHazard(world, origin.north());
        }
        if (random.nextBoolean()) {
            placeFlyoverHazard(world, origin.south());
        }
        if (random.nextBoolean()) {
            placeFlyoverHazard(world, origin.east());
        }
        if (random.nextBoolean()) {
            placeFlyoverHazard(world, origin.west());
        }
        if (variant == DragonVariant.FROSTSCALE) {
            applyFrostscaleFlyoverTerrain(world, origin, center);
        }
    }

    /**
     * Covers a disc of radius 3 (29 columns) over three layers, from one block below to one above.
     * Water of any level becomes frosted ice. Each air block gets snow with a one-in-three chance,
     * but only where snow can survive.
     */
    private static void applyFrostscaleFlyoverTerrain(ServerLevel world, BlockPos origin, Vec3 center) {
        emitFrostImpactSnow(world, center);

        int radius = 3;
        for (BlockPos check : BlockPos.betweenClosed(origin.offset(-radius, -1, -radius), origin.offset(radius, 1, radius))) {
            int dx = check.getX() - origin.getX();
            int dz = check.getZ() - origin.getZ();
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }
            BlockState state = world.getBlockState(check);
            if (state.is(Blocks.WATER)) {
                world.setBlockAndUpdate(check, Blocks.FROSTED_ICE.defaultBlockState());
            } else if (state.isAir() && world.getRandom().nextInt(3) == 0) {
                BlockState snow = Blocks.SNOW.defaultBlockState();
                if (snow.canSurvive(world, check)) {
                    world.setBlockAndUpdate(check, snow);
                }
            }
        }
    }

    private static void emitFrostImpactSnow(ServerLevel world, Vec3 center) {
        world.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.5, center.z, 45, 2.2, 0.85, 2.2, 0.055);
        world.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 0.2, center.z, 10, 1.35, 0.18, 1.35, 0.02);
    }

    /**
     * Stormwing, Ashfang and Frostscale use their own hazard blocks. Black Dread falls through to
     * vanilla fire, since burnFireLinePoint sends Verdant Wyrm to clouds before this is reached.
     */
    private void placeFlyoverHazard(ServerLevel world, BlockPos pos) {
        if (variant == DragonVariant.STORMWING) {
            AfterShockBlock.place(world, pos);
        } else if (variant == DragonVariant.ASHFANG) {
            WildfireBlock.place(world, pos);
        } else if (variant == DragonVariant.FROSTSCALE) {
            FrostPatchBlock.place(world, pos);
        } else {
            placeFireIfValid(world, pos);
        }
    }

    /**
     * Fire is placed only into an air block above a non-air block and only where vanilla fire can
     * survive, so it never replaces existing blocks.
     */
    private static void placeFireIfValid(ServerLevel world, BlockPos pos) {
        if (!world.getBlockState(pos).isAir()) {
            return;
        }
        if (world.getBlockState(pos.below()).isAir()) {
            return;
        }
        if (Blocks.FIRE.defaultBlockState().canSurvive(world, pos)) {
            world.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
        }
    }

    /**
     * Centred on the sampled target point, not on the dragon. Entities within 5 blocks
     * horizontally and 2.5 vertically take max(8, 65 percent of breath damage). They are pushed
     * 0.9 outward and 0.45 up, except one exactly at the centre, which is still damaged but not
     * pushed sideways.
     */
    private void applyLandingImpact(ServerLevel world, Vec3 center) {
        world.sendParticles(variant.particle(), center.x, center.y + 0.4, center.z, 28, LAND_ATTACK_RADIUS * 0.35, 0.4, LAND_ATTACK_RADIUS * 0.35, 0.08);
        AABB area = new AABB(center, center).inflate(LAND_ATTACK_RADIUS, 2.5, LAND_ATTACK_RADIUS);
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != this && candidate != this.getVehicle())) {
            entity.hurtServer(world, this.damageSources().mobAttack(this), Math.max(8.0F, variant.breathDamage() * 0.65F));
            Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() > 0.001) {
                Vec3 knockback = push.normalize().scale(0.9);
                entity.setDeltaMovement(entity.getDeltaMovement().add(knockback.x, 0.45, knockback.z));
            }
            applyBreathEffect(entity);
        }
        world.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.65F, 0.75F);
    }

    /**
     * Hits a rectangle in front of the dragon's feet: 0.5 to 6.5 blocks forward and up to 4.4 to
     * either side. Each hit deals max(7, half the breath damage) and adds Bleeding. The knockback
     * is 0.55 forward plus 0.35 away from the centre line, lifted by 0.22.
     */
    private void applySwipeAttack(ServerLevel world, LivingEntity target) {
        Vec3 forward = horizontalDirectionTo(target.position());
        if (forward.lengthSqr() < 0.001) {
            forward = Vec3.directionFromRotation(0.0F, this.getYRot());
        }
        forward = forward.normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 center = this.position().add(forward.scale(SWIPE_RANGE * 0.55)).add(0.0, 1.2, 0.0);

        // Eleven particle points, 0.75 blocks apart, run across the swipe centre to show the arc.
        for (int i = -5; i <= 5; i++) {
            Vec3 point = center.add(right.scale(i * 0.75));
            world.sendParticles(ParticleTypes.DAMAGE_INDICATOR, point.x, point.y, point.z, 2, 0.08, 0.08, 0.08, 0.02);
            world.sendParticles(variant.particle(), point.x, point.y + 0.1, point.z, 2, 0.08, 0.08, 0.08, 0.02);
        }

        AABB area = this.getBoundingBox().inflate(SWIPE_RANGE, 2.5, SWIPE_RANGE);
        for (LivingEntity entity : world.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate.isAlive() && candidate != this && candidate != this.getVehicle())) {
            Vec3 toEntity = entity.position().subtract(this.position());
            double forwardDistance = toEntity.dot(forward);
            double sideDistance = Math.abs(toEntity.dot(right));
            if (forwardDistance < 0.5 || forwardDistance > SWIPE_RANGE || sideDistance > SWIPE_WIDTH) {
                continue;
            }

            entity.hurtServer(world, this.damageSources().mobAttack(this), Math.max(7.0F, variant.breathDamage() * 0.50F));
            entity.addEffect(new MobEffectInstance(BriviBexEffects.BLEEDING, BLEEDING_TICKS, 0, false, true, true), this);
            Vec3 knockback = forward.scale(0.55).add(right.scale(sideDistance < 0.001 ? 0.0 : Math.signum(toEntity.dot(right)) * 0.35));
            entity.setDeltaMovement(entity.getDeltaMovement().add(knockback.x, 0.22, knockback.z));
        }

        world.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.2F, 0.55F + random.nextFloat() * 0.15F);
    }

    private void snapTowardGround(ServerLevel serverLevel) {
        BlockPos pos = this.blockPosition();
        for (int y = pos.getY(); y > serverLevel.getMinY(); y--) {
            BlockPos check = new BlockPos(pos.getX(), y, pos.getZ());
            if (!serverLevel.getBlockState(check.below()).isAir()) {
                this.setPos(this.getX(), y, this.getZ());
                return;
            }
        }
    }

    /**
     * Dispatches on the variant's breath effect. Fire and Ash ignite the entity, for 4 seconds for
     * Ashfang and 7 otherwise. Storm pushes it 0.8 away from the dragon. Frost adds a frostbite
     * stack and 80 freeze ticks, capped at the amount needed to freeze.
     */
    private void applyBreathEffect(LivingEntity entity) {
        switch (variant.breathEffect()) {
            case FIRE, ASH -> entity.igniteForSeconds(variant == DragonVariant.ASHFANG ? 4.0F : 7.0F);
            case STORM -> {
                entity.addEffect(new MobEffectInstance(DragonVariant.BreathEffect.STORM.effect(), DragonVariant.BreathEffect.STORM.durationTicks(), 0));
                Vec3 push = entity.position().subtract(this.position()).normalize().scale(0.8);
                entity.setDeltaMovement(entity.getDeltaMovement().add(push.x, 0.25, push.z));
            }
            case VERDANT -> entity.addEffect(new MobEffectInstance(DragonVariant.BreathEffect.VERDANT.effect(), DragonVariant.BreathEffect.VERDANT.durationTicks(), 0));
            case FROST -> {
                FrostbiteMobEffect.applyStack(entity, DragonVariant.BreathEffect.FROST.durationTicks(), this);
                if (entity.canFreeze()) {
                    entity.setTicksFrozen(Math.min(entity.getTicksRequiredToFreeze(), entity.getTicksFrozen() + 80));
                }
            }
        }
    }

    /**
     * Frostscale can never freeze; the other variants follow the standard rule.
     */
    @Override
    public boolean canFreeze() {
        return variant != DragonVariant.FROSTSCALE && super.canFreeze();
    }

    /**
     * Melee hits carry the same variant breath effect, but only when the hit actually dealt
     * damage.
     */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt && target instanceof LivingEntity living) {
            applyBreathEffect(living);
        }
        return hurt;
    }

    /**
     * Only a kill credited to a player entity can drop an egg, with a 1 in 10 chance. Every death
     * drops 1 to 3 loot boxes, scattered within 0.7 blocks and tossed slightly upward.
     */
    @Override
    public void die(DamageSource damageSource) {
        super.die(damageSource);
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (damageSource.getEntity() instanceof ServerPlayer && random.nextInt(10) == 0) {
            spawnAtLocation(serverLevel, new ItemStack(BriviBexItems.dragonEgg(variant)));
        }

        int drops = 1 + random.nextInt(3);
        for (int i = 0; i < drops; i++) {
            ItemStack stack = new ItemStack(BriviBexItems.BOSS_LOOT_BOX);
            double x = this.getX() + (random.nextDouble() - 0.5) * 1.4;
            double y = this.getY() + 0.5;
            double z = this.getZ() + (random.nextDouble() - 0.5) * 1.4;
            ItemEntity drop = new ItemEntity(serverLevel, x, y, z, stack);
            drop.setDeltaMovement((random.nextDouble() - 0.5) * 0.18, 0.18 + random.nextDouble() * 0.12, (random.nextDouble() - 0.5) * 0.18);
            serverLevel.addFreshEntity(drop);
        }
    }

    /**
     * Gravity is switched on while grounded, so a drop from the dive or takeoff never causes fall
     * damage.
     */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Natural spawning places at most one dragon per spawn group.
     */
    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    /**
     * Distance never despawns the dragon; the peaceful check in tick() handles that case instead.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * NONE means no attack is running and the dragon is positioning, feeding or wandering.
     */
    private enum AttackMode {
        NONE,
        FIRE_BOLT,
        FIRE_LINE,
        LAND_JUMP
    }

    /**
     * The flight path is fixed at launch; only age changes, counting ticks toward travelTicks.
     */
    private static final class DragonBolt {
        private final Vec3 start;
        private final Vec3 end;
        private final int travelTicks;
        private int age;

        private DragonBolt(Vec3 start, Vec3 end, int travelTicks) {
            this.start = start;
            this.end = end;
            this.travelTicks = travelTicks;
        }
    }
}
