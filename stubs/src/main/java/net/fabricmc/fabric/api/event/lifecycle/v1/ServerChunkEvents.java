// Stand-in for the host's chunk events: the level invokes CHUNK_LOAD when a chunk is loaded,
// telling whether it was generated just now.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, listeners -> (level, chunk, newlyGenerated) -> {
        for (Load listener : listeners) {
            listener.onChunkLoad(level, chunk, newlyGenerated);
        }
    });

    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newlyGenerated);
    }
}
