// Stand-in for the host's PacketUtils. In the game a packet that arrives off the server's thread is
// handed to that thread and its handling stops; the host example handles every packet on the
// server's own thread, so handling goes on.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T listener, ServerLevel level) {
    }
}
