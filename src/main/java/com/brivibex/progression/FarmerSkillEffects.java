/*
 * Applies farmer-job skill effects when a player breaks or right-click harvests crops, breeds
 * animals, or places and breaks forage blocks. Each effect is gated by hasSkill, which reads the
 * overworld ProgressionState and requires farmer to be the active job with the matching node
 * allocated. Per-player counters for crop breaks, breedings and harvest rhythm live in three
 * static maps keyed by player UUID and are held only in memory. Careful harvest builds its own
 * drops, replants the crop, then calls applyHarvestRhythm and handleBlockBreak so it also counts
 * toward those counters. Forage placements are tracked in ForagePlacementState so that Forager's
 * Basket ignores player-placed sources.
 */
package com.brivibex.progression;

import com.brivibex.BriviBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FarmerSkillEffects {
	private static final String FARMER_JOB_ID = "farmer";
	private static final String GREEN_THUMB_NODE_ID = "farmer_root";
	private static final String CAREFUL_HARVEST_NODE_ID = "farmer_left";
	private static final String ANIMAL_CARE_NODE_ID = "farmer_right";
	private static final String BOUNTIFUL_YIELD_NODE_ID = "farmer_seed";
	private static final String HARVEST_RHYTHM_NODE_ID = "farmer_harvest";
	private static final String FORAGERS_BASKET_NODE_ID = "farmer_market";
	private static final String MASTER_FARMER_NODE_ID = "farmer_top";
	private static final int GREEN_THUMB_THRESHOLD = 8;
	private static final int ANIMAL_CARE_THRESHOLD = 2;
	private static final int ANIMAL_CARE_REGENERATION_TICKS = 8 * 20;
	private static final int MASTER_FARMER_ANIMAL_CARE_REGENERATION_TICKS = 12 * 20;
	private static final int HARVEST_RHYTHM_THRESHOLD = 5;
	private static final int HARVEST_RHYTHM_WINDOW_TICKS = 10 * 20;
	private static final int HARVEST_RHYTHM_EFFECT_TICKS = 6 * 20;
	private static final int MASTER_FARMER_HARVEST_RHYTHM_EFFECT_TICKS = 9 * 20;
	private static final float BOUNTIFUL_YIELD_CHANCE = 0.35F;
	private static final float MASTER_FARMER_BOUNTIFUL_YIELD_CHANCE = 0.50F;
	private static final float FORAGERS_BASKET_CHANCE = 0.35F;
	private static final float MASTER_FARMER_FORAGERS_BASKET_CHANCE = 0.50F;
	private static final int FORAGERS_BASKET_SEARCH_RADIUS = 6;
	/**
	 * Mature crop breaks since the player's last Green Thumb award; reset to 0 when the count
	 * reaches GREEN_THUMB_THRESHOLD.
	 */
	private static final Map<UUID, Integer> cropProgress = new HashMap<>();
	private static final Map<UUID, Integer> animalProgress = new HashMap<>();
	private static final Map<UUID, RhythmProgress> rhythmProgress = new HashMap<>();

	private FarmerSkillEffects() {
	}

	/**
	 * Returns the job XP granted, 0 or 1. Every mature crop break with Green Thumb records the
	 * objective, but XP comes only on every eighth: with 7 stored, the next break makes 8, resets
	 * the counter and tries to add 1 XP. If addActiveJobXp fails, the counter stays reset and 0 is
	 * returned.
	 */
	public static int handleBlockBreak(ServerPlayer player, BlockState state) {
		if (!hasSkill(player, GREEN_THUMB_NODE_ID) || !isMatureCrop(state)) {
			return 0;
		}

		BriviBex.recordObjectiveAndGrantRewards(player, "harvest_crops", 1);
		UUID playerId = player.getUUID();
		int progress = cropProgress.getOrDefault(playerId, 0) + 1;
		if (progress < GREEN_THUMB_THRESHOLD) {
			cropProgress.put(playerId, progress);
			return 0;
		}

		cropProgress.put(playerId, 0);
		int awarded = 1;
		if (!ProgressionState.get(player.level().getServer().overworld())
				.addActiveJobXp(player.getUUID(), awarded)
				.ok()) {
			return 0;
		}
		return awarded;
	}

	/**
	 * Drops are computed from the mature state before setBlock replants it; reversing the order
	 * would compute drops from the age-0 crop. Flag 3 updates neighbours and notifies clients.
	 * SUCCESS consumes the interaction, while PASS leaves the click to normal handling.
	 */
	public static InteractionResult handleCarefulHarvest(ServerPlayer player, ServerLevel world, BlockPos pos, BlockState state) {
		if (!hasSkill(player, CAREFUL_HARVEST_NODE_ID) || !isCarefulHarvestCrop(state)) {
			return InteractionResult.PASS;
		}

		// Copied into a mutable list so one seed can be removed and bonus items appended.
		List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, world, pos, world.getBlockEntity(pos), player, player.getMainHandItem()));
		removeReplantedSeed(state, drops);
		addBountifulYieldDrop(player, state, drops);
		addForagersBasketDrop(player, world, pos, drops);
		world.setBlock(pos, replantedState(state), 3);
		for (ItemStack drop : drops) {
			Block.popResource(world, pos, drop);
		}

		applyHarvestRhythm(player);
		// The return value is ignored. This counts toward Green Thumb only if the player also
		// holds that node.
		handleBlockBreak(player, state);
		return InteractionResult.SUCCESS;
	}

	/**
	 * The objective is recorded before the skill check, so every breeding counts for it. With
	 * Animal Care, both parents and a non-null child get Regeneration I, and every second breeding
	 * tries to grant 1 XP, as in handleBlockBreak.
	 */
	public static int handleAnimalBred(ServerPlayer player, Animal parent, Animal partner, AgeableMob child) {
		BriviBex.recordObjectiveAndGrantRewards(player, "breed_animals", 1);
		if (!hasSkill(player, ANIMAL_CARE_NODE_ID)) {
			return 0;
		}

		// At 20 ticks per second, this is 160 ticks (8 s), or 240 ticks (12 s) with Master Farmer.
		int duration = hasSkill(player, MASTER_FARMER_NODE_ID)
				? MASTER_FARMER_ANIMAL_CARE_REGENERATION_TICKS
				: ANIMAL_CARE_REGENERATION_TICKS;
		parent.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0, false, true, true));
		partner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0, false, true, true));
		if (child != null) {
			child.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0, false, true, true));
		}

		UUID playerId = player.getUUID();
		int progress = animalProgress.getOrDefault(playerId, 0) + 1;
		if (progress < ANIMAL_CARE_THRESHOLD) {
			animalProgress.put(playerId, progress);
			return 0;
		}

		animalProgress.put(playerId, 0);
		int awarded = 1;
		if (!ProgressionState.get(player.level().getServer().overworld())
				.addActiveJobXp(player.getUUID(), awarded)
				.ok()) {
			return 0;
		}
		return awarded;
	}

	/**
	 * Forage blocks are marked, including berry plants that are not yet bearing. Forager's Basket
	 * then skips these positions.
	 */
	public static void recordPlayerPlacedBlock(ServerLevel world, BlockPos pos, BlockState state) {
		if (isForageBlock(state)) {
			ForagePlacementState.get(world).markPlayerPlaced(pos);
		}
	}

	/**
	 * Clearing the mark lets a forage block that later appears at the same position count as
	 * natural again.
	 */
	public static void recordBlockBroken(ServerLevel world, BlockPos pos, BlockState state) {
		if (isForageBlock(state)) {
			ForagePlacementState.get(world).clear(pos);
		}
	}

	/**
	 * Also accepts unripe berry bushes and berry-less cave vines, so planting marks them before
	 * they ever bear.
	 */
	private static boolean isForageBlock(BlockState state) {
		Block block = state.getBlock();
		return foragersBasketDropFor(state) != null
				|| block == Blocks.SWEET_BERRY_BUSH
				|| block == Blocks.CAVE_VINES
				|| block == Blocks.CAVE_VINES_PLANT;
	}

	/**
	 * Melon and pumpkin blocks are themselves the produce and always count as mature. Other crops
	 * need their final age: nether wart 3, cocoa 2, berry bush 3.
	 */
	private static boolean isMatureCrop(BlockState state) {
		Block block = state.getBlock();
		if (block instanceof CropBlock crop) {
			return crop.isMaxAge(state);
		}
		if (block == Blocks.NETHER_WART) {
			return state.getValue(NetherWartBlock.AGE) >= 3;
		}
		if (block == Blocks.COCOA) {
			return state.getValue(CocoaBlock.AGE) >= 2;
		}
		if (block == Blocks.SWEET_BERRY_BUSH) {
			return state.getValue(SweetBerryBushBlock.AGE) >= 3;
		}
		if (block == Blocks.MELON || block == Blocks.PUMPKIN) {
			return true;
		}
		return false;
	}

	/**
	 * Limited to blocks that replantedState can reset to age 0.
	 */
	private static boolean isCarefulHarvestCrop(BlockState state) {
		Block block = state.getBlock();
		if (block instanceof CropBlock crop) {
			return crop.isMaxAge(state);
		}
		if (block == Blocks.NETHER_WART) {
			return state.getValue(NetherWartBlock.AGE) >= 3;
		}
		return false;
	}

	private static BlockState replantedState(BlockState state) {
		Block block = state.getBlock();
		if (block instanceof CropBlock crop) {
			return crop.getStateForAge(0);
		}
		if (block == Blocks.NETHER_WART) {
			return state.setValue(NetherWartBlock.AGE, 0);
		}
		return state;
	}

	/**
	 * Takes one seed from the first matching stack to pay for the replant. For example, 3 dropped
	 * potatoes become 2. If no seed dropped, nothing is removed. Returning right after remove(i)
	 * avoids skipping entries after the index shifts.
	 */
	private static void removeReplantedSeed(BlockState state, List<ItemStack> drops) {
		Item seed = seedItem(state);
		if (seed == null) {
			return;
		}

		for (int i = 0; i < drops.size(); i++) {
			ItemStack drop = drops.get(i);
			if (!drop.is(seed)) {
				continue;
			}
			drop.shrink(1);
			if (drop.isEmpty()) {
				drops.remove(i);
			}
			return;
		}
	}

	/**
	 * nextFloat is in [0, 1), so the bonus succeeds when the roll is below 0.35, or 0.50 with
	 * Master Farmer. Crops missing from produceItem get nothing.
	 */
	private static void addBountifulYieldDrop(ServerPlayer player, BlockState state, List<ItemStack> drops) {
		float chance = hasSkill(player, MASTER_FARMER_NODE_ID)
				? MASTER_FARMER_BOUNTIFUL_YIELD_CHANCE
				: BOUNTIFUL_YIELD_CHANCE;
		if (!hasSkill(player, BOUNTIFUL_YIELD_NODE_ID) || player.getRandom().nextFloat() >= chance) {
			return;
		}

		Item produce = produceItem(state);
		if (produce != null) {
			drops.add(new ItemStack(produce));
		}
	}

	/**
	 * Each qualifying block adds one list entry, so common types are likelier. With 3 sugar cane
	 * blocks and 1 mushroom nearby, sugar cane is picked 3 times in 4.
	 */
	private static void addForagersBasketDrop(ServerPlayer player, ServerLevel world, BlockPos harvestPos, List<ItemStack> drops) {
		float chance = hasSkill(player, MASTER_FARMER_NODE_ID)
				? MASTER_FARMER_FORAGERS_BASKET_CHANCE
				: FORAGERS_BASKET_CHANCE;
		if (!hasSkill(player, FORAGERS_BASKET_NODE_ID) || player.getRandom().nextFloat() >= chance) {
			return;
		}

		List<Item> nearbyForage = nearbyNaturalForageDrops(world, harvestPos);
		if (nearbyForage.isEmpty()) {
			return;
		}
		Item forage = nearbyForage.get(player.getRandom().nextInt(nearbyForage.size()));
		drops.add(new ItemStack(forage));
	}

	/**
	 * Scans the inclusive cube within 6 blocks of the harvest, which is 13 × 13 × 13 = 2197
	 * positions.
	 */
	private static List<Item> nearbyNaturalForageDrops(ServerLevel world, BlockPos harvestPos) {
		List<Item> drops = new ArrayList<>();
		ForagePlacementState placementState = ForagePlacementState.get(world);
		BlockPos min = harvestPos.offset(-FORAGERS_BASKET_SEARCH_RADIUS, -FORAGERS_BASKET_SEARCH_RADIUS, -FORAGERS_BASKET_SEARCH_RADIUS);
		BlockPos max = harvestPos.offset(FORAGERS_BASKET_SEARCH_RADIUS, FORAGERS_BASKET_SEARCH_RADIUS, FORAGERS_BASKET_SEARCH_RADIUS);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			BlockState state = world.getBlockState(pos);
			Item drop = foragersBasketDropFor(state);
			if (drop != null && !isPlayerPlacedForageSource(world, placementState, pos, state)) {
				drops.add(drop);
			}
		}
		return drops;
	}

	/**
	 * Only sugar cane, kelp and cave vines get the column walk, because their player-placed mark
	 * may sit on a different segment of the same stack.
	 */
	private static boolean isPlayerPlacedForageSource(ServerLevel world, ForagePlacementState placementState, BlockPos pos, BlockState state) {
		if (placementState.isPlayerPlaced(pos)) {
			return true;
		}

		Block block = state.getBlock();
		if (block != Blocks.SUGAR_CANE
				&& block != Blocks.KELP
				&& block != Blocks.KELP_PLANT
				&& block != Blocks.CAVE_VINES
				&& block != Blocks.CAVE_VINES_PLANT) {
			return false;
		}

		// Column plants count as player-placed if any connected segment above or below was placed by a player.
		BlockPos.MutableBlockPos cursor = pos.mutable();
		// Walks down, then up, through contiguous matching blocks only. The first different block
		// ends each direction, so a marked plant beyond a gap does not count.
		for (int y = pos.getY() - 1; y >= world.getMinY(); y--) {
			cursor.set(pos.getX(), y, pos.getZ());
			BlockState below = world.getBlockState(cursor);
			if (!isSameForagePlant(block, below.getBlock())) {
				break;
			}
			if (placementState.isPlayerPlaced(cursor)) {
				return true;
			}
		}
		for (int y = pos.getY() + 1; y < world.getMaxY(); y++) {
			cursor.set(pos.getX(), y, pos.getZ());
			BlockState above = world.getBlockState(cursor);
			if (!isSameForagePlant(block, above.getBlock())) {
				break;
			}
			if (placementState.isPlayerPlaced(cursor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Kelp and cave vines each use two block types, the tip and the body, so these pairs count as
	 * the same plant.
	 */
	private static boolean isSameForagePlant(Block first, Block second) {
		if (first == second) {
			return true;
		}
		return (first == Blocks.KELP || first == Blocks.KELP_PLANT)
				&& (second == Blocks.KELP || second == Blocks.KELP_PLANT)
				|| (first == Blocks.CAVE_VINES || first == Blocks.CAVE_VINES_PLANT)
				&& (second == Blocks.CAVE_VINES || second == Blocks.CAVE_VINES_PLANT);
	}

	/**
	 * Berry bushes qualify only at age 3 or higher, and cave vines only while they carry berries.
	 * Every other block returns null.
	 */
	private static Item foragersBasketDropFor(BlockState state) {
		Block block = state.getBlock();
		if (block == Blocks.SUGAR_CANE) {
			return Items.SUGAR_CANE;
		}
		if (block == Blocks.SWEET_BERRY_BUSH && state.getValue(SweetBerryBushBlock.AGE) >= 3) {
			return Items.SWEET_BERRIES;
		}
		if ((block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT) && state.getValue(CaveVines.BERRIES)) {
			return Items.GLOW_BERRIES;
		}
		if (block == Blocks.RED_MUSHROOM) {
			return Items.RED_MUSHROOM;
		}
		if (block == Blocks.BROWN_MUSHROOM) {
			return Items.BROWN_MUSHROOM;
		}
		if (block == Blocks.KELP || block == Blocks.KELP_PLANT) {
			return Items.KELP;
		}
		return null;
	}

	private static Item produceItem(BlockState state) {
		Block block = state.getBlock();
		if (block == Blocks.WHEAT) {
			return Items.WHEAT;
		}
		if (block == Blocks.BEETROOTS) {
			return Items.BEETROOT;
		}
		if (block == Blocks.POTATOES) {
			return Items.POTATO;
		}
		if (block == Blocks.CARROTS) {
			return Items.CARROT;
		}
		if (block == Blocks.NETHER_WART) {
			return Items.NETHER_WART;
		}
		return null;
	}

	private static void applyHarvestRhythm(ServerPlayer player) {
		if (!hasSkill(player, HARVEST_RHYTHM_NODE_ID)) {
			return;
		}

		UUID playerId = player.getUUID();
		int currentTick = player.tickCount;
		// With no entry yet, the default uses the current tick, so the first harvest falls inside
		// the window and counts as 1.
		RhythmProgress current = rhythmProgress.getOrDefault(playerId, new RhythmProgress(0, currentTick));
		int count = currentTick - current.lastTick <= HARVEST_RHYTHM_WINDOW_TICKS
				? current.count + 1
				: 1;

		if (count < HARVEST_RHYTHM_THRESHOLD) {
			rhythmProgress.put(playerId, new RhythmProgress(count, currentTick));
			return;
		}

		rhythmProgress.put(playerId, new RhythmProgress(0, currentTick));
		int duration = hasSkill(player, MASTER_FARMER_NODE_ID)
				? MASTER_FARMER_HARVEST_RHYTHM_EFFECT_TICKS
				: HARVEST_RHYTHM_EFFECT_TICKS;
		player.addEffect(new MobEffectInstance(MobEffects.SPEED, duration, 0, false, true, true));
		player.addEffect(new MobEffectInstance(MobEffects.HASTE, duration, 0, false, true, true));
	}

	/**
	 * Potatoes and carrots are replanted from their own produce, so those items double as seeds.
	 */
	private static Item seedItem(BlockState state) {
		Block block = state.getBlock();
		if (block == Blocks.WHEAT) {
			return Items.WHEAT_SEEDS;
		}
		if (block == Blocks.BEETROOTS) {
			return Items.BEETROOT_SEEDS;
		}
		if (block == Blocks.POTATOES) {
			return Items.POTATO;
		}
		if (block == Blocks.CARROTS) {
			return Items.CARROT;
		}
		if (block == Blocks.NETHER_WART) {
			return Items.NETHER_WART;
		}
		return null;
	}

	/**
	 * Always reads the overworld's progression state, whatever dimension the player is in.
	 */
	private static boolean hasSkill(ServerPlayer player, String nodeId) {
		PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
				.progressionFor(player.getUUID());
		return FARMER_JOB_ID.equals(progression.activeJobId())
				&& progression.allocatedSkillNodes(ProgressionKind.JOB, FARMER_JOB_ID).contains(nodeId);
	}

	private record RhythmProgress(int count, int lastTick) {
	}
}
