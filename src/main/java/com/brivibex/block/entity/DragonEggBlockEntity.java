/*
 * Incubates a placed dragon egg on the server and hatches it into a pet dragon. Each server tick,
 * serverTick checks the variant's condition: a lightning charge for STORMWING, otherwise a
 * matching block on one of the six adjacent faces. While the condition holds, incubationTicks
 * counts up toward HATCH_TICKS, driving a ten-stage crack overlay, sounds and particles; losing it
 * wipes the count. Both fields are saved and loaded, and the crack overlay is cleared whenever the
 * count resets, the egg hatches or the block entity is removed.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.BriviBexBlocks;
import com.brivibex.BriviBexEntities;
import com.brivibex.block.DragonEggBlock;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.PetDragonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DragonEggBlockEntity extends BlockEntity {

    /**
     * Ticks of uninterrupted incubation needed to hatch, ten minutes at the standard 20 ticks per
     * second; cracks begin at one twentieth of this, tick 600.
     */
    public static final int HATCH_TICKS = 12_000;
    /**
     * Interval in ticks at which the current crack stage is re-sent even when unchanged, so the
     * overlay keeps being renewed.
     */
    private static final int CRACK_REFRESH_TICKS = 20;

    /**
     * Consecutive ticks the condition has held; drops straight back to 0 when it fails.
     */
    private int incubationTicks;
    /**
     * Only set by chargeByLightning or by loading, and it is the sole incubation condition for
     * STORMWING eggs.
     */
    private boolean lightningCharged;

    public DragonEggBlockEntity(BlockPos pos, BlockState state) {
        super(BriviBexBlockEntities.DRAGON_EGG, pos, state);
    }

    /**
     * Only the first call has an effect: it sets the flag, marks the block entity for saving and,
     * on a server level, shows 40 spark particles and a higher-pitched thunder sound. Later calls
     * do nothing.
     */
    public void chargeByLightning() {
        if (!lightningCharged) {
            lightningCharged = true;
            setChanged();
            if (this.level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    this.worldPosition.getX() + 0.5,
                    this.worldPosition.getY() + 0.8,
                    this.worldPosition.getZ() + 0.5,
                    40,
                    0.45,
                    0.55,
                    0.45,
                    0.08
                );
                serverLevel.playSound(
                    null,
                    this.worldPosition,
                    SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.BLOCKS,
                    1.0F,
                    1.25F
                );
            }
        }
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, DragonEggBlockEntity egg) {
        DragonVariant variant = state.getValue(DragonEggBlock.VARIANT);
        // Losing the condition discards all progress rather than pausing it; the non-zero check
        // avoids sending the clear and marking for save on every idle tick.
        if (!egg.hasIncubationCondition(level, pos, variant)) {
            if (egg.incubationTicks != 0) {
                egg.incubationTicks = 0;
                egg.clearCracks(level, pos);
                egg.setChanged();
            }
            return;
        }

        // Stages are compared before and after the increment so the crack sound plays once per
        // stage change, including the first crack at tick 600, where the stage goes from -1 to 0.
        int previousCrackStage = crackStageForTicks(egg.incubationTicks);
        egg.incubationTicks++;
        int crackStage = crackStageForTicks(egg.incubationTicks);

        if (crackStage != previousCrackStage) {
            level.playSound(
                null,
                pos,
                SoundEvents.TURTLE_EGG_CRACK,
                SoundSource.BLOCKS,
                0.7F,
                0.85F + level.getRandom().nextFloat() * 0.2F
            );
        }

        // The overlay is sent on a stage change or every CRACK_REFRESH_TICKS; before tick 600 the
        // stage is -1, which shows no crack.
        if (crackStage != previousCrackStage || egg.incubationTicks % CRACK_REFRESH_TICKS == 0) {
            level.destroyBlockProgress(egg.crackAnimationId(), pos, crackStage);
        }

        // Every 100 ticks the variant's particles appear, growing from 5 at the start to 10 at
        // tick 12,000 (5 + 12000 / 2400). setChanged sits here, so the count is marked for saving
        // periodically rather than every tick.
        if (egg.incubationTicks % 100 == 0) {
            level.sendParticles(
                variant.particle(),
                pos.getX() + 0.5,
                pos.getY() + 0.85,
                pos.getZ() + 0.5,
                5 + egg.incubationTicks / 2_400,
                0.28,
                0.35,
                0.28,
                0.025
            );
            egg.setChanged();
        }

        // If hatch returns before the block is removed, the count stays at or above HATCH_TICKS,
        // so the next tick that still meets the condition tries again.
        if (egg.incubationTicks >= HATCH_TICKS) {
            egg.hatch(level, pos, variant);
        }
    }

    /**
     * STORMWING ignores neighbours entirely; every other variant needs its block on at least one
     * of the six faces, above and below included.
     */
    private boolean hasIncubationCondition(ServerLevel level, BlockPos pos, DragonVariant variant) {
        if (variant == DragonVariant.STORMWING) {
            return this.lightningCharged;
        }

        for (Direction direction : Direction.values()) {
            BlockState neighbor = level.getBlockState(pos.relative(direction));
            // The switch has no default, so it must name every variant; the STORMWING arm is
            // unreachable because of the early return above.
            boolean matches = switch (variant) {
                case BLACK_DREAD -> neighbor.is(Blocks.FIRE);
                case ASHFANG -> neighbor.is(BriviBexBlocks.WILDFIRE);
                case VERDANT_WYRM -> neighbor.is(Blocks.MOSS_BLOCK);
                case FROSTSCALE -> neighbor.is(Blocks.BLUE_ICE);
                case STORMWING -> false;
            };
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dragon is added before the egg is removed, so a failed spawn leaves the egg in place. If
     * removing the block then fails, the new dragon is discarded so it does not exist alongside
     * the egg.
     */
    private void hatch(ServerLevel level, BlockPos pos, DragonVariant variant) {
        PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.create(level, EntitySpawnReason.TRIGGERED);
        if (dragon == null) {
            return;
        }
        dragon.setVariant(variant);
        dragon.setPos(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5);
        // Marked persistent so the hatched pet is not despawned like an ordinary mob.
        dragon.setPersistenceRequired();
        if (!level.addFreshEntity(dragon)) {
            return;
        }
        clearCracks(level, pos);
        if (!level.removeBlock(pos, false)) {
            dragon.discard();
            return;
        }
        level.sendParticles(
            variant.particle(),
            dragon.getX(),
            dragon.getY() + 0.8,
            dragon.getZ(),
            45,
            0.65,
            0.75,
            0.65,
            0.08
        );
        level.playSound(null, pos, SoundEvents.TURTLE_EGG_HATCH, SoundSource.BLOCKS, 1.2F, 0.72F);
    }

    /**
     * Maps progress to a block-break stage: -1 below tick 600, then (ticks - 600) * 10 / 11,400
     * clamped to 0..9. For example, tick 6,300 gives 5,700 * 10 / 11,400 = 5, and tick 12,000
     * gives 10, clamped to 9. The long multiply keeps large counts from overflowing.
     */
    static int crackStageForTicks(int ticks) {
        int firstCrackTick = HATCH_TICKS / 20;
        if (ticks < firstCrackTick) {
            return -1;
        }
        int crackingDuration = HATCH_TICKS - firstCrackTick;
        return Mth.clamp((int)(((long)(ticks - firstCrackTick) * 10L) / crackingDuration), 0, 9);
    }

    /**
     * Breaker id for the overlay, derived from the position so each egg has its own id and the
     * same id both sets and clears its cracks.
     */
    private int crackAnimationId() {
        return 0x6D00_0000 ^ this.worldPosition.hashCode();
    }

    private void clearCracks(ServerLevel level, BlockPos pos) {
        level.destroyBlockProgress(crackAnimationId(), pos, -1);
    }

    @Override
    public void setRemoved() {
        // Clears the overlay on the server before removal so no crack is left on the emptied
        // position.
        if (this.level instanceof ServerLevel serverLevel) {
            clearCracks(serverLevel, this.worldPosition);
        }
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("incubation_ticks", this.incubationTicks);
        output.putBoolean("lightning_charged", this.lightningCharged);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Negative saved counts become 0; missing keys load as a fresh, uncharged egg.
        this.incubationTicks = Math.max(0, input.getIntOr("incubation_ticks", 0));
        this.lightningCharged = input.getBooleanOr("lightning_charged", false);
    }
}
