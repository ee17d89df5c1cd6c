/*
 * Keeps a per-level saved set of block positions where players placed forage blocks, packed as
 * longs. The codec stores them as a list under "positions", and a missing field loads as empty.
 * get loads or creates the instance in the level's data storage. Mark and clear flag the data
 * dirty only when the set actually changes.
 */
package com.brivibex.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ForagePlacementState extends SavedData {
	public static final Identifier STATE_ID = Identifier.fromNamespaceAndPath("brivibex", "player_placed_forage");
	public static final Codec<ForagePlacementState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.LONG.listOf().optionalFieldOf("positions", List.of()).forGetter(ForagePlacementState::positionsForCodec)
	).apply(instance, ForagePlacementState::new));
	public static final SavedDataType<ForagePlacementState> TYPE = new SavedDataType<>(
			STATE_ID,
			ForagePlacementState::new,
			CODEC,
			DataFixTypes.SAVED_DATA_COMMAND_STORAGE
	);

	/**
	 * Positions are packed with BlockPos.asLong and carry no dimension, since each level keeps its
	 * own instance.
	 */
	private final Set<Long> playerPlacedPositions;

	public ForagePlacementState() {
		this(List.of());
	}

	private ForagePlacementState(List<Long> positions) {
		this.playerPlacedPositions = new HashSet<>(positions);
	}

	public static ForagePlacementState get(ServerLevel world) {
		return world.getDataStorage().computeIfAbsent(TYPE);
	}

	public void markPlayerPlaced(BlockPos pos) {
		if (this.playerPlacedPositions.add(pos.asLong())) {
			this.setDirty();
		}
	}

	public void clear(BlockPos pos) {
		if (this.playerPlacedPositions.remove(pos.asLong())) {
			this.setDirty();
		}
	}

	public boolean isPlayerPlaced(BlockPos pos) {
		return this.playerPlacedPositions.contains(pos.asLong());
	}

	/**
	 * Copies the set into a list because the codec field is a list of longs.
	 */
	private List<Long> positionsForCodec() {
		return List.copyOf(this.playerPlacedPositions);
	}
}
