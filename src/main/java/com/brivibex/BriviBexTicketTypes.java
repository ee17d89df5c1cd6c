/*
 * Registers two chunk ticket types and keeps a reference count of mounted-dragon tickets per level
 * and chunk, so several holders of one chunk share a single real ticket. Acquire adds the ticket
 * only for the first holder, and release removes it only when the last holder leaves. Both methods
 * are synchronized on the class, which keeps the shared count map consistent across callers.
 */
package com.brivibex;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

public final class BriviBexTicketTypes {
    /**
     * Level, then packed chunk key, then holder count; weak level keys let a level that is no
     * longer referenced elsewhere drop out.
     */
    private static final Map<ServerLevel, Map<Long, Integer>> MOUNTED_DRAGON_TICKET_USERS = new WeakHashMap<>();

    private BriviBexTicketTypes() {
    }

    public static final TicketType MOUNTED_DRAGON = Registry.register(
            BuiltInRegistries.TICKET_TYPE,
            Identifier.fromNamespaceAndPath("brivibex", "mounted_dragon"),
            new TicketType(0L, 6)
    );

    public static final TicketType CONNECTED_PLAYER_RECOVERY = Registry.register(
            BuiltInRegistries.TICKET_TYPE,
            Identifier.fromNamespaceAndPath("brivibex", "connected_player_recovery"),
            new TicketType(40L, 6)
    );

    public static void initialize() {
    }

    public static synchronized void acquireMountedDragonTicket(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Long, Integer> levelUsers = MOUNTED_DRAGON_TICKET_USERS.computeIfAbsent(level, ignored -> new HashMap<>());
        long chunkKey = chunk.pack();
        int users = levelUsers.getOrDefault(chunkKey, 0);
        // Only the first holder's radius is used; later acquires for the same chunk just raise the
        // count, whatever radius they pass.
        if (users == 0) {
            level.getChunkSource().addTicketWithRadius(MOUNTED_DRAGON, chunk, radius);
        }
        levelUsers.put(chunkKey, users + 1);
    }

    public static synchronized void releaseMountedDragonTicket(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Long, Integer> levelUsers = MOUNTED_DRAGON_TICKET_USERS.get(level);
        if (levelUsers == null) {
            return;
        }

        long chunkKey = chunk.pack();
        int users = levelUsers.getOrDefault(chunkKey, 0);
        // A release with no recorded holder also lands here, so removeTicketWithRadius still runs.
        // Example: acquire, acquire, release, release moves the count 1, 2, 1, then removes the
        // entry and the ticket.
        if (users <= 1) {
            levelUsers.remove(chunkKey);
            level.getChunkSource().removeTicketWithRadius(MOUNTED_DRAGON, chunk, radius);
        } else {
            levelUsers.put(chunkKey, users - 1);
        }

        // Dropping an empty level map means the next acquire for that level starts from a fresh
        // map.
        if (levelUsers.isEmpty()) {
            MOUNTED_DRAGON_TICKET_USERS.remove(level);
        }
    }
}
