/*
 * Reports a dragon rider's state for one sequence number as a custom payload under TYPE: whether
 * it is flying, its stamina, an accepted flag and a velocity vector. CODEC uses write and read,
 * which agree on this order: varint, varint, boolean, float, boolean, then three doubles.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DragonRiderStateS2CPacket(
	int entityId,
	int sequence,
	boolean flying,
	float stamina,
	boolean accepted,
	double velocityX,
	double velocityY,
	double velocityZ
) implements CustomPacketPayload {
	public static final Type<DragonRiderStateS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "dragon_rider_state"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DragonRiderStateS2CPacket> CODEC = StreamCodec.ofMember(DragonRiderStateS2CPacket::write, DragonRiderStateS2CPacket::read);

	/**
	 * The accepted flag sits between stamina and velocity, so the boolean and float reads in read
	 * must stay interleaved exactly as they are written here. Swapping two neighbours would
	 * misread every field after them.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(sequence);
		buf.writeBoolean(flying);
		buf.writeFloat(stamina);
		buf.writeBoolean(accepted);
		buf.writeDouble(velocityX);
		buf.writeDouble(velocityY);
		buf.writeDouble(velocityZ);
	}

	private static DragonRiderStateS2CPacket read(RegistryFriendlyByteBuf buf) {
		return new DragonRiderStateS2CPacket(
			buf.readVarInt(),
			buf.readVarInt(),
			buf.readBoolean(),
			buf.readFloat(),
			buf.readBoolean(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readDouble()
		);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
