/*
 * Carries a server-to-client snapshot of one player's house state: the player's own counters, the
 * house they belong to with its members and pending invites, the houses and players to draw on a
 * map, and the claim status of the chunk the player stands in. CODEC encodes through write and
 * decodes through read, and the two must handle fields in exactly the same order because the
 * buffer holds no field tags. Lists travel through writeList and readList as a VarInt count
 * followed by each element, and each nested view record supplies its own private write/read pair
 * for that purpose.
 */
package com.brivibex.network;

import com.brivibex.house.HouseCrest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HouseSnapshotS2CPacket(
	UUID playerUuid,
	String playerName,
	int respecPoints,
	int respecMaxPoints,
	int claimCapacity,
	int extraClaimSlots,
	int nextClaimSlotPrice,
	boolean hasHouse,
	boolean hasHouseFlag,
	String houseId,
	String title,
	UUID ownerUuid,
	String ownerName,
	List<MemberView> members,
	List<InviteView> invites,
	List<MapHouseView> mapHouses,
	List<MapPlayerView> mapPlayers,
	int currentChunkX,
	int currentChunkZ,
	boolean currentChunkClaimed,
	boolean currentChunkOwnedByPlayerHouse,
	String currentChunkOwnerTitle
) implements CustomPacketPayload {
	/**
	 * type() returns this identifier so the networking layer can pair incoming bytes with CODEC.
	 */
	public static final Type<HouseSnapshotS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "house_snapshot"));
	public static final StreamCodec<RegistryFriendlyByteBuf, HouseSnapshotS2CPacket> CODEC = StreamCodec.ofMember(HouseSnapshotS2CPacket::write, HouseSnapshotS2CPacket::read);

	public HouseSnapshotS2CPacket {
		// List.copyOf makes each list unmodifiable, so the snapshot cannot change after
		// construction; it throws NullPointerException for a null list or a null element, so
		// callers pass empty lists rather than null.
		members = List.copyOf(members);
		invites = List.copyOf(invites);
		mapHouses = List.copyOf(mapHouses);
		mapPlayers = List.copyOf(mapPlayers);
	}

	/**
	 * Every string is written with a 64-character limit that writeUtf enforces, and read applies
	 * the same limit, so names, ids and titles must fit in 64 characters.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeUUID(playerUuid);
		buf.writeUtf(playerName, 64);
		buf.writeVarInt(respecPoints);
		buf.writeVarInt(respecMaxPoints);
		buf.writeVarInt(claimCapacity);
		buf.writeVarInt(extraClaimSlots);
		buf.writeVarInt(nextClaimSlotPrice);
		buf.writeBoolean(hasHouse);
		buf.writeBoolean(hasHouseFlag);
		buf.writeUtf(houseId, 64);
		buf.writeUtf(title, 64);
		buf.writeUUID(ownerUuid);
		buf.writeUtf(ownerName, 64);
		writeList(buf, members, MemberView::write);
		writeList(buf, invites, InviteView::write);
		writeList(buf, mapHouses, MapHouseView::write);
		writeList(buf, mapPlayers, MapPlayerView::write);
		buf.writeVarInt(currentChunkX);
		buf.writeVarInt(currentChunkZ);
		buf.writeBoolean(currentChunkClaimed);
		buf.writeBoolean(currentChunkOwnedByPlayerHouse);
		buf.writeUtf(currentChunkOwnerTitle, 64);
	}

	/**
	 * Reads into locals in the same order write emits them, which keeps the sequence explicit
	 * instead of burying it in one long constructor call.
	 */
	private static HouseSnapshotS2CPacket read(RegistryFriendlyByteBuf buf) {
		UUID playerUuid = buf.readUUID();
		String playerName = buf.readUtf(64);
		int respecPoints = buf.readVarInt();
		int respecMaxPoints = buf.readVarInt();
		int claimCapacity = buf.readVarInt();
		int extraClaimSlots = buf.readVarInt();
		int nextClaimSlotPrice = buf.readVarInt();
		boolean hasHouse = buf.readBoolean();
		boolean hasHouseFlag = buf.readBoolean();
		String houseId = buf.readUtf(64);
		String title = buf.readUtf(64);
		UUID ownerUuid = buf.readUUID();
		String ownerName = buf.readUtf(64);
		List<MemberView> members = readList(buf, MemberView::read);
		List<InviteView> invites = readList(buf, InviteView::read);
		List<MapHouseView> mapHouses = readList(buf, MapHouseView::read);
		List<MapPlayerView> mapPlayers = readList(buf, MapPlayerView::read);
		int currentChunkX = buf.readVarInt();
		int currentChunkZ = buf.readVarInt();
		boolean currentChunkClaimed = buf.readBoolean();
		boolean currentChunkOwnedByPlayerHouse = buf.readBoolean();
		String currentChunkOwnerTitle = buf.readUtf(64);
		return new HouseSnapshotS2CPacket(playerUuid, playerName, respecPoints, respecMaxPoints, claimCapacity, extraClaimSlots, nextClaimSlotPrice, hasHouse, hasHouseFlag, houseId, title, ownerUuid, ownerName, members, invites, mapHouses, mapPlayers, currentChunkX, currentChunkZ, currentChunkClaimed, currentChunkOwnedByPlayerHouse, currentChunkOwnerTitle);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> values, Writer<T> writer) {
		// The count comes first so readList knows how many elements follow; an empty list costs
		// one byte.
		buf.writeVarInt(values.size());
		for (T value : values) {
			writer.write(buf, value);
		}
	}

	private static <T> List<T> readList(RegistryFriendlyByteBuf buf, Reader<T> reader) {
		int size = buf.readVarInt();
		// Capacity is clamped to the bytes still readable, so a large count from the wire does not
		// preallocate a huge array, and a negative count gives zero capacity and no iterations.
		List<T> values = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
		for (int i = 0; i < size; i++) {
			values.add(reader.read(buf));
		}
		return values;
	}

	public record MemberView(UUID uuid, String name, boolean pendingInvite, boolean captain) {
		private static void write(RegistryFriendlyByteBuf buf, MemberView member) {
			buf.writeUUID(member.uuid);
			buf.writeUtf(member.name, 64);
			buf.writeBoolean(member.pendingInvite);
			buf.writeBoolean(member.captain);
		}

		private static MemberView read(RegistryFriendlyByteBuf buf) {
			// Java evaluates constructor arguments left to right, so the reads run in the order
			// write used: uuid, name, pendingInvite, captain.
			return new MemberView(buf.readUUID(), buf.readUtf(64), buf.readBoolean(), buf.readBoolean());
		}
	}

	public record InviteView(String houseId, String title, String ownerName) {
		private static void write(RegistryFriendlyByteBuf buf, InviteView invite) {
			buf.writeUtf(invite.houseId, 64);
			buf.writeUtf(invite.title, 64);
			buf.writeUtf(invite.ownerName, 64);
		}

		private static InviteView read(RegistryFriendlyByteBuf buf) {
			return new InviteView(buf.readUtf(64), buf.readUtf(64), buf.readUtf(64));
		}
	}

	/**
	 * Chunk coordinates of one claim, nested here inside MapHouseView's claims list.
	 */
	public record ClaimView(int chunkX, int chunkZ) {
		private static void write(RegistryFriendlyByteBuf buf, ClaimView claim) {
			buf.writeVarInt(claim.chunkX);
			buf.writeVarInt(claim.chunkZ);
		}

		private static ClaimView read(RegistryFriendlyByteBuf buf) {
			return new ClaimView(buf.readVarInt(), buf.readVarInt());
		}
	}

	public record MapPlayerView(UUID uuid, String name, int blockX, int blockZ, float yaw) {
		private static void write(RegistryFriendlyByteBuf buf, MapPlayerView player) {
			buf.writeUUID(player.uuid);
			buf.writeUtf(player.name, 64);
			buf.writeVarInt(player.blockX);
			buf.writeVarInt(player.blockZ);
			buf.writeFloat(player.yaw);
		}

		private static MapPlayerView read(RegistryFriendlyByteBuf buf) {
			return new MapPlayerView(buf.readUUID(), buf.readUtf(64), buf.readVarInt(), buf.readVarInt(), buf.readFloat());
		}
	}

	public record MapHouseView(String houseId, String title, byte[] crestPixels, List<ClaimView> claims,
		boolean hasFlag, int flagX, int flagY, int flagZ) {
		/**
		 * Clones the crest array and copies the claims so the view shares no mutable state with
		 * the caller.
		 */
		public MapHouseView {
			crestPixels = crestPixels.clone();
			claims = List.copyOf(claims);
		}

		/**
		 * Returns a fresh copy on each call, so callers can change the result without altering the
		 * view.
		 */
		public byte[] crestPixels() {
			return crestPixels.clone();
		}

		/** Most-used color in the crest (palette index 0 is ignored). */
		public int dominantColor() {
			int[] counts = new int[HouseCrest.PALETTE.length];
			for (byte pixel : crestPixels) {
				// Bytes are read unsigned, so a byte of -1 becomes 255 and is skipped unless the
				// palette has that many entries.
				int index = Byte.toUnsignedInt(pixel);
				if (index > 0 && index < counts.length) {
					counts[index]++;
				}
			}
			// Starting at index 4 means a crest with no counted pixels, for example all zeros,
			// returns PALETTE[4]; PALETTE therefore needs at least five entries.
			int bestIndex = 4;
			// Strict greater-than keeps the current winner on ties: with counts of 3 at index 2
			// and 3 at index 4, the result stays index 4.
			for (int i = 1; i < counts.length; i++) {
				if (counts[i] > counts[bestIndex]) {
					bestIndex = i;
				}
			}
			return HouseCrest.PALETTE[bestIndex];
		}

		private static void write(RegistryFriendlyByteBuf buf, MapHouseView house) {
			buf.writeUtf(house.houseId, 64);
			buf.writeUtf(house.title, 64);
			buf.writeByteArray(house.crestPixels);
			writeList(buf, house.claims, ClaimView::write);
			buf.writeBoolean(house.hasFlag);
			buf.writeVarInt(house.flagX);
			buf.writeVarInt(house.flagY);
			buf.writeVarInt(house.flagZ);
		}

		private static MapHouseView read(RegistryFriendlyByteBuf buf) {
			String houseId = buf.readUtf(64);
			String title = buf.readUtf(64);
			// Accepts at most 256 bytes; a longer array on the wire makes decoding fail.
			byte[] crestPixels = buf.readByteArray(256);
			List<ClaimView> claims = readList(buf, ClaimView::read);
			boolean hasFlag = buf.readBoolean();
			int flagX = buf.readVarInt();
			int flagY = buf.readVarInt();
			int flagZ = buf.readVarInt();
			return new MapHouseView(houseId, title, crestPixels, claims, hasFlag, flagX, flagY, flagZ);
		}
	}

	private interface Writer<T> {
		void write(RegistryFriendlyByteBuf buf, T value);
	}

	private interface Reader<T> {
		T read(RegistryFriendlyByteBuf buf);
	}
}
