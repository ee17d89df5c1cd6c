/*
 * Implements a tameable dragon that grows through five stages, hovers on its own below stage five,
 * and can be ridden and flown by its owner at stage five. Its persistent and shared state lives in
 * synced entity data. The server counts that data down each tick, and save and load write and read
 * it back. Ridden flight is server-authoritative: client input arrives through acceptFlightInput
 * and handleRiderAction, travel integrates a glide-like velocity, and a snapshot goes to the rider
 * every server tick, which the client matches against its recorded predictions by input sequence.
 * Breath attacks cast a ray from the eyes, damage everything along the beam and around the impact,
 * and then leave variant-specific blocks or a poison cloud. While a stage-five owner rides, a
 * chunk ticket is held around the dragon's chunk and moved whenever it crosses into a new chunk.
 */
package com.brivibex.entity;

import com.brivibex.BriviBexSounds;
import com.brivibex.BriviBexTicketTypes;
import com.brivibex.block.AfterShockBlock;
import com.brivibex.block.FrostPatchBlock;
import com.brivibex.block.WildfireBlock;
import com.brivibex.network.DragonFlightSnapshotS2CPacket;
import com.brivibex.network.DragonRiderActionC2SPacket;
import com.brivibex.network.ServerAuthoritativeVehicleMovement;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PetDragonEntity extends TamableAnimal {
    /**
     * Stores the variant as an ordinal; variant() maps it back with DragonVariant.byOrdinal, so
     * the enum order is part of the saved and synced format.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(
        PetDragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STAGE = SynchedEntityData.defineId(
        PetDragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_GROWTH_XP = SynchedEntityData.defineId(
        PetDragonEntity.class, EntityDataSerializers.INT);
    /**
     * Index of the hunger gate inside the current stage. It resets to 0 whenever the stage
     * changes, is clamped to 0..3 on load, and the status message shows it as a 1-based count out
     * of 4.
     */
    private static final EntityDataAccessor<Integer> DATA_GATE =
        SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.INT);
    /**
     * Set when growth XP reaches the current gate. While it is true, awardGrowthXp ignores new XP
     * until preferred food clears the gate in clearGrowthGate.
     */
    private static final EntityDataAccessor<Boolean> DATA_HUNGRY =
        SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down in ticks after a gate is cleared (24000 is set in clearGrowthGate). When it
     * reaches zero with XP already over the threshold, tick turns hunger on.
     */
    private static final EntityDataAccessor<Integer> DATA_GATE_COOLDOWN =
        SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.INT);
    /**
     * Ranges from 0 to MAX_STAMINA. The server regenerates it by 0.5 per tick on the ground and
     * 0.2 per tick in flight. A wing flap spends FLAP_COST and a mounted breath spends
     * BREATH_COST.
     */
    private static final EntityDataAccessor<Float> DATA_STAMINA =
        SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * True while in mounted flight mode. Clearing it on either side also drops the carried flight
     * velocity through onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
        SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Animation countdowns kept in synced data so the client sees them. The server sets them (12
     * for attacks, MANUAL_FLAP_ANIMATION_TICKS for flaps) and decrements them by one per tick.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
            SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FLAP_TICKS =
            SynchedEntityData.defineId(PetDragonEntity.class, EntityDataSerializers.INT);

    public static final float MAX_STAMINA = 100.0F;
        public static final float FLAP_COST = 15.0F;
    public static final float BREATH_COST = 30.0F;
        /**
         * Speed added along the rider's look direction on each mid-air flap, before the result is
         * clamped to MAX_MOUNTED_FLIGHT_VELOCITY.
         */
        private static final double FLAP_VELOCITY_IMPULSE = 1.5;
        private static final double MAX_MOUNTED_FLIGHT_VELOCITY = 3.5;
        /**
         * A second jump no more than this many ticks after a ground jump launches the dragon into
         * flight instead of jumping again.
         */
        private static final int TAKEOFF_DOUBLE_TAP_WINDOW_TICKS = 15;
        private static final double GROUND_JUMP_VELOCITY = 1.05;
        private static final double TAKEOFF_VELOCITY = 0.68;
        /**
         * After takeoff, tick keeps flight mode on for this many ticks even if onGround is still
         * true, so the launch is not cancelled on the tick it leaves the ground.
         */
        private static final int TAKEOFF_GROUNDED_GRACE_TICKS = 10;
        public static final int MANUAL_FLAP_ANIMATION_TICKS = 10;
        private static final int MANUAL_FLAP_COOLDOWN_TICKS = 5;
        /**
         * The server steers with the client's last flight input only while it is at most this many
         * ticks old. After that, getRiddenInput returns zero and rotation falls back to the
         * rider's own angles.
         */
        private static final int FLIGHT_INPUT_TIMEOUT_TICKS = 10;
        /**
         * Cap on client-side predicted states. Older entries are dropped from the front when the
         * cap is exceeded.
         */
        private static final int PREDICTION_HISTORY_LIMIT = 40;
        /**
         * Reconciliation thresholds: position errors up to 0.05 are ignored, errors of 4 or more
         * snap, and anything in between is smoothed at up to 0.25 blocks per tick.
         */
        private static final double POSITION_CORRECTION_EPSILON = 0.05;
        private static final double POSITION_SNAP_DISTANCE = 4.0;
        private static final double MAX_POSITION_CORRECTION_PER_TICK = 0.25;
    /**
     * Beam length for breath aimed by a player. Autonomous breath in executeBreathAttack uses 24
     * blocks instead.
     */
    private static final double MOUNTED_BREATH_RANGE = 72.0;
    private static final double BREATH_BEAM_RADIUS = 2.6;
    private static final double BREATH_IMPACT_RADIUS = 4.0;
    private static final double VERDANT_CLOUD_RADIUS = 3.25;
    private static final int VERDANT_CLOUD_LIFETIME_TICKS = 100;
    private static final int VERDANT_CLOUD_EFFECT_TICKS = 120;
    private static final int VERDANT_CLOUD_COLOR = 0x4FAE3F;
    /**
     * Per-stage tables indexed by stage minus one. For example, a stage 3 dragon hovers between
     * 2.4 and 8.0 blocks above ground and rises at 0.18 per tick from the ground or 0.075 in the
     * air.
     */
    private static final double[] UNMOUNTED_MIN_FLIGHT_HEIGHT = { 1.2, 1.8, 2.4, 3.0, 4.0 };
    private static final double[] UNMOUNTED_MAX_FLIGHT_HEIGHT = { 3.0, 5.0, 8.0, 12.0, 18.0 };
    private static final double[] UNMOUNTED_GROUND_LIFT = { 0.14, 0.16, 0.18, 0.22, 0.28 };
    private static final double[] UNMOUNTED_CLIMB_LIFT = { 0.055, 0.065, 0.075, 0.085, 0.10 };

        /**
         * Integer.MIN_VALUE means no recent ground jump. handleJumpAction tests this sentinel
         * explicitly because subtracting it from tickCount would wrap around.
         */
        private int lastGroundJumpTick = Integer.MIN_VALUE;
        private int takeoffGraceTicks;
    /**
     * Client-side high-water mark for reconcileRiderState. Updates with a lower sequence are
     * ignored.
     */
    private int lastReconciledRiderSequence = -1;
    private int swipeCooldown;
    private int breathCooldown;
    private int cuteBurpCooldown;
        private int manualFlapCooldown;
        /**
         * Velocity carried between ticks as the state of the mounted flight integrator. It is
         * valid only when hasMountedFlightVelocity is true; otherwise the current delta movement
         * is used as the starting point.
         */
        private Vec3 mountedFlightVelocity = Vec3.ZERO;
        private boolean hasMountedFlightVelocity;
        /**
         * Last accepted input sequence, with -1 meaning none. It is echoed in every snapshot so
         * the client knows which prediction the server state corresponds to.
         */
        private int lastFlightInputSequence = -1;
        private int lastFlightInputTick = Integer.MIN_VALUE;
        /**
         * Last accepted rider input on the server. travel, tickRidden and getRiddenInput read
         * these only while hasFreshServerFlightInput holds.
         */
        private float serverFlightSideways;
        private float serverFlightForward;
        private float serverFlightYRot;
        private float serverFlightXRot;
        /**
         * Client-side: a snapshot whose simulation tick is not newer than this is discarded.
         */
        private int lastFlightSnapshotTick = Integer.MIN_VALUE;
        private final ArrayDeque<PredictedFlightState> predictedFlightStates = new ArrayDeque<>();
        /**
         * Client-side position offset still to be applied. applyPendingPositionCorrection moves it
         * gradually instead of teleporting the dragon.
         */
        private Vec3 pendingPositionCorrection = Vec3.ZERO;
        /**
         * Limits positionRider to recording the dragon's movement at most once per tick.
         */
        private int lastRiderMovementSyncTick = Integer.MIN_VALUE;
    private static final int MOUNTED_CHUNK_TICKET_RADIUS = 3;
    /**
     * Level and chunk where the mounted ticket is currently held. Both are null when no ticket is
     * held, and releaseMountedChunkTicket relies on that.
     */
    private ServerLevel mountedTicketLevel;
    private ChunkPos mountedTicketChunk;

    public PetDragonEntity(EntityType<? extends PetDragonEntity> entityType, Level level) {
        super(entityType, level);
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // Marks the dragon persistent so it is not despawned. refreshDimensions then sizes the
        // hitbox from the default stage.
        this.setPersistenceRequired();
        this.refreshDimensions();
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        // The flying navigator cannot path through doors and is allowed to path over water.
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    /**
     * Registers the attribute set with base values taken from particular variants.
     * applyStageAttributes then overwrites the health, damage, flying speed and armor base values
     * for each dragon from its own variant and stage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createAnimalAttributes()
            .add(Attributes.MAX_HEALTH, DragonVariant.BLACK_DREAD.maxHealth())
            .add(Attributes.MOVEMENT_SPEED, 0.30)
            .add(Attributes.FLYING_SPEED, DragonVariant.STORMWING.flightSpeed())
            .add(Attributes.ATTACK_DAMAGE, 10.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.65)
            .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New dragons start as ASHFANG at stage 1 with full stamina and no flight.
        builder.define(DATA_VARIANT, DragonVariant.ASHFANG.ordinal());
        builder.define(DATA_STAGE, 1);
        builder.define(DATA_GROWTH_XP, 0);
        builder.define(DATA_GATE, 0);
        builder.define(DATA_HUNGRY, false);
        builder.define(DATA_GATE_COOLDOWN, 0);
        builder.define(DATA_STAMINA, MAX_STAMINA);
        builder.define(DATA_FLYING, false);
        builder.define(DATA_ATTACK_TICKS, 0);
        builder.define(DATA_FLAP_TICKS, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_STAGE.equals(key)) {
            this.refreshDimensions();
        } else if (DATA_FLYING.equals(key) && !this.isFlyingMode()) {
            this.clearMountedFlightVelocity();
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority. Sitting overrides attacking and following, and wandering
        // flight at 7 only runs when nothing above it does.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, true));
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.10, 10.0F, 3.0F));
        this.goalSelector.addGoal(7, new DragonRandomFlyingGoal(this, 0.8));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Targets come first from whatever hurt the owner, then from whatever the owner attacked,
        // then from whatever attacked the dragon.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    public DragonVariant variant() {
        return DragonVariant.byOrdinal(this.entityData.get(DATA_VARIANT));
    }

    public boolean fireImmune() {
        return this.variant().isFireImmune();
    }

    /**
     * Reapplies stage attributes without preserving the health ratio, so health is only clamped
     * down if the new maximum is lower.
     */
    public void setVariant(DragonVariant variant) {
        this.entityData.set(DATA_VARIANT, variant.ordinal());
        this.applyStageAttributes(false);
    }

    public int growthStage() {
        return this.entityData.get(DATA_STAGE);
    }

    public int growthXp() {
        return this.entityData.get(DATA_GROWTH_XP);
    }

    public int hungerGate() {
        return this.entityData.get(DATA_GATE);
    }

    public boolean isHungryForGrowth() {
        return this.entityData.get(DATA_HUNGRY);
    }

    public int gateCooldownTicks() {
        return this.entityData.get(DATA_GATE_COOLDOWN);
    }

    public float stamina() {
        return this.entityData.get(DATA_STAMINA);
    }

    public boolean isFlyingMode() {
        return this.entityData.get(DATA_FLYING);
    }

        public int attackAnimationTicks() {
                return this.entityData.get(DATA_ATTACK_TICKS);
        }

                public int manualFlapTicks() {
                        return this.entityData.get(DATA_FLAP_TICKS);
                }
    /**
     * Compares squared distances to avoid a square root. The teleport distance depends on the
     * stage through DragonGrowth.
     */
    public boolean shouldTryTeleportToOwner() {
        LivingEntity owner = this.getOwner();
        if (owner == null) {
            return false;
        }

        double distance = DragonGrowth.ownerTeleportDistance(this.growthStage());
        return this.distanceToSqr(owner) >= distance * distance;
    }

    /**
     * Ignored when the dragon is untamed, already stage 5, given a non-positive amount, or waiting
     * to be fed. XP is capped by DragonGrowth. Reaching the gate makes the dragon hungry at once
     * only if the gate cooldown has run out; otherwise tick raises hunger when the cooldown ends.
     */
    public void awardGrowthXp(int amount) {
        if (!this.isTame() || this.growthStage() >= 5 || amount <= 0 || this.isHungryForGrowth()) {
            return;
        }

        int nextXp = DragonGrowth.cappedXpAfterAward(this.growthStage(), this.hungerGate(), this.growthXp(), amount);
        this.entityData.set(DATA_GROWTH_XP, nextXp);
        if (DragonGrowth.reachedCurrentGate(this.growthStage(), this.hungerGate(), nextXp) && this.gateCooldownTicks() <= 0) {
            this.entityData.set(DATA_HUNGRY, true);
            this.notifyOwner("message.brivibex.dragon.hungry");
        }
    }

    /**
     * Called when the owner feeds a hungry dragon. DragonGrowth decides whether this gate leads to
     * the next gate or to the next stage. Either way hunger clears and the 24000-tick cooldown
     * starts.
     */
    private void clearGrowthGate() {
        DragonGrowth.GateAdvance advance = DragonGrowth.advanceGate(this.growthStage(), this.hungerGate());
        this.entityData.set(DATA_HUNGRY, false);
        this.entityData.set(DATA_GATE_COOLDOWN, 24000);
        if (advance.grew()) {
            // setGrowthStage already resets XP and gate, but it returns early when the clamped
            // stage equals the current one, so the explicit resets below still apply in that case.
            this.setGrowthStage(advance.stage());
            this.entityData.set(DATA_GROWTH_XP, 0);
            this.entityData.set(DATA_GATE, 0);
            this.notifyOwner("message.brivibex.dragon.grew");
        } else {
            this.entityData.set(DATA_GATE, advance.gateIndex());
            this.notifyOwner("message.brivibex.dragon.gate_cleared");
        }
    }

    /**
     * Clamps to 1..5 and does nothing if the stage is unchanged. It resets XP, gate and hunger but
     * leaves the gate cooldown running. Attributes are rescaled keeping the health ratio, then
     * movement and hitbox are refreshed.
     */
    public void setGrowthStage(int stage) {
        int clamped = Mth.clamp(stage, 1, 5);
        if (clamped == this.growthStage()) {
            return;
        }

        this.entityData.set(DATA_STAGE, clamped);
        this.entityData.set(DATA_GROWTH_XP, 0);
        this.entityData.set(DATA_GATE, 0);
        this.entityData.set(DATA_HUNGRY, false);
        this.applyStageAttributes(true);
        this.configureMovementForStage();
        this.refreshDimensions();
    }

    /**
     * Advances at least one stage, even for zero or negative input, and clamps at 5. Cooldown and
     * hunger are cleared even when the stage did not change.
     */
    public void adminLevelUp(int stages) {
        this.setGrowthStage(this.growthStage() + Math.max(1, stages));
        this.entityData.set(DATA_GATE_COOLDOWN, 0);
        this.entityData.set(DATA_HUNGRY, false);
    }

    /**
     * Captures the health ratio before the maximum changes; a non-positive old maximum counts as
     * full health. Example: 20 of 40 health with a new maximum of 80 and preserveHealthRatio gives
     * 40. Health is floored at 1 so rescaling does not kill the dragon.
     */
    private void applyStageAttributes(boolean preserveHealthRatio) {
        float oldMax = this.getMaxHealth();
        float ratio = oldMax <= 0.0F ? 1.0F : this.getHealth() / oldMax;
        double scale = DragonGrowth.attributeScale(this.growthStage());
        DragonVariant variant = this.variant();

        // Floors keep small dragons usable: at least 12 health and 2 attack damage. Melee damage
        // is derived as 55% of the variant's breath damage times the stage scale.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Math.max(12.0, variant.maxHealth() * scale));
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(Math.max(2.0, variant.breathDamage() * 0.55 * scale));
        this.getAttribute(Attributes.FLYING_SPEED).setBaseValue(variant.flightSpeed() * DragonGrowth.flightSpeedScale(this.growthStage()));
        // Base armor is 12 for BLACK_DREAD, 9 for FROSTSCALE and 6 otherwise, multiplied by the
        // stage scale but by no less than 0.35.
        this.getAttribute(Attributes.ARMOR).setBaseValue((variant == DragonVariant.BLACK_DREAD ? 12.0 : variant == DragonVariant.FROSTSCALE ? 9.0 : 6.0) * Math.max(0.35, scale));

        if (preserveHealthRatio) {
            this.setHealth(Math.max(1.0F, this.getMaxHealth() * ratio));
        } else if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    @Override
    public void tick() {
        // The chunk ticket is updated before super.tick so the area is held while movement runs
        // this tick.
        if (this.level() instanceof ServerLevel serverLevel) {
            this.updateMountedChunkTicket(serverLevel);
        }

        super.tick();
        // Hover control and the flap cooldown run on both sides so client prediction advances the
        // same way as the server. Everything after the client check is server-only.
        this.tickUnmountedFlight();
                if (this.manualFlapCooldown > 0) {
                        this.manualFlapCooldown--;
                }

        if (this.level().isClientSide()) {
            return;
        }

        if (this.swipeCooldown > 0) {
            this.swipeCooldown--;
        }

        if (this.breathCooldown > 0) {
            this.breathCooldown--;
        }

        if (this.cuteBurpCooldown > 0) {
            this.cuteBurpCooldown--;
        }

        // Animation counters go through synced data so the client sees the countdown.
        if (this.attackAnimationTicks() > 0) {
            this.entityData.set(DATA_ATTACK_TICKS, this.attackAnimationTicks() - 1);
        }

        if (this.manualFlapTicks() > 0) {
            this.entityData.set(DATA_FLAP_TICKS, this.manualFlapTicks() - 1);
        }

        if (this.takeoffGraceTicks > 0) {
            this.takeoffGraceTicks--;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            this.updateMountedChunkTicket(serverLevel);
            this.tickAutonomousBreath(serverLevel);
            this.tickCuteBurp(serverLevel);
        }

        // When the cooldown ticks from 1 to 0 and XP already meets the gate threshold, hunger
        // starts then. This covers XP that reached the gate while the cooldown was still running.
        int cooldown = this.gateCooldownTicks();
        if (cooldown > 0) {
            this.entityData.set(DATA_GATE_COOLDOWN, cooldown - 1);
            if (cooldown == 1 && this.growthStage() < 5
                && this.growthXp() >= DragonGrowth.gateThreshold(this.growthStage(), this.hungerGate())) {
                this.entityData.set(DATA_HUNGRY, true);
                this.notifyOwner("message.brivibex.dragon.hungry");
            }
        }

        // Example: from 70 stamina on the ground, refilling takes 60 ticks; in flight at 0.2 per
        // tick it takes 150.
        float regeneration = this.isFlyingMode() ? 0.2F : 0.5F;
        if (this.stamina() < MAX_STAMINA) {
            this.entityData.set(DATA_STAMINA, Math.min(MAX_STAMINA, this.stamina() + regeneration));
        }

        // Detects landing. Flight mode ends on ground contact unless the takeoff grace period is
        // still counting down.
        if (this.isFlyingMode() && this.onGround() && this.takeoffGraceTicks <= 0) {
            this.entityData.set(DATA_FLYING, false);
            this.clearMountedFlightVelocity();
            this.setNoGravity(false);
        }

        // Sent every server tick while a server player controls the dragon, whether flying or not.
        this.sendAuthoritativeFlightSnapshot();
    }

    /**
     * Sends the authoritative state to the controlling rider. The last accepted input sequence
     * lets the client find the matching prediction, the tick count orders snapshots, and the
     * dimension lets the client discard snapshots from another dimension.
     */
    private void sendAuthoritativeFlightSnapshot() {
        if (!(this.getControllingPassenger() instanceof ServerPlayer rider)) {
            return;
        }
        Vec3 velocity = this.getDeltaMovement();
        ServerPlayNetworking.send(rider, new DragonFlightSnapshotS2CPacket(this.getId(),
                this.lastFlightInputSequence, this.tickCount, this.level().dimension().identifier(),
                this.getX(), this.getY(), this.getZ(), velocity.x, velocity.y, velocity.z,
                this.getYRot(), this.getXRot(), this.isFlyingMode(), this.onGround(),
                this.stamina(), this.manualFlapCooldown));
    }

    /**
     * Breath used by the dragon on its own: only from stage 2, when not sitting or ridden, and off
     * cooldown. The target must be alive, attackable, within 24 blocks and in sight.
     */
    private void tickAutonomousBreath(ServerLevel serverLevel) {
        if (this.growthStage() < 2 || this.isOrderedToSit() || this.isVehicle() || this.breathCooldown > 0) {
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || !this.canAttack(target)
            || this.distanceToSqr(target) > 24.0 * 24.0
            || !this.getSensing().hasLineOfSight(target)) {
            return;
        }

        // Starts 0.25 below the eyes, the same origin executeBreathAttack uses, so the direction
        // points from the real beam start to the target's center.
        Vec3 start = this.getEyePosition().add(0.0, -0.25, 0.0);
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 direction = targetCenter.subtract(start).normalize();
        this.breathCooldown = this.variant().breathCooldownTicks();
        this.entityData.set(DATA_ATTACK_TICKS, 12);
        // Damage scales with stage, floored at 2. Passing null as the excluded target selects the
        // 24-block range and excludes only the dragon itself.
        float damage = (float) Math.max(2.0, this.variant().breathDamage()
            * DragonGrowth.attributeScale(this.growthStage()));
        this.executeBreathAttack(serverLevel, direction, null, damage);
    }

    /**
     * Cosmetic puff for a stage 1 tame dragon that is idle, without a target, and still travelling
     * toward an owner more than 10 blocks away. It has a 1 in 3600 chance per tick and then a
     * 1200-tick cooldown.
     */
    private void tickCuteBurp(ServerLevel serverLevel) {
        if (this.growthStage() != 1 || !this.isTame() || this.isOrderedToSit()
            || this.getTarget() != null || this.getOwner() == null
            || this.distanceToSqr(this.getOwner()) <= 10.0 * 10.0 || this.navigation.isDone()
            || this.cuteBurpCooldown > 0 || this.random.nextInt(3600) != 0) {
            return;
        }

        this.cuteBurpCooldown = 1200;
        Vec3 mouth = this.getEyePosition().add(this.getLookAngle().scale(0.35));
        serverLevel.sendParticles(this.variant().particle(), mouth.x, mouth.y, mouth.z, 4, 0.08, 0.06, 0.08, 0.01);
        serverLevel.sendParticles(ParticleTypes.SMOKE, mouth.x, mouth.y, mouth.z, 1, 0.025, 0.025, 0.025, 0.0);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.NEUTRAL,
            0.18F, 1.75F + this.random.nextFloat() * 0.20F);
    }


    /**
     * Runs on both sides for unridden dragons and keeps them inside the stage's height band by
     * bounding vertical speed, without setting it outright. Sitting restores gravity. With no
     * ground within 32 blocks, the dragon sinks at least 0.03 per tick.
     */
    private void tickUnmountedFlight() {
        if (this.isVehicle()) {
            return;
        }

        if (this.isOrderedToSit()) {
            this.setNoGravity(false);
            return;
        }

        this.setNoGravity(true);
        int stageIndex = Mth.clamp(this.growthStage(), 1, 5) - 1;
        double groundY = this.groundSurfaceBelow(32);
        if (Double.isNaN(groundY)) {
            Vec3 velocity = this.getDeltaMovement();
            this.setDeltaMovement(velocity.x, Math.min(velocity.y, -0.03), velocity.z);
            return;
        }
        double height = this.getY() - groundY;
        double minHeight = UNMOUNTED_MIN_FLIGHT_HEIGHT[stageIndex];
        double maxHeight = UNMOUNTED_MAX_FLIGHT_HEIGHT[stageIndex];
        Vec3 velocity = this.getDeltaMovement();

        // Above the band it descends at 0.12 or faster. Below it, it rises at least at the ground
        // or climb lift. Example: a stage 1 dragon standing on the ground has height 0 < 1.2, so
        // vertical speed becomes at least 0.14.
        if (height > maxHeight) {
            this.setDeltaMovement(velocity.x, Math.min(velocity.y, -0.12), velocity.z);
        } else if (height < minHeight) {
            double lift = this.onGround() ? UNMOUNTED_GROUND_LIFT[stageIndex] : UNMOUNTED_CLIMB_LIFT[stageIndex];
            this.setDeltaMovement(velocity.x, Math.max(velocity.y, lift), velocity.z);
        }
    }

    /**
     * Scans straight down from the dragon's own block, at most searchDepth blocks and not below
     * the world floor, and returns the top face (y + 1) of the first non-air block. Fluids and
     * plants count as ground because only isAir is tested. It returns NaN when everything scanned
     * is air.
     */
    private double groundSurfaceBelow(int searchDepth) {
        BlockPos origin = this.blockPosition();
        int minimumY = Math.max(this.level().getMinY(), origin.getY() - searchDepth);
        for (int y = origin.getY(); y >= minimumY; y--) {
            BlockPos check = new BlockPos(origin.getX(), y, origin.getZ());
            if (!this.level().getBlockState(check).isAir()) {
                return y + 1.0;
            }
        }

        return Double.NaN;
    }

    private void configureMovementForStage() {
        // Stops any current path and installs a fresh flying move control. Stage 5 gets gravity
        // back because ridden flight applies gravity itself.
        this.navigation.stop();
        this.moveControl = new FlyingMoveControl(this, 20, true);
        if (this.growthStage() == 5) {
            this.setNoGravity(false);
        }
    }

    /**
     * Server-side gate for rider flight input. It requires stage 5, the sender as controlling
     * passenger and owner, a strictly newer sequence and in-range values. Accepted input is stored
     * with the tick it arrived; yaw is wrapped and pitch clamped.
     */
    public boolean acceptFlightInput(ServerPlayer player, int sequence, float sideways, float forward,
        float yRot, float xRot) {
        if (this.level().isClientSide() || this.growthStage() != 5
            || this.getControllingPassenger() != player || !this.isOwnedBy(player)
            || !isNewerFlightInput(sequence, this.lastFlightInputSequence)
            || !isValidFlightInput(sideways, forward, yRot, xRot)) {
            return false;
        }

        this.lastFlightInputSequence = sequence;
        this.lastFlightInputTick = this.tickCount;
        this.serverFlightSideways = sideways;
        this.serverFlightForward = forward;
        this.serverFlightYRot = Mth.wrapDegrees(yRot);
        this.serverFlightXRot = Mth.clamp(xRot, -90.0F, 90.0F);
        return true;
    }

    /**
     * Rejects NaN and infinite values, movement axes outside [-1, 1] and pitch outside [-90, 90].
     * Yaw may be any finite value because it is wrapped afterwards.
     */
    static boolean isValidFlightInput(float sideways, float forward, float yRot, float xRot) {
        return Float.isFinite(sideways) && Float.isFinite(forward) && Float.isFinite(yRot)
            && Float.isFinite(xRot) && Math.abs(sideways) <= 1.0F && Math.abs(forward) <= 1.0F
            && xRot >= -90.0F && xRot <= 90.0F;
    }

    /**
     * Strictly greater, so duplicate and reordered older packets are dropped.
     */
    static boolean isNewerFlightInput(int sequence, int lastSequence) {
        return sequence > lastSequence;
    }

    /**
     * Example: input accepted at tick 100 stays in use through tick 110 and goes stale at 111.
     */
    private boolean hasFreshServerFlightInput() {
        return !this.level().isClientSide() && this.lastFlightInputTick != Integer.MIN_VALUE
            && this.tickCount - this.lastFlightInputTick <= FLIGHT_INPUT_TIMEOUT_TICKS;
    }

    /**
     * Server handler for rider buttons. Jump flaps or takes off. Attack breathes in flight and
     * swipes on the ground, returning true even when a cooldown stopped the attack.
     */
    public boolean handleRiderAction(ServerPlayer player, DragonRiderActionC2SPacket.Action action) {
        if (this.growthStage() != 5 || !this.isOwnedBy(player)
            || this.getControllingPassenger() != player) {
            return false;
        }

        if (action == DragonRiderActionC2SPacket.Action.JUMP) {
            return this.handleJumpAction(player, true);
        }

        if (action == DragonRiderActionC2SPacket.Action.PRIMARY_ATTACK) {
            if (this.isFlyingMode()) {
                this.performBreathAttack(player);
            } else {
                this.performSwipeAttack(player);
            }
            return true;
        }

        return false;
    }

    /**
     * Client-side copy of the jump so the flap or launch shows immediately. The server's result
     * arrives later through snapshots.
     */
    public void predictRiderJump(Player player) {
        if (!this.level().isClientSide() || this.growthStage() != 5
            || this.getControllingPassenger() != player) {
            return;
        }

        this.handleJumpAction(player, true);
    }

    /**
     * Client-side: records where prediction put the dragon for an input sequence, so a later
     * snapshot for that sequence can be compared against it.
     */
    public void recordPredictedFlightState(int sequence) {
        if (!this.level().isClientSide() || this.getControllingPassenger() == null) {
            return;
        }

        this.predictedFlightStates.addLast(new PredictedFlightState(sequence, this.position(), this.getDeltaMovement()));
        while (this.predictedFlightStates.size() > PREDICTION_HISTORY_LIMIT) {
            this.predictedFlightStates.removeFirst();
        }
    }

    /**
     * Client-side correction. Stale, cross-dimension and non-finite snapshots are dropped; flags,
     * stamina and flap cooldown are adopted directly. Position is compared with the prediction
     * recorded for the acknowledged input rather than the current position, because the client has
     * already moved on.
     */
    public void reconcileFlightSnapshot(DragonFlightSnapshotS2CPacket snapshot) {
        if (!this.level().isClientSide() || snapshot.simulationTick() <= this.lastFlightSnapshotTick
            || !this.level().dimension().identifier().equals(snapshot.dimension()) || !isFiniteFlightSnapshot(snapshot)) {
            return;
        }

        this.lastFlightSnapshotTick = snapshot.simulationTick();
        this.entityData.set(DATA_FLYING, snapshot.flying());
        this.entityData.set(DATA_STAMINA, Mth.clamp(snapshot.stamina(), 0.0F, MAX_STAMINA));
        this.manualFlapCooldown = Math.max(0, snapshot.flapCooldown());
        this.setOnGround(snapshot.onGround());
        Vec3 authoritativePosition = new Vec3(snapshot.x(), snapshot.y(), snapshot.z());
        Vec3 authoritativeVelocity = limitMountedFlightVelocity(new Vec3(snapshot.velocityX(),
            snapshot.velocityY(), snapshot.velocityZ()));
        PredictedFlightState predicted = null;
        for (PredictedFlightState candidate : this.predictedFlightStates) {
            if (candidate.sequence() == snapshot.inputSequence()) {
                predicted = candidate;
                break;
            }
        }

        Vec3 correctedVelocity;
        if (predicted != null) {
            Vec3 positionError = authoritativePosition.subtract(predicted.position());
            // An error of 4 blocks or more teleports. A smaller error above 0.05 is added to the
            // pending correction; for example, a 0.5-block error is applied over two ticks at 0.25
            // each.
            if (shouldSnapPrediction(positionError)) {
                this.setPos(authoritativePosition);
                this.pendingPositionCorrection = Vec3.ZERO;
            } else if (shouldSmoothPrediction(positionError)) {
                this.pendingPositionCorrection = this.pendingPositionCorrection.add(positionError);
            }

            // Keeps any change made since that prediction and adds the server's difference.
            correctedVelocity = reconcilePredictedVelocity(this.getDeltaMovement(), predicted.velocity(),
                authoritativeVelocity);
            int acknowledgedSequence = snapshot.inputSequence();
            // Drops the acknowledged entry and everything older, since later snapshots supersede
            // them.
            this.predictedFlightStates.removeIf(state -> state.sequence() <= acknowledgedSequence);
        } else if (this.position().distanceTo(authoritativePosition) >= POSITION_SNAP_DISTANCE) {
            this.setPos(authoritativePosition);
            this.pendingPositionCorrection = Vec3.ZERO;
            correctedVelocity = authoritativeVelocity;
        } else {
            correctedVelocity = limitMountedFlightVelocity(this.getDeltaMovement()
                .lerp(authoritativeVelocity, 0.35));
        }

        this.setDeltaMovement(correctedVelocity);
        // Feeds the corrected value into the flight integrator so the next travel step starts from
        // it.
        if (snapshot.flying()) {
            this.mountedFlightVelocity = correctedVelocity;
            this.hasMountedFlightVelocity = true;
        }
    }

    /**
     * Only the floating-point fields can be NaN or infinite; flags and integers need no check.
     */
    static boolean isFiniteFlightSnapshot(DragonFlightSnapshotS2CPacket snapshot) {
        return Double.isFinite(snapshot.x()) && Double.isFinite(snapshot.y()) && Double.isFinite(snapshot.z())
            && Double.isFinite(snapshot.velocityX()) && Double.isFinite(snapshot.velocityY())
            && Double.isFinite(snapshot.velocityZ()) && Float.isFinite(snapshot.yRot())
            && Float.isFinite(snapshot.xRot()) && Float.isFinite(snapshot.stamina());
    }

    /**
     * Exactly 4 blocks snaps; shouldSmoothPrediction excludes 4 and anything at or below 0.05.
     */
    static boolean shouldSnapPrediction(Vec3 positionError) {
        return positionError.length() >= POSITION_SNAP_DISTANCE;
    }

    static boolean shouldSmoothPrediction(Vec3 positionError) {
        double distance = positionError.length();
        return distance > POSITION_CORRECTION_EPSILON && distance < POSITION_SNAP_DISTANCE;
    }

    /**
     * Example: current (1,0,0), predicted (1,0,0), server (0.8,0,0) gives (0.8,0,0). The result is
     * clamped to the mounted speed limit.
     */
    static Vec3 reconcilePredictedVelocity(Vec3 currentVelocity, Vec3 predictedVelocity,
        Vec3 authoritativeVelocity) {
        return limitMountedFlightVelocity(currentVelocity.add(authoritativeVelocity.subtract(predictedVelocity)));
    }

    /**
     * Client-side update from a rider action response. Equal or newer sequences apply. A rejected
     * action on the ground restores the given velocity and invalidates the carried velocity; in
     * flight with no carried velocity, the given one seeds it. Gravity stays on, as travel has it
     * for a stage five rider.
     */
    public void reconcileRiderState(int sequence, boolean flying, float authoritativeStamina, boolean accepted,
        Vec3 rejectedVelocity) {
        if (!this.level().isClientSide() || sequence < this.lastReconciledRiderSequence) {
            return;
        }

        this.lastReconciledRiderSequence = sequence;
        this.entityData.set(DATA_FLYING, flying);
        this.entityData.set(DATA_STAMINA, Mth.clamp(authoritativeStamina, 0.0F, MAX_STAMINA));
        if (!accepted && !flying) {
            this.setDeltaMovement(rejectedVelocity);
            this.mountedFlightVelocity = rejectedVelocity;
            this.hasMountedFlightVelocity = false;
        } else if (flying && !this.hasMountedFlightVelocity) {
            this.mountedFlightVelocity = rejectedVelocity;
            this.hasMountedFlightVelocity = true;
        }

        this.setNoGravity(false);
    }

    /**
     * Jump logic shared by server and client prediction. In flight it flaps if the cooldown allows
     * and 15 stamina is available. On the ground, a second jump inside the window takes off and a
     * first one jumps. Airborne without flight mode it does nothing.
     */
    private boolean handleJumpAction(LivingEntity rider, boolean notifyNoStamina) {
        if (this.isFlyingMode()) {
                        if (this.manualFlapCooldown > 0) {
                                return false;
                        }

            if (!this.consumeStamina(FLAP_COST)) {
                if (notifyNoStamina) {
                    this.notifyOwner("message.brivibex.dragon.no_stamina");
                }

                return false;
            }

                        Vec3 currentVelocity = this.hasMountedFlightVelocity ? this.mountedFlightVelocity : this.getDeltaMovement();
                        // The flap adds 1.5 along the rider's look and clamps to 3.5, starting
                        // from the carried velocity when there is one. Setting hurtMarked makes
                        // the server send the new velocity to clients.
                        this.mountedFlightVelocity = applyWingFlapBoost(currentVelocity, rider.getLookAngle().normalize());
                        this.hasMountedFlightVelocity = true;
                        this.manualFlapCooldown = MANUAL_FLAP_COOLDOWN_TICKS;
                        this.setDeltaMovement(this.mountedFlightVelocity);
                        this.entityData.set(DATA_FLAP_TICKS, MANUAL_FLAP_ANIMATION_TICKS);
                        // The sound plays only on the server so client prediction does not play it
                        // twice.
                        if (this.level() instanceof ServerLevel serverLevel) {
                                serverLevel.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                                                SoundSource.NEUTRAL, 1.2F, 0.9F + this.random.nextFloat() * 0.15F);
                        }
                        this.hurtMarked = true;
                        return true;
        }

                // A second jump within the double-tap window launches the dragon into flight.
                int ticksSinceGroundJump = this.tickCount - this.lastGroundJumpTick;
                if (this.lastGroundJumpTick != Integer.MIN_VALUE
                                && ticksSinceGroundJump >= 0
                                && ticksSinceGroundJump <= TAKEOFF_DOUBLE_TAP_WINDOW_TICKS) {
                        // Launch: vertical speed at least 0.68 plus 0.2 forward along the body
                        // yaw, then a rocket-style push toward the rider's look, clamped. Clearing
                        // lastGroundJumpTick stops a third tap from launching again.
                        this.entityData.set(DATA_FLYING, true);
                        this.setNoGravity(false);
                        Vec3 velocity = this.getDeltaMovement();
                        Vec3 forward = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(0.2);
                        Vec3 launchVelocity = new Vec3(velocity.x + forward.x,
                                        Math.max(velocity.y, TAKEOFF_VELOCITY),
                                        velocity.z + forward.z);
                        this.mountedFlightVelocity = limitMountedFlightVelocity(applyFireworkRocketBoost(launchVelocity,
                                        rider.getLookAngle().normalize()));
                        this.hasMountedFlightVelocity = true;
                        this.setDeltaMovement(this.mountedFlightVelocity);
                        this.takeoffGraceTicks = TAKEOFF_GROUNDED_GRACE_TICKS;
                        this.hurtMarked = true;
                        this.lastGroundJumpTick = Integer.MIN_VALUE;
                        return true;
                }

                // A first jump from the ground sets vertical speed to 1.05 and records the tick so
                // a quick second tap can launch.
                if (this.onGround()) {
                        Vec3 velocity = this.getDeltaMovement();
                        this.setDeltaMovement(velocity.x, GROUND_JUMP_VELOCITY, velocity.z);
                        this.hurtMarked = true;
                        this.lastGroundJumpTick = this.tickCount;
                        return true;
                }

                return false;
    }

    /**
     * All-or-nothing: with 20 stamina a flap (15) succeeds and leaves 5, while breath (30) fails
     * and spends nothing.
     */
    private boolean consumeStamina(float amount) {
        if (this.stamina() < amount) {
            return false;
        }

        this.entityData.set(DATA_STAMINA, this.stamina() - amount);
        return true;
    }

    /**
     * Ground melee for the rider with a 20-tick cooldown. The hit box is centered 3 blocks ahead
     * along the rider's yaw (pitch ignored) and extends 2.6 sideways and 1.6 vertically. Each hit
     * deals the attack attribute and pushes 0.65 forward and 0.2 up.
     */
    private void performSwipeAttack(ServerPlayer rider) {
        if (this.swipeCooldown > 0 || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.swipeCooldown = 20;
        Vec3 forward = Vec3.directionFromRotation(0.0F, rider.getYRot()).normalize();
        Vec3 center = this.position().add(forward.scale(3.0));
        AABB area = new AABB(center, center).inflate(2.6, 1.6, 2.6);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(
            LivingEntity.class, area, potentialTarget -> potentialTarget != this
                && potentialTarget != rider && potentialTarget.isAlive() && this.canAttack(potentialTarget))) {
            target.hurtServer(serverLevel, this.damageSources().mobAttack(this),
                (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
            target.addDeltaMovement(forward.scale(0.65).add(0.0, 0.20, 0.0));
            target.hurtMarked = true;
        }

        serverLevel.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.NEUTRAL,
            1.4F, 0.65F);
        serverLevel.sendParticles(this.variant().particle(), center.x, center.y + 0.8, center.z, 18, 1.6, 0.7, 1.6, 0.03);
    }

    /**
     * Mounted breath. The cooldown is checked first, and it only starts after stamina is paid, so
     * a failed stamina check leaves no cooldown. Damage is the variant's full breath damage
     * without stage scaling.
     */
    private void performBreathAttack(ServerPlayer rider) {
        if (this.breathCooldown > 0 || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!this.consumeStamina(BREATH_COST)) {
            this.notifyOwner("message.brivibex.dragon.no_stamina");
            return;
        }

        this.breathCooldown = this.variant().breathCooldownTicks();
        Vec3 direction = rider.getLookAngle().normalize();
        boolean killedTarget = this.executeBreathAttack(serverLevel, direction, rider, this.variant().breathDamage());
        if (killedTarget) {
            serverLevel.playSound(null, this.blockPosition(), BriviBexSounds.DRAGON_BREATH_KILL_HORN,
                SoundSource.NEUTRAL, 1.6F, 1.0F);
        }

        if (this.random.nextInt(10) == 0) {
            serverLevel.playSound(null, this.blockPosition(),
                this.random.nextBoolean() ? BriviBexSounds.DRAGON_DRACARYS_SHORT : BriviBexSounds.DRAGON_DRACARYS_LONG,
                SoundSource.NEUTRAL, 1.5F, 1.0F);
        }
    }

    /**
     * Casts the beam, finds its impact, damages along it, then splashes around the impact. Range
     * is 72 when the excluded entity is a player and 24 otherwise. It returns true if any hit
     * entity is dead afterwards.
     */
    private boolean executeBreathAttack(ServerLevel serverLevel, Vec3 direction,
        LivingEntity excludedTarget, float damage) {
        boolean killedTarget = false;
        Vec3 start = this.getEyePosition().add(0.0, -0.25, 0.0);
        double requestedRange = excludedTarget instanceof Player
            ? MOUNTED_BREATH_RANGE
            : 24.0;
        Vec3 requestedEnd = start.add(direction.scale(requestedRange));
        // Blocks with collision stop the beam and fluids do not. With no block hit, the beam ends
        // at full range.
        HitResult blockHit = serverLevel.clip(new ClipContext(start, requestedEnd,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 impact = blockHit.getType() == HitResult.Type.MISS
            ? requestedEnd
            : blockHit.getLocation();
        AABB searchArea = new AABB(start, impact).inflate(BREATH_BEAM_RADIUS);
        double closestImpactDistance = start.distanceTo(impact);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, searchArea,
            potentialTarget -> potentialTarget != this && potentialTarget != excludedTarget
                && potentialTarget.isAlive() && this.canAttack(potentialTarget))) {
            // Shortens the beam to the nearest entity it passes through, using boxes inflated by
            // 0.45 so near misses still stop it.
            Optional<Vec3> intersection = target.getBoundingBox().inflate(0.45).clip(start, impact);
            if (intersection.isPresent()) {
                double distance = start.distanceTo(intersection.get());
                if (distance < closestImpactDistance) {
                    closestImpactDistance = distance;
                    impact = intersection.get();
                }
            }
        }

        double actualRange = start.distanceTo(impact);
        // About 1.5 particle bursts per block, between 1 and 108. A full 72-block beam gives
        // exactly 108; a 10-block beam gives 15.
        int particleSteps = Mth.clamp((int) Math.ceil(actualRange * 1.5), 1, 108);
        for (int step = 1; step <= particleSteps; step++) {
            Vec3 point = start.lerp(impact, (double) step / particleSteps);
            serverLevel.sendParticles(this.variant().particle(), point.x, point.y, point.z,
                2, 0.16, 0.16, 0.16, 0.015);
        }

        AABB beamArea = new AABB(start, impact).inflate(BREATH_BEAM_RADIUS);
        Set<LivingEntity> beamTargets = new HashSet<>();
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, beamArea,
            potentialTarget -> potentialTarget != this && potentialTarget != excludedTarget
                && potentialTarget.isAlive() && this.canAttack(potentialTarget))) {
            Vec3 relative = target.getBoundingBox().getCenter().subtract(start);
            double along = relative.dot(direction);
            // Projection onto the beam: entities behind the mouth are skipped, and half the
            // target's width past the impact is allowed so the entity that stopped the beam still
            // counts.
            if (along < 0.0 || along > actualRange + target.getBbWidth() * 0.5) {
                continue;
            }

            // Perpendicular distance from the ray; only entities within the beam radius of 2.6 are
            // hit.
            double distanceFromRay = relative.subtract(direction.scale(along)).length();
            if (distanceFromRay > BREATH_BEAM_RADIUS) {
                continue;
            }

            target.hurtServer(serverLevel, this.damageSources().mobAttack(this), damage);
            if (!target.isAlive()) {
                killedTarget = true;
            }

            this.applyVariantBreathEffect(target);
            // Recorded so the impact splash below does not hit the same entity a second time.
            beamTargets.add(target);
        }

        this.spawnVariantBreathImpact(serverLevel, impact);
        // The splash area is a cube 8 blocks across around the impact and deals 55% of the beam
        // damage.
        AABB impactArea = new AABB(impact, impact).inflate(BREATH_IMPACT_RADIUS);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, impactArea,
            potentialTarget -> potentialTarget != this && potentialTarget != excludedTarget
                && !beamTargets.contains(potentialTarget) && potentialTarget.isAlive()
                && this.canAttack(potentialTarget))) {
            target.hurtServer(serverLevel, this.damageSources().mobAttack(this), damage * 0.55F);
            if (!target.isAlive()) {
                killedTarget = true;
            }

            this.applyVariantBreathEffect(target);
        }

        serverLevel.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.NEUTRAL,
            1.6F, 1.15F);
        return killedTarget;
    }

    /**
     * Shared impact burst, then variant-specific particles, then the lingering hazard and an
     * explosion sound with pitch between 0.85 and 1.1.
     */
    private void spawnVariantBreathImpact(ServerLevel serverLevel, Vec3 impact) {
        serverLevel.sendParticles(this.variant().particle(), impact.x, impact.y, impact.z, 55, 1.5, 1.2, 1.5, 0.11);
        switch (this.variant()) {
            case BLACK_DREAD -> {
                serverLevel.sendParticles(ParticleTypes.FLAME, impact.x, impact.y, impact.z, 40, 1.35, 1.0, 1.35, 0.10);
                serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, impact.x, impact.y, impact.z, 22, 1.1, 0.8, 1.1, 0.055);
            }
            case STORMWING -> {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, impact.x, impact.y, impact.z, 70, 1.8, 1.4, 1.8, 0.20);
                serverLevel.sendParticles(ParticleTypes.END_ROD, impact.x, impact.y, impact.z, 12, 0.6, 0.6, 0.6, 0.12);
            }
            case ASHFANG -> {
                serverLevel.sendParticles(ParticleTypes.ASH, impact.x, impact.y, impact.z, 65, 1.8, 1.3, 1.8, 0.075);
                serverLevel.sendParticles(ParticleTypes.SMOKE, impact.x, impact.y, impact.z, 28, 1.25, 0.9, 1.25, 0.045);
            }
            case VERDANT_WYRM -> {
                serverLevel.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, impact.x, impact.y, impact.z, 70, 2.0, 1.4, 2.0, 0.045);
                serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, impact.x, impact.y, impact.z, 24, 1.45, 1.0, 1.45, 0.08);
            }
            case FROSTSCALE -> {
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, impact.x, impact.y, impact.z, 75, 2.0, 1.35, 2.0, 0.10);
                serverLevel.sendParticles(ParticleTypes.CLOUD, impact.x, impact.y, impact.z, 20, 1.4, 0.75, 1.4, 0.035);
            }
        }

        this.spawnVariantBreathHazard(serverLevel, impact);
        serverLevel.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.NEUTRAL, 0.75F,
            0.85F + this.random.nextFloat() * 0.25F);
    }

    /**
     * VERDANT_WYRM leaves a poison cloud. Other variants find a surface near the impact and fill a
     * disc of radius 2 (13 cells with x²+z² ≤ 4), each with a 78% chance, re-searching the surface
     * from one block above each offset. The center is placed last.
     */
    private void spawnVariantBreathHazard(ServerLevel serverLevel, Vec3 impact) {
        if (this.variant() == DragonVariant.VERDANT_WYRM) {
            this.spawnVenomCloud(serverLevel, impact);
            return;
        }

        BlockPos center = findBreathHazardSurface(serverLevel, BlockPos.containing(impact));
        if (center == null) {
            return;
        }

        int radius = 2;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius && this.random.nextFloat() <= 0.78F) {
                    BlockPos surface = findBreathHazardSurface(serverLevel, center.offset(x, 1, z));
                    if (surface != null) {
                        this.placeVariantBreathBlock(serverLevel, surface);
                    }
                }
            }
        }
        this.placeVariantBreathBlock(serverLevel, center);
    }

    /**
     * Checks 11 heights from 2 above down to 8 below and returns the first air block resting on a
     * non-air block, or null if none.
     */
    private static BlockPos findBreathHazardSurface(ServerLevel level, BlockPos origin) {
        for (int offset = 2; offset >= -8; offset--) {
            BlockPos candidate = origin.offset(0, offset, 0);
            if (level.getBlockState(candidate).isAir()
                && !level.getBlockState(candidate.below()).isAir()) {
                return candidate;
            }
        }

        return null;
    }

    private void placeVariantBreathBlock(ServerLevel level, BlockPos pos) {
        switch (this.variant()) {
            case BLACK_DREAD -> {
                // Fire is placed only where vanilla fire could survive. VERDANT_WYRM places
                // nothing here because its hazard is the cloud.
                if (Blocks.FIRE.defaultBlockState().canSurvive(level, pos)) {
                    level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
                }
            }
            case STORMWING -> AfterShockBlock.place(level, pos);
            case ASHFANG -> WildfireBlock.place(level, pos);
            case FROSTSCALE -> FrostPatchBlock.place(level, pos);
            case VERDANT_WYRM -> {
            }
        }
    }

    /**
     * Refreshes this dragon's own cloud if one is within 3.25 blocks, extending it to at least 100
     * ticks instead of stacking a new one. The box query is a cube, so the distance check narrows
     * it to a sphere.
     */
    private void spawnVenomCloud(ServerLevel level, Vec3 center) {
        AABB nearbyArea = new AABB(center, center).inflate(VERDANT_CLOUD_RADIUS);
        for (AreaEffectCloud cloud : level.getEntitiesOfClass(AreaEffectCloud.class, nearbyArea,
                existingCloud -> existingCloud.getOwner() == this)) {
            if (cloud.position().distanceToSqr(center) <= 3.25 * 3.25) {
                cloud.setDuration(Math.max(cloud.getDuration(), VERDANT_CLOUD_LIFETIME_TICKS));
                return;
            }
        }

        AreaEffectCloud cloud = new AreaEffectCloud(level, center.x, center.y, center.z);
        cloud.setOwner(this);
        cloud.setRadius((float) VERDANT_CLOUD_RADIUS);
        cloud.setWaitTime(0);
        cloud.setDuration(VERDANT_CLOUD_LIFETIME_TICKS);
        // Each entity affected shrinks the cloud by 0.15 and shortens it by 5 ticks. It also
        // shrinks by 0.0125 per tick, so an untouched cloud goes from 3.25 to 2.0 over its 100
        // ticks.
        cloud.setRadiusOnUse(-0.15F);
        cloud.setDurationOnUse(-5);
        cloud.setRadiusPerTick(-0.0125F);
        cloud.setPotionDurationScale(0.5F);
        cloud.setPotionContents(new PotionContents(Optional.empty(), Optional.of(VERDANT_CLOUD_COLOR),
            List.of(new MobEffectInstance(MobEffects.POISON, VERDANT_CLOUD_EFFECT_TICKS, 0),
                new MobEffectInstance(MobEffects.WEAKNESS, VERDANT_CLOUD_EFFECT_TICKS, 0)),
            Optional.empty()));
        level.addFreshEntity(cloud);
    }

    /**
     * BLACK_DREAD sets targets on fire for 5 seconds. FROSTSCALE raises freezing to at least 180
     * ticks without lowering a longer value. Any variant breath effect is applied on top, credited
     * to the dragon.
     */
    private void applyVariantBreathEffect(LivingEntity target) {
        if (this.variant() == DragonVariant.BLACK_DREAD) {
            target.igniteForSeconds(5.0F);
        } else if (this.variant() == DragonVariant.FROSTSCALE) {
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), 180));
        }

        if (this.variant().breathEffect().effect() != null) {
            target.addEffect(new MobEffectInstance(this.variant().breathEffect().effect(),
                this.variant().breathEffect().durationTicks()), this);
        }
    }

    @Override
    public LivingEntity getControllingPassenger() {
        Entity passenger = this.getFirstPassenger();
        if (!(passenger instanceof Player player) || this.growthStage() != 5) {
            return null;
        }

        if (this.level().isClientSide() || this.isOwnedBy(player)) {
            return player;
        }

        return null;
    }

    public boolean hasServerAuthoritativeRider() {
        return this.growthStage() == 5 && this.getControllingPassenger() instanceof Player;
    }

    @Override
    public boolean isClientAuthoritative() {
        return !this.hasServerAuthoritativeRider() && super.isClientAuthoritative();
    }

    public boolean isFlyingVehicle() {
        return this.isFlyingMode();
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        super.positionRider(passenger, moveFunction);
        if (!this.level().isClientSide() && passenger instanceof ServerPlayer rider
            && rider == this.getControllingPassenger() && this.lastRiderMovementSyncTick != this.tickCount) {
            this.lastRiderMovementSyncTick = this.tickCount;
            Vec3 authoritativeMovement = new Vec3(this.getX() - this.xo, this.getY() - this.yo, this.getZ() - this.zo);
            ((ServerAuthoritativeVehicleMovement) rider.connection)
                .brivibex$recordServerVehicleMovement(this, authoritativeMovement);
        }
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        if (this.level() instanceof ServerLevel serverLevel && passenger instanceof ServerPlayer rider
            && this.getControllingPassenger() == rider) {
            MountedDragonPlayerCounter.add(rider);
            this.updateMountedChunkTicket(serverLevel);
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Read before super removes the passenger, because afterwards the first seat no longer
        // shows who it was.
        boolean wasControllingRider = passenger == this.getFirstPassenger();
        super.removePassenger(passenger);
        if (wasControllingRider) {
            if (passenger instanceof ServerPlayer rider) {
                MountedDragonPlayerCounter.remove(rider);
            }
            this.releaseMountedChunkTicket();
            this.lastGroundJumpTick = Integer.MIN_VALUE;
            this.takeoffGraceTicks = 0;
            this.clearMountedFlightVelocity();
            this.clearFlightAuthorityState();
            this.lastRiderMovementSyncTick = Integer.MIN_VALUE;
            // A dragon still in flight mode gets no gravity so it hovers after the rider leaves
            // instead of dropping.
            if (this.isFlyingMode()) {
                this.setNoGravity(true);
            }
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        for (Entity passenger : this.getPassengers()) {
            if (passenger instanceof ServerPlayer rider) {
                MountedDragonPlayerCounter.remove(rider);
            }
        }

        this.releaseMountedChunkTicket();
        this.clearFlightAuthorityState();
        super.remove(reason);
    }

    /**
     * Holds the ticket only while a stage 5 player controls the dragon and releases it otherwise.
     */
    private void updateMountedChunkTicket(ServerLevel serverLevel) {
        if (!this.hasServerAuthoritativeRider()) {
            this.releaseMountedChunkTicket();
            return;
        }

        this.maintainMountedChunkTicket(serverLevel);
    }

    /**
     * No-op while the level and chunk are unchanged. The new ticket is acquired before the old one
     * is released, so the two areas overlap briefly instead of leaving a gap.
     */
    private void maintainMountedChunkTicket(ServerLevel serverLevel) {
        ChunkPos currentChunk = this.chunkPosition();
        if (this.mountedTicketLevel == serverLevel && currentChunk.equals(this.mountedTicketChunk)) {
            return;
        }

        BriviBexTicketTypes.acquireMountedDragonTicket(serverLevel, currentChunk,
            MOUNTED_CHUNK_TICKET_RADIUS);
        this.releaseMountedChunkTicket();
        this.mountedTicketLevel = serverLevel;
        this.mountedTicketChunk = currentChunk;
    }

    /**
     * Safe to call repeatedly; it returns early once the fields are null.
     */
    private void releaseMountedChunkTicket() {
        if (this.mountedTicketLevel == null || this.mountedTicketChunk == null) {
            return;
        }

        BriviBexTicketTypes.releaseMountedDragonTicket(this.mountedTicketLevel,
            this.mountedTicketChunk, MOUNTED_CHUNK_TICKET_RADIUS);
        this.mountedTicketLevel = null;
        this.mountedTicketChunk = null;
    }

    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        float yRot = this.hasFreshServerFlightInput() ? this.serverFlightYRot : rider.getYRot();
        float xRot = this.hasFreshServerFlightInput() ? this.serverFlightXRot : rider.getXRot();
        this.setYRot(yRot);
        this.setXRot(this.isFlyingMode() ? xRot * 0.7F : 0.0F);
        super.tickRidden(rider, input);
    }

    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        if (!this.level().isClientSide()) {
            if (!this.hasFreshServerFlightInput()) {
                return Vec3.ZERO;
            }

            return new Vec3(this.serverFlightSideways * 0.5F, 0.0, this.serverFlightForward);
        }

        return new Vec3(rider.xxa * 0.5F, 0.0, rider.zza);
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        return 0.3F;
    }

    @Override
    public void travel(Vec3 input) {
                LivingEntity rider = this.getControllingPassenger();
        if (this.growthStage() < 5) {
            this.setNoGravity(!this.isOrderedToSit());
            super.travel(input);
            return;
        }

        if (rider == null) {
            this.setNoGravity(!this.isOrderedToSit());
            super.travel(input);
            return;
        }

        if (!this.isFlyingMode()) {
            this.clearMountedFlightVelocity();
            this.setNoGravity(false);
            super.travel(input);
            this.applyPendingPositionCorrection();
            return;
        }

        this.setNoGravity(false);

                float flightYRot = this.hasFreshServerFlightInput() ? this.serverFlightYRot : rider.getYRot();
                float flightXRot = this.hasFreshServerFlightInput() ? this.serverFlightXRot : rider.getXRot();
                Vec3 look = Vec3.directionFromRotation(flightXRot, flightYRot).normalize();
                Vec3 previousVelocity = this.hasMountedFlightVelocity ? this.mountedFlightVelocity : this.getDeltaMovement();
                // Integrates from the carried velocity rather than the delta movement, and the
                // result is clamped to 3.5 before use.
                Vec3 velocity = calculateElytraFlightVelocity(previousVelocity, look, flightXRot, this.getEffectiveGravity());
                this.mountedFlightVelocity = limitMountedFlightVelocity(velocity);
                this.hasMountedFlightVelocity = true;

                // Stop rather than fly into chunks that are not ticking.
                BlockPos nextPosition = BlockPos.containing(this.position().add(this.mountedFlightVelocity));
                // The server checks entity ticking at the next block; the client can only check
                // whether that chunk is loaded.
                boolean nextPositionCanTick = this.level() instanceof ServerLevel serverLevel
                                ? serverLevel.isPositionEntityTicking(nextPosition)
                                : this.level().hasChunkAt(nextPosition);
                if (!nextPositionCanTick) {
                        this.mountedFlightVelocity = Vec3.ZERO;
                }

                this.setDeltaMovement(this.mountedFlightVelocity);

                this.move(MoverType.SELF, this.mountedFlightVelocity);
                this.applyPendingPositionCorrection();

        // Reached only on the flight path; the early returns above leave animation to vanilla
        // travel.
        this.calculateEntityAnimation(false);
    }

    /**
     * Client-only. It moves at most 0.25 blocks per tick toward the pending offset. Example: 0.6
     * pending moves 0.25, then 0.25, then 0.1, and the remainder drops to zero.
     */
    private void applyPendingPositionCorrection() {
        if (!this.level().isClientSide() || this.pendingPositionCorrection.lengthSqr() <= 1.0E-8) {
            return;
        }

        double distance = this.pendingPositionCorrection.length();
        Vec3 correction = this.pendingPositionCorrection
            .scale(Math.min(MAX_POSITION_CORRECTION_PER_TICK, distance) / distance);
        Vec3 before = this.position();
        this.move(MoverType.SELF, correction);
        Vec3 applied = this.position().subtract(before);
        // If collisions let through less than a quarter of the step (squared ratio 1/16), the
        // correction is dropped rather than pushed into the obstacle tick after tick.
        if (applied.lengthSqr() < correction.lengthSqr() * 0.0625) {
            this.pendingPositionCorrection = Vec3.ZERO;
            return;
        }

        this.pendingPositionCorrection = this.pendingPositionCorrection.subtract(applied);
        if (this.pendingPositionCorrection.length() <= POSITION_CORRECTION_EPSILON) {
            this.pendingPositionCorrection = Vec3.ZERO;
        }
    }

    private void clearMountedFlightVelocity() {
                this.mountedFlightVelocity = Vec3.ZERO;
                this.hasMountedFlightVelocity = false;
        }

    /**
     * Resets server input tracking and client prediction. The stored yaw and pitch are left, but
     * with the tick reset to MIN_VALUE they are not read until new input arrives.
     */
    private void clearFlightAuthorityState() {
        this.lastFlightInputSequence = -1;
        this.lastFlightInputTick = Integer.MIN_VALUE;
        this.serverFlightSideways = 0.0F;
        this.serverFlightForward = 0.0F;
        this.predictedFlightStates.clear();
        this.pendingPositionCorrection = Vec3.ZERO;
        this.lastFlightSnapshotTick = Integer.MIN_VALUE;
    }

        /**
         * Keeps direction and scales down to length 3.5. Example: (4,0,3) has length 5 and becomes
         * (2.8,0,2.1).
         */
        private static Vec3 limitMountedFlightVelocity(Vec3 velocity) {
                double speedSqr = velocity.lengthSqr();
                double maximumSqr = MAX_MOUNTED_FLIGHT_VELOCITY * MAX_MOUNTED_FLIGHT_VELOCITY;
                return speedSqr > maximumSqr ? velocity.scale(MAX_MOUNTED_FLIGHT_VELOCITY / Math.sqrt(speedSqr)) : velocity;
        }

        /**
         * Glide step driven by pitch. pitchLift is cos²(pitch): level flight feels a quarter of
         * gravity and a vertical dive all of it. Falling turns vertical speed into forward speed,
         * looking up (negative pitch) trades horizontal speed for climb, heading eases 10% toward
         * the look, and drag applies at the end.
         */
        static Vec3 calculateElytraFlightVelocity(Vec3 velocity, Vec3 look, float pitchDegrees,
                double effectiveGravity) {
                float pitch = pitchDegrees * ((float) Math.PI / 180.0F);
                double lookHorizontal = Math.sqrt(look.x * look.x + look.z * look.z);
                double horizontalSpeed = velocity.horizontalDistance();
                double pitchLift = Mth.square(Math.cos(pitch));
                // Example at pitch 0, gravity 0.08 and zero velocity: y becomes -0.02, recovery
                // adds 0.002 back, and after drag y is about -0.0176.
                Vec3 result = velocity.add(0.0, effectiveGravity * (-1.0 + pitchLift * 0.75), 0.0);

                if (result.y < 0.0 && lookHorizontal > 0.0) {
                        double descentRecovery = result.y * -0.1 * pitchLift;
                        result = result.add(look.x * descentRecovery / lookHorizontal, descentRecovery,
                                        look.z * descentRecovery / lookHorizontal);
                }

                if (pitch < 0.0F && lookHorizontal > 0.0) {
                        double pullUp = horizontalSpeed * -Mth.sin(pitch) * 0.04;
                        result = result.add(-look.x * pullUp / lookHorizontal, pullUp * 3.2,
                                        -look.z * pullUp / lookHorizontal);
                }

                if (lookHorizontal > 0.0) {
                        result = result.add((look.x / lookHorizontal * horizontalSpeed - result.x) * 0.1, 0.0,
                                        (look.z / lookHorizontal * horizontalSpeed - result.z) * 0.1);
                }

                return result.multiply(0.99, 0.98, 0.99);
        }

        /**
         * Moves each axis halfway toward 1.5 times the look plus 0.1 times the look. Example: look
         * straight up from rest gives a vertical speed of 0.85.
         */
        static Vec3 applyFireworkRocketBoost(Vec3 velocity, Vec3 look) {
                return velocity.add(look.x * 0.1 + (look.x * 1.5 - velocity.x) * 0.5,
                                look.y * 0.1 + (look.y * 1.5 - velocity.y) * 0.5,
                                look.z * 0.1 + (look.z * 1.5 - velocity.z) * 0.5);
        }

        /**
         * The look vector is renormalized so the impulse is exactly 1.5 before clamping.
         */
        static Vec3 applyWingFlapBoost(Vec3 velocity, Vec3 look) {
                return limitMountedFlightVelocity(velocity.add(look.normalize().scale(FLAP_VELOCITY_IMPULSE)));
        }

        /**
         * One client prediction: the position and velocity reached after applying the input with
         * this sequence.
         */
        private record PredictedFlightState(int sequence, Vec3 position, Vec3 velocity) {
        }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (this.isTame() && this.isOwnedBy(player) && player.isSecondaryUseActive()) {
            if (!this.level().isClientSide()) {
                boolean sitting = !this.isOrderedToSit();
                this.setOrderedToSit(sitting);
                this.setTarget(null);
                this.navigation.stop();
                if (sitting) {
                    this.entityData.set(DATA_FLYING, false);
                    this.setNoGravity(false);
                }
            }

            return this.interactionResult();
        }

        if (this.variant().isPreferredFood(stack)) {
            if (!this.isTame()) {
                // Food is consumed on both sides, but the taming roll happens only on the server.
                consumeFood(player, stack);
                if (!this.level().isClientSide()) {
                    if (this.random.nextInt(3) == 0) {
                        this.tame(player);
                        this.setOrderedToSit(false);
                        this.level().broadcastEntityEvent(this, (byte) 7);
                    } else {
                        this.level().broadcastEntityEvent(this, (byte) 6);
                    }
                }

                return this.interactionResult();
            }

            if (this.isOwnedBy(player)) {
                consumeFood(player, stack);
                if (!this.level().isClientSide()) {
                    this.heal(6.0F);
                    // A hungry dragon is fed through its gate instead of gaining XP, so feeding
                    // does not waste XP while it is blocked.
                    if (this.isHungryForGrowth()) {
                        this.clearGrowthGate();
                    } else {
                        this.awardGrowthXp(5);
                        this.sendGrowthStatus(player);
                    }
                    this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EAT.value(),
                            SoundSource.NEUTRAL, 1.0F, 1.0F);
                }

                return this.interactionResult();
            }
        }

        if (this.isTame() && this.isOwnedBy(player)) {
            if (this.growthStage() == 5 && !this.isOrderedToSit()) {
                if (!this.level().isClientSide()) {
                    player.startRiding(this);
                }

                return this.interactionResult();
            }

            if (!this.level().isClientSide()) {
                this.sendGrowthStatus(player);
            }

            return this.interactionResult();
        }

        return super.mobInteract(player, hand);
    }

    /**
     * The client reports plain success and the server reports server-side success.
     */
    private InteractionResult interactionResult() {
        return this.level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    private static void consumeFood(Player player, ItemStack stack) {
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    private void sendGrowthStatus(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Rounds ticks up to whole seconds: 21 ticks shows 2, and 0 shows 0. The gate is shown
            // 1-based out of 4, and the message goes to the action bar.
            int seconds = (this.gateCooldownTicks() + 19) / 20;
            serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.dragon.status",
                this.growthStage(), this.growthXp(), DragonGrowth.stageRequirement(this.growthStage()),
                this.hungerGate() + 1, 4, seconds), true);
        }
    }

    private void notifyOwner(String key) {
        // Messages reach the owner only when the owner is an online server player.
        LivingEntity owner = this.getOwner();
        if (owner instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.translatable(key, this.getDisplayName()), true);
        }
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return this.variant().isPreferredFood(stack);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (this.isOwnedBy(target)) {
            return false;
        }

        if (target instanceof TamableAnimal tameable && this.getOwner() != null && tameable.isOwnedBy(this.getOwner())) {
            return false;
        }

        return super.canAttack(target);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Successful melee hits start the 12-tick attack animation and apply the variant's breath
        // effect.
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            this.entityData.set(DATA_ATTACK_TICKS, 12);
        }
        if (hurt && target instanceof LivingEntity living && this.variant().breathEffect().effect() != null) {
            living.addEffect(new MobEffectInstance(this.variant().breathEffect().effect(),
                this.variant().breathEffect().durationTicks()), this);
        }

        return hurt;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Hitbox size per stage, indexed by stage minus one; stage 5 is 3.5 wide and 2.7 tall.
        float[] widths = { 0.55F, 1.15F, 1.75F, 2.45F, 3.50F };
        float[] heights = { 0.50F, 1.00F, 1.35F, 1.90F, 2.70F };
        int index = Mth.clamp(this.growthStage(), 1, 5) - 1;
        return EntityDimensions.scalable(widths[index], heights[index]);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("dragon_variant", this.variant().ordinal());
        output.putInt("growth_stage", this.growthStage());
        output.putInt("growth_xp", this.growthXp());
        output.putInt("hunger_gate", this.hungerGate());
        output.putBoolean("growth_hungry", this.isHungryForGrowth());
        output.putInt("gate_cooldown", this.gateCooldownTicks());
        output.putFloat("stamina", this.stamina());
        output.putBoolean("flying_mode", this.isFlyingMode());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_VARIANT, DragonVariant.byOrdinal(
            input.getIntOr("dragon_variant", DragonVariant.ASHFANG.ordinal())).ordinal());
        this.entityData.set(DATA_STAGE,
            Mth.clamp(input.getIntOr("growth_stage", 1), 1, 5));
        this.entityData.set(DATA_GROWTH_XP, Math.max(0, input.getIntOr("growth_xp", 0)));
        this.entityData.set(DATA_GATE, Mth.clamp(input.getIntOr("hunger_gate", 0), 0, 3));
        this.entityData.set(DATA_HUNGRY, input.getBooleanOr("growth_hungry", false));
        this.entityData.set(DATA_GATE_COOLDOWN, Math.max(0, input.getIntOr("gate_cooldown", 0)));
        this.entityData.set(DATA_STAMINA, Mth.clamp(input.getFloatOr("stamina", MAX_STAMINA), 0.0F, MAX_STAMINA));
        this.entityData.set(DATA_FLYING, input.getBooleanOr("flying_mode", false));
        this.applyStageAttributes(false);
        this.configureMovementForStage();
        this.refreshDimensions();
    }

    /**
     * Wandering flight goal that does not start or continue while the dragon is sitting or
     * carrying a passenger.
     */
    private static final class DragonRandomFlyingGoal extends WaterAvoidingRandomFlyingGoal {
        private final PetDragonEntity dragon;

        private DragonRandomFlyingGoal(PetDragonEntity dragon, double speedModifier) {
            super(dragon, speedModifier);
            this.dragon = dragon;
        }

        @Override
        public boolean canUse() {
            return !this.dragon.isOrderedToSit() && !this.dragon.isVehicle() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !this.dragon.isOrderedToSit() && !this.dragon.isVehicle() && super.canContinueToUse();
        }
    }
}
