/*
 * A block that, when given a dragon lure item, arms itself for a delayed summon of that lure's
 * dragon variant. Arming stores the variant in the block state and schedules a block tick. When
 * that tick fires, the state resets and the block tries to spawn the dragon at a random sturdy
 * surface spot 80 to 140 blocks away. If the summon fails, nearby players get a failure message.
 * While the block is armed, the client shows smoke and flame particles.
 */
package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEntities;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.WildDragonEntity;
import com.brivibex.item.DragonLureItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class DragonLurePyreBlock extends Block {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * 0 means no lure; values 1 up to the variant count hold a variant's ordinal plus one, so the
     * range covers every variant.
     */
    public static final IntegerProperty LURE = IntegerProperty.create("lure", 0, DragonVariant.values().length);
    private static final int SUMMON_DELAY_TICKS = 600;
    private static final int MIN_SUMMON_DISTANCE = 80;
    /**
     * nextInt excludes its bound, so the distance is 80 plus 0 to 60, which gives 80 to 140
     * blocks.
     */
    private static final int SUMMON_DISTANCE_VARIANCE = 61;
    private static final int SPAWN_ATTEMPTS = 24;
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 8.0, 15.0);

    public DragonLurePyreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(getStateDefinition().any()
                .setValue(ACTIVE, false)
                .setValue(LURE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, LURE);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any non-lure item only shows the lure-required message and reports success rather than
        // passing.
        if (!(stack.getItem() instanceof DragonLureItem lure)) {
            return notifyLureRequired(level, player);
        }
        // An armed pyre keeps the offered lure and only tells the player that it is already
        // active.
        if (state.getValue(ACTIVE)) {
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.dragon_lure_pyre.active"), true);
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Arming runs only on the server; when tryArm refuses, the result is PASS and no lure is
        // taken.
        if (!(level instanceof ServerLevel serverLevel) || !tryArm(serverLevel, pos, state, lure.variant())) {
            return InteractionResult.PASS;
        }

        // Players with instabuild, as in creative mode, keep their lure.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.translatable(
                    "message.brivibex.dragon_lure_pyre.armed",
                    Component.translatable("entity.brivibex." + lure.variant().id())
            ), true);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Returns false with no side effects when the state is not this pyre or is already armed;
     * otherwise it writes ACTIVE and LURE, schedules the summon tick SUMMON_DELAY_TICKS later and
     * plays an ignition sound.
     */
    public static boolean tryArm(ServerLevel level, BlockPos pos, BlockState state, DragonVariant variant) {
        if (!state.is(BriviBexBlocks.DRAGON_LURE_PYRE) || state.getValue(ACTIVE)) {
            return false;
        }
        // The plus one keeps 0 free for the unarmed state, so the first variant is stored as 1.
        int lureId = variant.ordinal() + 1;
        level.setBlockAndUpdate(pos, state.setValue(ACTIVE, true).setValue(LURE, lureId));
        level.scheduleTick(pos, BriviBexBlocks.DRAGON_LURE_PYRE, SUMMON_DELAY_TICKS);
        level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.0F, 0.75F);
        return true;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return notifyLureRequired(level, player);
    }

    private static InteractionResult notifyLureRequired(Level level, Player player) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.translatable("message.brivibex.dragon_lure_pyre.lure_required"), true);
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) {
            return;
        }
        int lureId = state.getValue(LURE);
        // The state is reset before the lure id is checked, so even an out-of-range id leaves the
        // pyre unarmed and usable again.
        level.setBlockAndUpdate(pos, state.setValue(ACTIVE, false).setValue(LURE, 0));
        if (lureId <= 0 || lureId > DragonVariant.values().length) {
            return;
        }
        // Undoes the plus-one offset: LURE 3 maps to values()[2].
        DragonVariant variant = DragonVariant.values()[lureId - 1];
        if (!summonDragon(level, pos, variant, random)) {
            // The pyre's block box inflated by 64 on each side, so players within a 129-block-wide
            // box hear about the failure.
            level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(64.0))
                    .forEach(player -> player.sendSystemMessage(
                            Component.translatable("message.brivibex.dragon_lure_pyre.failed"),
                            true));
        }
    }

    /**
     * Tries up to SPAWN_ATTEMPTS random points on a ring around the pyre and spawns at the first
     * one that passes every check; returns whether a dragon was added.
     */
    private static boolean summonDragon(ServerLevel level, BlockPos pyrePos, DragonVariant variant, RandomSource random) {
        EntityType<WildDragonEntity> type = entityType(variant);
        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int distance = MIN_SUMMON_DISTANCE + random.nextInt(SUMMON_DISTANCE_VARIANCE);
            // Polar to block offset: with angle 0 and distance 100, the spot is 100 blocks toward
            // +x from the pyre, with z unchanged.
            int x = pyrePos.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = pyrePos.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // Height of the top motion-blocking block with leaves ignored, so spots under tree
            // canopies resolve below the leaves.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos surface = new BlockPos(x, surfaceY, z);
            // Skips spots outside the world border or whose block below has no sturdy upward face.
            if (!level.getWorldBorder().isWithinBounds(surface) || !level.getBlockState(surface.below()).isFaceSturdy(level, surface.below(), Direction.UP)) {
                continue;
            }

            WildDragonEntity dragon = type.create(level, EntitySpawnReason.TRIGGERED);
            // A null entity ends the whole summon at once instead of trying the next spot.
            if (dragon == null) {
                return false;
            }
            // Centered on the block column, 18 blocks above the surface.
            dragon.setPos(x + 0.5, surfaceY + 18.0, z + 0.5);
            dragon.setYRot(random.nextFloat() * 360.0F);
            dragon.setPersistenceRequired();
            dragon.flyTowardLure(pyrePos);
            // A dragon whose box collides is dropped without being added, and the next attempt
            // creates a new one.
            if (!level.noCollision(dragon)) {
                continue;
            }
            level.addFreshEntity(dragon);
            level.sendParticles(variant.particle(), dragon.getX(), dragon.getY(), dragon.getZ(),
                    80, 2.5, 2.5, 2.5, 0.08);
            level.playSound(null, pyrePos, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4.0F, 0.8F);
            return true;
        }
        return false;
    }

    private static EntityType<WildDragonEntity> entityType(DragonVariant variant) {
        // The switch has no default, so it compiles only while it names every DragonVariant
        // constant; a new variant needs a case here.
        return switch (variant) {
            case FROSTSCALE -> BriviBexEntities.FROSTSCALE;
            case BLACK_DREAD -> BriviBexEntities.BLACK_DREAD;
            case STORMWING -> BriviBexEntities.STORMWING;
            case ASHFANG -> BriviBexEntities.ASHFANG;
            case VERDANT_WYRM -> BriviBexEntities.VERDANT_WYRM;
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Visuals run only while the pyre is armed: smoke on every call, plus a flame on about
        // half the calls, offset by a Gaussian jitter of scale 0.12 blocks.
        if (!state.getValue(ACTIVE)) {
            return;
        }
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.65;
        double z = pos.getZ() + 0.5;
        level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, 0.0, 0.06, 0.0);
        if (random.nextInt(2) == 0) {
            level.addParticle(ParticleTypes.FLAME,
                    x + random.nextGaussian() * 0.12,
                    y,
                    z + random.nextGaussian() * 0.12,
                    0.0, 0.025, 0.0);
        }
    }
}
