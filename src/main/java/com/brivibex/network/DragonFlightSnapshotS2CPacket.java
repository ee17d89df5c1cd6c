/*
 * Describes a dragon's full flight state at one point: position, velocity, rotation, flying and
 * ground flags, stamina and flap cooldown. It is tagged with an input sequence, a simulation tick
 * and a dimension identifier. The payload is registered under TYPE, and CODEC pairs write with
 * read, which must agree field by field in the same order.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DragonFlightSnapshotS2CPacket(
	int entityId,
	int inputSequence,
	int simulationTick,
	Identifier dimension,
	double x,
	double y,
	double z,
	double velocityX,
	double velocityY,
	double velocityZ,
	float yRot,
	float xRot,
	boolean flying,
	boolean onGround,
	float stamina,
	int flapCooldown
) implements CustomPacketPayload {
	public static final Type<DragonFlightSnapshotS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "dragon_flight_snapshot"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DragonFlightSnapshotS2CPacket> CODEC = StreamCodec.ofMember(DragonFlightSnapshotS2CPacket::write, DragonFlightSnapshotS2CPacket::read);

	/**
	 * Position and velocity are written as doubles rather than floats, so the receiver gets the
	 * sender's full precision. Counters use varints, which take one byte for values from 0 to 127.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(inputSequence);
		buf.writeVarInt(simulationTick);
		buf.writeIdentifier(dimension);
		buf.writeDouble(x);
		buf.writeDouble(y);
		buf.writeDouble(z);
		buf.writeDouble(velocityX);
		buf.writeDouble(velocityY);
		buf.writeDouble(velocityZ);
		buf.writeFloat(yRot);
		buf.writeFloat(xRot);
		buf.writeBoolean(flying);
		buf.writeBoolean(onGround);
		buf.writeFloat(stamina);
		buf.writeVarInt(flapCooldown);
	}

	private static DragonFlightSnapshotS2CPacket read(RegistryFriendlyByteBuf buf) {
		// The arguments are read in record component order, which matches the order in write. A
		// new component needs its write and its read inserted at the same position in both
		// methods.
		return new DragonFlightSnapshotS2CPacket(
			buf.readVarInt(),
			buf.readVarInt(),
			buf.readVarInt(),
			buf.readIdentifier(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readDouble(),
			buf.readFloat(),
			buf.readFloat(),
			buf.readBoolean(),
			buf.readBoolean(),
			buf.readFloat(),
			buf.readVarInt()
		);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
