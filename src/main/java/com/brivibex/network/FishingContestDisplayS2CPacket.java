/*
 * Describes a fishing contest display: whether a contest is configured, its dimension and center
 * block, whether it is active, a server clock reading, a target time, and up to three leaders with
 * win counts. The compact constructor normalizes every input, unconfigured builds a placeholder,
 * and write and read serialize with the same cap of three leaders.
 */
package com.brivibex.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FishingContestDisplayS2CPacket(
	boolean configured,
	Identifier dimension,
	BlockPos center,
	boolean active,
	long serverTimeMillis,
	long targetTimeMillis,
	List<Leader> leaders
) implements CustomPacketPayload {
	public static final Type<FishingContestDisplayS2CPacket> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("brivibex", "fishing_contest_display")
	);
	public static final StreamCodec<RegistryFriendlyByteBuf, FishingContestDisplayS2CPacket> CODEC = StreamCodec.ofMember(
		FishingContestDisplayS2CPacket::write,
		FishingContestDisplayS2CPacket::read
	);
	/**
	 * Fallback dimension used when none is given and by unconfigured, so write is never handed a
	 * null identifier.
	 */
	private static final Identifier EMPTY_DIMENSION = Identifier.fromNamespaceAndPath("minecraft", "overworld");

	/**
	 * Runs on every construction, including the one made in read. A null dimension becomes the
	 * overworld, and a null center becomes BlockPos.ZERO and is made immutable. Leaders are cut to
	 * the first three and copied into an unmodifiable list, so a list of five keeps entries 0 to
	 * 2. A null element makes List.copyOf throw.
	 */
	public FishingContestDisplayS2CPacket {
		dimension = dimension == null ? EMPTY_DIMENSION : dimension;
		center = (center == null ? BlockPos.ZERO : center).immutable();
		leaders = List.copyOf((leaders == null ? List.<Leader>of() : leaders).stream().limit(3).toList());
	}

	/**
	 * Builds the no-contest case: not configured, inactive, target time 0 and no leaders. Only the
	 * supplied server time is kept.
	 */
	public static FishingContestDisplayS2CPacket unconfigured(long serverTimeMillis) {
		return new FishingContestDisplayS2CPacket(false, EMPTY_DIMENSION, BlockPos.ZERO, false, serverTimeMillis, 0L, List.of());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeBoolean(configured);
		buf.writeIdentifier(dimension);
		buf.writeBlockPos(center);
		buf.writeBoolean(active);
		buf.writeLong(serverTimeMillis);
		buf.writeLong(targetTimeMillis);
		buf.writeVarInt(leaders.size());
		leaders.forEach(leader -> {
			// A name longer than 64 characters makes writeUtf throw, and read applies the same
			// limit.
			buf.writeUtf(leader.playerName(), 64);
			buf.writeVarInt(leader.wins());
		});
	}

	private static FishingContestDisplayS2CPacket read(RegistryFriendlyByteBuf buf) {
		boolean configured = buf.readBoolean();
		Identifier dimension = buf.readIdentifier();
		var center = buf.readBlockPos();
		boolean active = buf.readBoolean();
		long serverTimeMillis = buf.readLong();
		long targetTimeMillis = buf.readLong();
		// The received count is clamped to the range 0 to 3, so -2 reads no leaders and 7 reads
		// three.
		int size = Math.min(3, Math.max(0, buf.readVarInt()));
		List<Leader> leaders = new ArrayList<>(size);
		for (int index = 0; index < size; ++index) {
			leaders.add(new Leader(buf.readUtf(64), buf.readVarInt()));
		}
		return new FishingContestDisplayS2CPacket(configured, dimension, center, active, serverTimeMillis, targetTimeMillis, leaders);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public record Leader(String playerName, int wins) {
		/**
		 * Wins are clamped at zero, so -4 becomes 0. A null name is replaced with an empty string,
		 * so write never gets null.
		 */
		public Leader {
			playerName = playerName == null ? "" : playerName;
			wins = Math.max(0, wins);
		}
	}
}
