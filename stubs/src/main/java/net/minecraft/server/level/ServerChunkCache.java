// Stand-in for the host's ServerChunkCache: the stand-in keeps every chunk loaded, so it only
// counts chunk tickets by type and chunk, and tracks which chunk each player is in.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final Map<TicketType, Map<Long, Integer>> tickets = new HashMap<>();
    private final Map<ServerPlayer, ChunkPos> playerChunks = new HashMap<>();

    public void addTicketWithRadius(TicketType type, ChunkPos chunk, int radius) {
        tickets.computeIfAbsent(type, t -> new HashMap<>()).merge(chunk.pack(), 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos chunk, int radius) {
        Map<Long, Integer> counts = tickets.get(type);
        if (counts != null) {
            counts.computeIfPresent(chunk.pack(), (key, count) -> count > 1 ? count - 1 : null);
        }
    }

    /** Records the chunk the player is now in. */
    public void move(ServerPlayer player) {
        playerChunks.put(player, player.chunkPosition());
    }
}
