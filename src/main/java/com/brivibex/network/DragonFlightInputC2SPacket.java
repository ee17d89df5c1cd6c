/*
 * Carries one set of dragon flight inputs as a custom payload identified by TYPE: an entity id, a
 * sequence number, sideways and forward values, and two rotation floats. CODEC binds the private
 * write and read methods, which must keep the same field order: two varints, then four floats.
 */
package com.brivibex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DragonFlightInputC2SPacket(int entityId, int sequence, float sideways, float forward, float yRot, float xRot) implements CustomPacketPayload {
	public static final Type<DragonFlightInputC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("brivibex", "dragon_flight_input"));
	public static final StreamCodec<RegistryFriendlyByteBuf, DragonFlightInputC2SPacket> CODEC = StreamCodec.ofMember(DragonFlightInputC2SPacket::write, DragonFlightInputC2SPacket::read);

	/**
	 * Varints keep small ids and sequence numbers short, and the four floats are fixed width, so
	 * the payload is at most 26 bytes (two varints of up to 5 bytes each, plus 16).
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(sequence);
		buf.writeFloat(sideways);
		buf.writeFloat(forward);
		buf.writeFloat(yRot);
		buf.writeFloat(xRot);
	}

	private static DragonFlightInputC2SPacket read(RegistryFriendlyByteBuf buf) {
		// Java evaluates constructor arguments left to right, so these reads run in exactly the
		// order write emitted the values.
		return new DragonFlightInputC2SPacket(buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
