/*
 * Fire block that lives on burnable neighbours or a sturdy floor and keeps itself going by
 * rescheduling its own tick every 30 to 39 game ticks. Each tick ages the fire, turns adjacent
 * still water sources into heated water, and spreads in two ways. It makes a direct attempt on
 * each face, which may replace or destroy flammable blocks, and it scans a nearby box where air
 * cells touching ignitable blocks can catch fire. When the fire is removed, touching heated water
 * reverts to plain water once no wildfire borders it, and entities standing inside are set alight
 * through WildfireIgnition.
 */
package com.brivibex.block;

import com.brivibex.BriviBexBlocks;
import com.brivibex.wildfire.WildfireIgnition;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class WildfireBlock extends FireBlock {
	/**
	 * Minimum delay between ticks, also used for the first tick after placement.
	 */
	private static final int BASE_TICK_DELAY = 30;

	/**
	 * Exclusive bound on the random extra delay, so tick delays fall in 30 to 39.
	 */
	private static final int RANDOM_TICK_DELAY = 10;

	private static final int ENTITY_BURN_SECONDS = 5;

	public WildfireBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// This first tick starts the loop that tick keeps rescheduling; without it a fire with
		// unchanging neighbours would never age or spread.
		level.scheduleTick(pos, this, BASE_TICK_DELAY);
		heatNearbyWater(level, pos);
	}

	@Override
	protected BlockState updateShape(
		BlockState state,
		LevelReader level,
		ScheduledTickAccess tickAccess,
		BlockPos pos,
		Direction direction,
		BlockPos neighborPos,
		BlockState neighborState,
		RandomSource random
	) {
		tickAccess.scheduleTick(pos, this, nextTickDelay(random));

		// The reader may not be a full Level, and heating water needs a block write, so other
		// readers skip heating here.
		if (isWater(neighborState) && level instanceof Level) {
			heatWater((Level)level, neighborPos);
		}

		// Rebuilds the placement state but carries over AGE_15 so a neighbour change does not
		// reset the age; an unsupported fire becomes air.
		return canSurvive(state, level, pos)
			? getStateForPlacement(level, pos).setValue(BlockStateProperties.AGE_15, state.getValue(BlockStateProperties.AGE_15))
			: Blocks.AIR.defaultBlockState();
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// A face neighbour with ignite odds above zero, or a sturdy top face directly below, is
		// enough.
		return hasBurnableNeighbor(level, pos) || isSupported(level, pos);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (!canSurvive(state, level, pos)) {
			level.removeBlock(pos, false);
			return;
		}

		heatNearbyWater(level, pos);

		// nextInt(3)/2 is 1 only when the roll is 2, so age grows by one with chance 1/3 and stops
		// at 15.
		int age = Math.min(15, state.getValue(BlockStateProperties.AGE_15) + random.nextInt(3) / 2);

		// Writes only on a change, with flag 3 so neighbours and clients are updated.
		if (age != state.getValue(BlockStateProperties.AGE_15)) {
			level.setBlock(pos, state.setValue(BlockStateProperties.AGE_15, age), 3);
		}

		level.scheduleTick(pos, this, nextTickDelay(random));
		spread(level, pos, age, random);
	}

	@Override
	protected boolean canBurn(BlockState state) {
		// Uses this class's ignite table instead of the inherited flammability values.
		return getIgniteOdds(state) > 0;
	}

	@Override
	protected void entityInside(
		BlockState state,
		Level level,
		BlockPos pos,
		Entity entity,
		InsideBlockEffectApplier effectApplier,
		boolean moving
	) {
		// Each call while the entity is inside refreshes the five-second burn.
		WildfireIgnition.wildigniteForSeconds(entity, ENTITY_BURN_SECONDS);
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
		// Runs after the inherited neighbour updates so water around the removed fire can be
		// checked for other wildfire.
		coolNearbyHeatedWater(level, pos);
	}

	/**
	 * Does nothing unless the target is air and the fire could survive there.
	 */
	public static void place(ServerLevel level, BlockPos pos) {
		if (!level.getBlockState(pos).isAir()) {
			return;
		}

		BlockState state = BriviBexBlocks.WILDFIRE.defaultBlockState();

		if (state.canSurvive(level, pos)) {
			level.setBlockAndUpdate(pos, state);
		}
	}

	private static void spread(ServerLevel level, BlockPos pos, int age, RandomSource random) {
		// Divisor 300 on sides and 250 vertically, so a log with burn odds 20 is hit with chance
		// 20/300 sideways and 20/250 above or below.
		trySpreadTo(level, pos.east(), 300, age, random);
		trySpreadTo(level, pos.west(), 300, age, random);
		trySpreadTo(level, pos.below(), 250, age, random);
		trySpreadTo(level, pos.above(), 250, age, random);
		trySpreadTo(level, pos.north(), 300, age, random);
		trySpreadTo(level, pos.south(), 300, age, random);

		// Box spans one block each way horizontally and from one below to four above.
		for (BlockPos spreadPos : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 4, 1))) {
			if (spreadPos.equals(pos) || !level.getBlockState(spreadPos).isAir()) {
				continue;
			}

			int odds = getNeighborIgniteOdds(level, spreadPos);

			if (odds <= 0) {
				continue;
			}

			// Only cells above the fire are penalised; cells below count as zero.
			int heightPenalty = Math.max(0, spreadPos.getY() - pos.getY());
			// Example: leaves (60) on Normal (id 2) at age 0, two blocks up: (60+40+14)/(0+30+10)
			// = 114/40 = 2, and with the <= test below that gives 3 in 100.
			int chance = Math.max(1, (odds + 40 + level.getDifficulty().getId() * 7) / (age + 30 + heightPenalty * 5));

			if (random.nextInt(100) <= chance) {
				// New fire inherits the parent age, plus one when nextInt(5) rolls 4, capped at
				// 15.
				level.setBlockAndUpdate(spreadPos, BriviBexBlocks.WILDFIRE.defaultBlockState()
					.setValue(BlockStateProperties.AGE_15, Math.min(15, age + random.nextInt(5) / 4)));
			}
		}
	}

	private static void trySpreadTo(ServerLevel level, BlockPos pos, int chanceDivisor, int age, RandomSource random) {
		BlockState state = level.getBlockState(pos);

		// Water faces are heated instead of burned.
		if (isWater(state)) {
			heatWater(level, pos);
			return;
		}

		int burnOdds = getBurnOdds(state);

		if (burnOdds <= 0 || random.nextInt(chanceDivisor) >= burnOdds) {
			return;
		}

		// Young fires tend to spread and old ones to consume: age 0 replaces with fire 5 in 10,
		// age 15 only 5 in 25.
		if (random.nextInt(age + 10) < 5) {
			level.setBlockAndUpdate(pos, BriviBexBlocks.WILDFIRE.defaultBlockState().setValue(BlockStateProperties.AGE_15, Math.min(15, age + random.nextInt(5) / 4)));
		} else {
			level.removeBlock(pos, false);
		}
	}

	private static void heatNearbyWater(Level level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			heatWater(level, pos.relative(direction));
		}
	}

	private static void coolNearbyHeatedWater(ServerLevel level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			BlockPos waterPos = pos.relative(direction);

			// Heated water stays heated while any other wildfire still touches it.
			if (level.getBlockState(waterPos).is(BriviBexBlocks.HEATED_WATER) && !hasWildfireNeighbor(level, waterPos)) {
				level.setBlockAndUpdate(waterPos, Blocks.WATER.defaultBlockState());
			}
		}
	}

	private static void heatWater(Level level, BlockPos pos) {
		if (isWater(level.getBlockState(pos))) {
			level.setBlockAndUpdate(pos, BriviBexBlocks.HEATED_WATER.defaultBlockState());
		}
	}

	private static boolean hasBurnableNeighbor(BlockGetter level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (getIgniteOdds(level.getBlockState(pos.relative(direction))) > 0) {
				return true;
			}
		}

		return false;
	}

	private static boolean hasWildfireNeighbor(BlockGetter level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (level.getBlockState(pos.relative(direction)).is(BriviBexBlocks.WILDFIRE)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Takes the highest ignite odds among the six face neighbours.
	 */
	private static int getNeighborIgniteOdds(BlockGetter level, BlockPos pos) {
		int odds = 0;

		for (Direction direction : Direction.values()) {
			odds = Math.max(odds, getIgniteOdds(level.getBlockState(pos.relative(direction))));
		}

		return odds;
	}

	private static boolean isSupported(LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
	}

	private static boolean isWater(BlockState state) {
		// Only source blocks count; flowing water is never heated.
		return state.is(Blocks.WATER) && state.getFluidState().isSource();
	}

	/**
	 * Ignite odds govern whether nearby air catches fire and whether a fire can survive; the first
	 * matching tag wins.
	 */
	private static int getIgniteOdds(BlockState state) {
		if (state.is(BlockTags.LEAVES) || state.is(BlockTags.WOOL_CARPETS) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.CROPS)) {
			return 60;
		}

		if (state.is(BlockTags.WOOL)) {
			return 30;
		}

		if (state.is(BlockTags.PLANKS)
			|| state.is(BlockTags.LOGS)
			|| state.is(BlockTags.WOODEN_STAIRS)
			|| state.is(BlockTags.WOODEN_SLABS)
			|| state.is(BlockTags.WOODEN_FENCES)
			|| state.is(BlockTags.FENCE_GATES)
			|| state.is(BlockTags.WOODEN_DOORS)
			|| state.is(BlockTags.WOODEN_TRAPDOORS)
			|| state.is(BlockTags.WOODEN_PRESSURE_PLATES)
			|| state.is(BlockTags.WOODEN_BUTTONS)
			|| state.is(BlockTags.BAMBOO_BLOCKS)) {
			return 5;
		}

		return 0;
	}

	/**
	 * Burn odds are compared against trySpreadTo's divisor to decide whether a face neighbour is
	 * consumed.
	 */
	private static int getBurnOdds(BlockState state) {
		if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.CROPS)) {
			return 100;
		}

		if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) {
			return 60;
		}

		if (state.is(BlockTags.PLANKS)
			|| state.is(BlockTags.LOGS)
			|| state.is(BlockTags.WOODEN_STAIRS)
			|| state.is(BlockTags.WOODEN_SLABS)
			|| state.is(BlockTags.WOODEN_FENCES)
			|| state.is(BlockTags.FENCE_GATES)
			|| state.is(BlockTags.WOODEN_DOORS)
			|| state.is(BlockTags.WOODEN_TRAPDOORS)
			|| state.is(BlockTags.WOODEN_PRESSURE_PLATES)
			|| state.is(BlockTags.WOODEN_BUTTONS)
			|| state.is(BlockTags.BAMBOO_BLOCKS)) {
			return 20;
		}

		return 0;
	}

	private static int nextTickDelay(RandomSource random) {
		return BASE_TICK_DELAY + random.nextInt(RANDOM_TICK_DELAY);
	}
}
