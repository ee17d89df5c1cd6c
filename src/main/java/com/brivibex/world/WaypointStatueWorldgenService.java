/*
 * Makes sure every waypoint in the catalog has a two-block statue standing on a 3x3 stone-brick
 * platform, with open space above it, whenever the overworld loads. For each waypoint,
 * ensureWaypointStatuesPlaced trusts the placement recorded in the persisted state only while the
 * full structure still checks out there. Otherwise it searches near the waypoint's x/z, first for
 * a statue that survived and then for a column with solid support, loads the chunks around the
 * spot, and rebuilds the whole structure facing north. Both searches share findPlacementCandidate,
 * which walks square rings outward and tries a fixed list of y offsets around each column's
 * surface height. House claims are then refreshed around the statue bases.
 */
package com.brivibex.world;

import com.brivibex.BriviBexBlocks;
import com.brivibex.block.WaypointStatueBlock;
import com.brivibex.house.HouseState;
import com.brivibex.waypoint.WaypointCatalog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WaypointStatueWorldgenService {
	/**
	 * Rings 0 through 3 cover a 7x7 square of columns, which is 49 in all.
	 */
	private static final int SEARCH_RADIUS = 3;
	/**
	 * Offsets run nearest-first and alternate above and below. The first match is therefore the
	 * one closest to the resolved surface height, and the higher one wins a tie.
	 */
	private static final int[] SEARCH_Y_OFFSETS = {0, 1, -1, 2, -2, 3, -3};
	/**
	 * The eight (dx, dz) neighbours of a centre cell. Platform building, platform checking, chunk
	 * loading and teleport candidates all use this array, so editing it changes all four.
	 */
	private static final int[][] PLATFORM_RING_OFFSETS = {
			{-1, -1}, {0, -1}, {1, -1},
			{-1, 0}, {1, 0},
			{-1, 1}, {0, 1}, {1, 1}
	};

	private WaypointStatueWorldgenService() {
	}

	public static void register() {
		// The event fires for every level that loads, but statues are only placed in the
		// overworld.
		ServerLevelEvents.LOAD.register((ServerLevelEvents.Load) (server, world) -> {
			if (world.dimension() != Level.OVERWORLD) {
				return;
			}
			ensureWaypointStatuesPlaced(world);
		});
	}

	public static void ensureWaypointStatuesPlaced(ServerLevel world) {
		WaypointStatuePlacementState state = WaypointStatuePlacementState.get(world);
		// An outdated schema resets the state before any recorded placement is read.
		if (!state.isSchemaCurrent()) {
			state.resetForCurrentSchema();
		}

		for (WaypointCatalog.Waypoint waypoint : WaypointCatalog.defaultWaypoints()) {
			String name = waypoint.name();
			Optional<BlockPos> recordedPlacement = state.getPlacement(name);
			// The recorded spot is kept only if the statue, the platform ring and the clear space
			// all still pass.
			if (recordedPlacement.isPresent() && isValidStructureAt(world, recordedPlacement.get())) {
				continue;
			}

			// The entry is dropped before searching, so a failed search leaves the name unrecorded
			// and the waypoint is tried again on the next load.
			state.clearPlacement(name);
			// A statue still standing near the waypoint is rebuilt in place rather than used as support.
			BlockPos placement = findExistingStatue(world, waypoint.position().getX(), waypoint.position().getZ());
			if (placement == null) {
				// The fallback search measures height from the highest support block, ignoring
				// air, leaves and logs.
				placement = findPlacementForWaypoint(world, waypoint.position().getX(), waypoint.position().getZ());
			}
			// The waypoint is logged and skipped, and the rest of the catalog is still processed.
			if (placement == null) {
				System.err.println("[BriviBex] Failed to place waypoint statue for '"
						+ name + "' near " + waypoint.position().toShortString() + ": no valid 1x2 placement found.");
				continue;
			}

			// The platform reaches one block past the base on each side and can cross a chunk
			// border, so those chunks are loaded before anything is written.
			ensureFootprintChunksGenerated(world, placement);
			placeWaypointStructureAt(world, placement, Direction.NORTH);
			state.setPlacement(name, placement);
		}

		// Claims come from a fresh snapshot taken by the resolver, not only from placements made
		// in this loop.
		HouseState.get(world).ensureWorldClaimsAroundStatues(
				WaypointStatueResolver.snapshotStatueBases(world).values());
	}

	static BlockPos findPlacementForWaypoint(ServerLevel world, int originX, int originZ) {
		// A column's height is one block above the highest support at or below the WORLD_SURFACE
		// height.
		IntBinaryOperator surfaceYResolver = (x, z) -> {
			ensureChunkGenerated(world, x, z);
			return resolveBaseYAboveValidSupport(world, x, z);
		};
		Predicate<BlockPos> canPlace = pos -> isValidPlacementColumn(world, pos);
		return findPlacementCandidate(originX, originZ, SEARCH_RADIUS, surfaceYResolver, canPlace);
	}

	private static BlockPos findExistingStatue(ServerLevel world, int originX, int originZ) {
		IntBinaryOperator surfaceYResolver = (x, z) -> {
			ensureChunkGenerated(world, x, z);
			// Raw WORLD_SURFACE is the first free block above the column. For an intact statue
			// with its lower half at y=64 and upper half at 65 this gives 66, so the -2 offset
			// finds the base.
			return world.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
		};
		return findPlacementCandidate(originX, originZ, SEARCH_RADIUS, surfaceYResolver, pos -> isValidStatueAt(world, pos));
	}

	/**
	 * Radius 0 tests only the origin column. Each larger radius then tests its ring with dx as the
	 * outer loop and dz as the inner one, starting at (-r, -r). The surface resolver is called
	 * once per visited column. The first position that passes is returned, and null means none of
	 * the columns and y offsets passed.
	 */
	static BlockPos findPlacementCandidate(
			int originX,
			int originZ,
			int searchRadius,
			IntBinaryOperator surfaceYResolver,
			Predicate<BlockPos> canPlaceAt
	) {
		for (int radius = 0; radius <= searchRadius; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					// Cells whose Chebyshev distance is below the radius were already visited at a
					// smaller radius. At radius 1 only the 8 border cells are tested.
					if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
						continue;
					}

					int x = originX + dx;
					int z = originZ + dz;
					int surfaceY = surfaceYResolver.applyAsInt(x, z);

					for (int yOffset : SEARCH_Y_OFFSETS) {
						BlockPos candidate = new BlockPos(x, surfaceY + yOffset, z);
						if (canPlaceAt.test(candidate)) {
							return candidate;
						}
					}
				}
			}
		}

		return null;
	}

	private static boolean isValidPlacementColumn(ServerLevel world, BlockPos basePos) {
		BlockPos belowPos = basePos.below();
		// The block below must be at or above the minimum build height. The top of the four-high
		// space cleared above the base (base + 3) must not exceed getMaxY.
		if (basePos.getY() <= world.getMinY() || basePos.getY() + 3 > world.getMaxY()) {
			return false;
		}

		BlockState belowState = world.getBlockState(belowPos);
		return isValidSupportBlock(belowState);
	}

	/**
	 * Scans downward and returns the first y whose block below is a support. For example, leaves
	 * at 70-71, a log trunk at 64-69 and grass at 63 make WORLD_SURFACE 72, and the scan returns
	 * 64.
	 */
	private static int resolveBaseYAboveValidSupport(ServerLevel world, int x, int z) {
		int scanY = world.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
		int minY = world.getMinY();
		for (; scanY > minY; scanY--) {
			BlockPos supportPos = new BlockPos(x, scanY - 1, z);
			BlockState support = world.getBlockState(supportPos);
			if (isValidSupportBlock(support)) {
				return supportPos.getY() + 1;
			}
		}

		// If the scan reaches the bottom without finding support, it returns one block above the
		// minimum y.
		return minY + 1;
	}

	/**
	 * Every block state other than air, leaves and logs counts as support.
	 */
	private static boolean isValidSupportBlock(BlockState state) {
		if (state.isAir()) {
			return false;
		}

		if (state.is(BlockTags.LEAVES)) {
			return false;
		}

		// Refuse to anchor placements on tree logs.
		if (state.is(BlockTags.LOGS)) {
			return false;
		}

		return true;
	}

	/**
	 * A 3x3 area spans at most two chunks on each axis, so these nine calls reach no more than
	 * four distinct chunks.
	 */
	private static void ensureFootprintChunksGenerated(ServerLevel world, BlockPos basePos) {
		BlockPos center = basePos.below();
		ensureChunkGenerated(world, center.getX(), center.getZ());
		for (int[] offset : PLATFORM_RING_OFFSETS) {
			ensureChunkGenerated(world, center.getX() + offset[0], center.getZ() + offset[1]);
		}
	}

	/**
	 * blockToSectionCoord floors by 16, so x=-1 falls in chunk -1 and x=15 in chunk 0. Passing
	 * true loads or generates the chunk up to FULL status before the call returns.
	 */
	private static void ensureChunkGenerated(ServerLevel world, int blockX, int blockZ) {
		int chunkX = SectionPos.blockToSectionCoord(blockX);
		int chunkZ = SectionPos.blockToSectionCoord(blockZ);
		world.getChunk(chunkX, chunkZ, ChunkStatus.FULL, true);
	}

	/**
	 * The checks short-circuit, cheapest first, and fail on the first missing part.
	 */
	public static boolean isValidStructureAt(ServerLevel world, BlockPos basePos) {
		return isValidStatueAt(world, basePos)
				&& isValidPlatformAt(world, basePos)
				&& isClearanceValidAt(world, basePos);
	}

	/**
	 * Only the block type and HALF of both cells are compared. Facing is ignored, so a statue
	 * turned any direction still counts.
	 */
	public static boolean isValidStatueAt(ServerLevel world, BlockPos basePos) {
		BlockState lower = world.getBlockState(basePos);
		if (!lower.is(BriviBexBlocks.WAYPOINT_STATUE)) {
			return false;
		}

		if (!lower.hasProperty(WaypointStatueBlock.HALF) || lower.getValue(WaypointStatueBlock.HALF) != DoubleBlockHalf.LOWER) {
			return false;
		}

		BlockState upper = world.getBlockState(basePos.above());
		return upper.is(BriviBexBlocks.WAYPOINT_STATUE)
				&& upper.hasProperty(WaypointStatueBlock.HALF)
				&& upper.getValue(WaypointStatueBlock.HALF) == DoubleBlockHalf.UPPER;
	}

	/**
	 * The centre must be stone bricks. Each ring stair must face the centre and be a bottom half.
	 * Only corner stairs also have their shape checked, because edge cells get a null expected
	 * shape.
	 */
	private static boolean isValidPlatformAt(ServerLevel world, BlockPos basePos) {
		BlockPos center = basePos.below();
		if (!world.getBlockState(center).is(Blocks.STONE_BRICKS)) {
			return false;
		}

		for (int[] offset : PLATFORM_RING_OFFSETS) {
			int dx = offset[0];
			int dz = offset[1];
			BlockPos ringPos = center.offset(dx, 0, dz);
			BlockState state = world.getBlockState(ringPos);

			if (!state.is(Blocks.STONE_BRICK_STAIRS)) {
				return false;
			}

			if (!state.hasProperty(StairBlock.FACING) || state.getValue(StairBlock.FACING) != stairsFacingTowardCenter(dx, dz)) {
				return false;
			}

			if (state.hasProperty(StairBlock.HALF) && state.getValue(StairBlock.HALF) != Half.BOTTOM) {
				return false;
			}

			StairsShape expectedShape = expectedCornerShape(dx, dz);
			if (expectedShape != null && state.hasProperty(StairBlock.SHAPE) && state.getValue(StairBlock.SHAPE) != expectedShape) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The 3x3 column, four blocks high from the base, must be all air except the two statue cells.
	 * A single flower on the platform makes this fail.
	 */
	private static boolean isClearanceValidAt(ServerLevel world, BlockPos basePos) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				for (int dy = 0; dy <= 3; dy++) {
					BlockPos checkPos = basePos.offset(dx, dy, dz);
					if (dx == 0 && dz == 0 && (dy == 0 || dy == 1)) {
						continue;
					}
					if (!world.getBlockState(checkPos).isAir()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Clearing comes first and also removes any old statue in the volume. The platform layer lies
	 * one block below the cleared volume, so clearing never erases it.
	 */
	public static void placeWaypointStructureAt(ServerLevel world, BlockPos basePos, Direction facing) {
		clearStatueSpace(world, basePos);
		placePlatform(world, basePos.below());
		placeStatueAt(world, basePos, facing);
	}

	private static void clearStatueSpace(ServerLevel world, BlockPos basePos) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				for (int dy = 0; dy <= 3; dy++) {
					// Flag 3 notifies neighbours and sends the change to clients.
					world.setBlock(basePos.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 3);
				}
			}
		}
	}

	private static void placePlatform(ServerLevel world, BlockPos centerPos) {
		world.setBlock(centerPos, Blocks.STONE_BRICKS.defaultBlockState(), 3);

		for (int[] offset : PLATFORM_RING_OFFSETS) {
			int dx = offset[0];
			int dz = offset[1];
			Direction facing = stairsFacingTowardCenter(dx, dz);
			BlockState stair = Blocks.STONE_BRICK_STAIRS.defaultBlockState()
					.setValue(StairBlock.FACING, facing)
					.setValue(StairBlock.HALF, Half.BOTTOM);
			world.setBlock(centerPos.offset(dx, 0, dz), stair, 3);
		}

		// Corners are rewritten after all eight stairs exist, so their explicit shape is the last
		// write to those cells.
		applyCornerStair(world, centerPos, -1, -1);
		applyCornerStair(world, centerPos, 1, -1);
		applyCornerStair(world, centerPos, -1, 1);
		applyCornerStair(world, centerPos, 1, 1);
	}

	private static void applyCornerStair(ServerLevel world, BlockPos centerPos, int dx, int dz) {
		BlockPos pos = centerPos.offset(dx, 0, dz);
		BlockState current = world.getBlockState(pos);
		// Leaves a cell alone if it no longer holds a stone brick stair, or if it is not a corner.
		if (!current.is(Blocks.STONE_BRICK_STAIRS)) {
			return;
		}

		StairsShape shape = expectedCornerShape(dx, dz);
		if (shape == null) {
			return;
		}

		BlockState updated = current
				.setValue(StairBlock.FACING, stairsFacingTowardCenter(dx, dz))
				.setValue(StairBlock.HALF, Half.BOTTOM)
				.setValue(StairBlock.SHAPE, shape);
		world.setBlock(pos, updated, 3);
	}

	/**
	 * Points from a ring cell back toward the centre, so the west cell (-1, 0) faces EAST. Corners
	 * tie on |dx| and |dz| and fall through to x first: (-1, -1) and (-1, 1) face EAST, while (1,
	 * -1) and (1, 1) face WEST.
	 */
	static Direction stairsFacingTowardCenter(int dx, int dz) {
		if (Math.abs(dx) > Math.abs(dz)) {
			return dx < 0 ? Direction.EAST : Direction.WEST;
		}
		if (Math.abs(dz) > Math.abs(dx)) {
			return dz < 0 ? Direction.SOUTH : Direction.NORTH;
		}

		if (dx < 0) {
			return Direction.EAST;
		}
		if (dx > 0) {
			return Direction.WEST;
		}
		if (dz < 0) {
			return Direction.SOUTH;
		}
		return Direction.NORTH;
	}

	/**
	 * These corner shapes pair with the facings from stairsFacingTowardCenter. Edge cells return
	 * null, which both the check and the corner pass treat as "leave the shape alone".
	 */
	private static StairsShape expectedCornerShape(int dx, int dz) {
		if (dx == -1 && dz == -1) {
			return StairsShape.OUTER_RIGHT;
		}
		if (dx == 1 && dz == -1) {
			return StairsShape.OUTER_LEFT;
		}
		if (dx == -1 && dz == 1) {
			return StairsShape.OUTER_LEFT;
		}
		if (dx == 1 && dz == 1) {
			return StairsShape.OUTER_RIGHT;
		}
		return null;
	}

	public static void placeStatueAt(ServerLevel world, BlockPos basePos, Direction facing) {
		BlockState lower = BriviBexBlocks.WAYPOINT_STATUE.defaultBlockState()
				.setValue(WaypointStatueBlock.HALF, DoubleBlockHalf.LOWER)
				.setValue(WaypointStatueBlock.FACING, facing);
		// The upper half is derived from the lower one by changing only HALF, so both halves share
		// the same facing.
		BlockState upper = lower.setValue(WaypointStatueBlock.HALF, DoubleBlockHalf.UPPER);
		world.setBlock(basePos, lower, 3);
		world.setBlock(basePos.above(), upper, 3);
	}

	/**
	 * Candidate feet sit in the eight columns around the statue, at the first free block above the
	 * top motion-blocking, non-leaf block. On a freshly built platform the ring stairs are at
	 * base-1, so feet land at the base's y. The result is empty when no column is safe.
	 */
	public static Optional<BlockPos> findNearestSafeTeleportAroundStatue(ServerLevel world, BlockPos statueBase, BlockPos playerPos) {
		List<BlockPos> candidates = new ArrayList<>();
		for (int[] offset : PLATFORM_RING_OFFSETS) {
			int x = statueBase.getX() + offset[0];
			int z = statueBase.getZ() + offset[1];
			int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos feetPos = new BlockPos(x, y, z);
			if (isSafeTeleportFeet(world, feetPos)) {
				candidates.add(feetPos);
			}
		}

		if (candidates.isEmpty()) {
			return Optional.empty();
		}

		return Optional.of(pickNearestCandidate(playerPos, candidates));
	}

	/**
	 * Picks the smallest squared distance to the player and breaks ties by x, then z, then y,
	 * ascending, so list order never changes the choice. An empty list throws, which the caller
	 * above prevents.
	 */
	static BlockPos pickNearestCandidate(BlockPos playerPos, List<BlockPos> candidates) {
		return candidates.stream()
				.min(Comparator
						.comparingDouble((BlockPos pos) -> pos.distSqr(playerPos))
						.thenComparingInt(Vec3i::getX)
						.thenComparingInt(Vec3i::getZ)
						.thenComparingInt(Vec3i::getY))
				.orElseThrow();
	}

	private static boolean isSafeTeleportFeet(ServerLevel world, BlockPos feetPos) {
		// The floor block must be above the minimum y, and the head block must not be above the
		// maximum y.
		if (feetPos.getY() <= world.getMinY() || feetPos.above().getY() > world.getMaxY()) {
			return false;
		}

		BlockState feet = world.getBlockState(feetPos);
		BlockState head = world.getBlockState(feetPos.above());
		BlockState floor = world.getBlockState(feetPos.below());
		// Feet and head must be replaceable, such as air or grass, and the floor must not be.
		return feet.canBeReplaced()
				&& head.canBeReplaced()
				&& !floor.canBeReplaced();
	}

	public static BlockPos fixedTeleportOffset(BlockPos statueBase) {
		// Always one block east of the base, with no safety check.
		return statueBase.east();
	}
}
