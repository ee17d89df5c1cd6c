// Stand-in for the host's PacketListener: the side of a connection that handles its packets.
package net.minecraft.network;

public interface PacketListener {
}
