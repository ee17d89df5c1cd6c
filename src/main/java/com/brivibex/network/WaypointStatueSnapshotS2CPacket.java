/*
 * Sends a map of waypoint statue names to block positions from server to client. On the wire this
 * is a VarInt count followed by that many name and position pairs, with names written in sorted
 * order.
 */
package com.brivibex.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaypointStatueSnapshotS2CPacket(Map<String, BlockPos> statuePositions) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WaypointStatueSnapshotS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "waypoint_statue_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointStatueSnapshotS2CPacket> CODEC =
            StreamCodec.ofMember((packet, buf) -> packet.write(buf), WaypointStatueSnapshotS2CPacket::read);

    /**
     * Map.copyOf makes an unmodifiable copy and rejects null keys or values; its iteration order
     * is unspecified.
     */
    public WaypointStatueSnapshotS2CPacket {
        statuePositions = Map.copyOf(statuePositions);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(statuePositions.size());
        // Entries are sorted by name before writing, so equal maps always encode to the same
        // bytes; the count written first equals the number of entries streamed.
        statuePositions.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    buf.writeUtf(entry.getKey());
                    buf.writeBlockPos(entry.getValue());
                });
    }

    private static WaypointStatueSnapshotS2CPacket read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<String, BlockPos> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String name = buf.readUtf();
            BlockPos pos = buf.readBlockPos();
            // A repeated name on the wire replaces the earlier position, so the map can end up
            // with fewer entries than size.
            map.put(name, pos);
        }
        return new WaypointStatueSnapshotS2CPacket(map);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
