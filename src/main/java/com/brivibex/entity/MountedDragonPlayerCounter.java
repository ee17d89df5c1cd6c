/*
 * Tracks the UUIDs of players recorded as riding a dragon in one static set, so other code can ask
 * whether any exist and how many there are. initialize registers cleanup once: a disconnecting
 * player is removed, and the set is emptied when the server stops. add and remove are keyed by
 * UUID, so repeated calls do not double-count.
 */
package com.brivibex.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

public final class MountedDragonPlayerCounter {
    private static final Set<UUID> MOUNTED_PLAYERS = new HashSet<>();
    private static boolean initialized;

    private MountedDragonPlayerCounter() {
    }

    public static void initialize() {
        // This guard stops repeated calls from registering the same listeners again.
        if (initialized) {
            return;
        }

        initialized = true;
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> remove(handler.getPlayer()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clear());
    }

    public static void add(ServerPlayer player) {
        MOUNTED_PLAYERS.add(player.getUUID());
    }

    public static void remove(ServerPlayer player) {
        MOUNTED_PLAYERS.remove(player.getUUID());
    }

    public static boolean hasMountedPlayers() {
        return !MOUNTED_PLAYERS.isEmpty();
    }

    public static int count() {
        return MOUNTED_PLAYERS.size();
    }

    private static void clear() {
        MOUNTED_PLAYERS.clear();
    }
}
