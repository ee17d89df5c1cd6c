// Stand-in for the host's CustomPacketPayload: a mod payload with a type id; the type's stream
// codec is registered per direction.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
