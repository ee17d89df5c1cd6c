// Stand-in for the host's RegistryFriendlyByteBuf: the byte buffer that play payloads are
// written to and read from.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super();
    }
}
