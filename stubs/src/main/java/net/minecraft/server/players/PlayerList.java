// Stand-in for the host's PlayerList: the online players, the operators, and every profile that
// ever joined; places joining players, respawns dead ones and broadcasts system messages.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, GameProfile> knownProfiles = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Puts the player at the level's world spawn and adds it to the level and to this list. */
    public void placeNewPlayer(ServerPlayer player, ServerLevel level) {
        BlockPos spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getRespawnData().yaw(), level.getRespawnData().pitch());
        level.addPlayer(player);
        players.add(player);
        knownProfiles.put(player.getUUID(), player.getGameProfile());
    }

    /**
     * A dead player respawns: the old player object leaves its level and this list, and a new one
     * for the same profile takes over its connection at the place findRespawnPositionAndUseSpawnBlock
     * gives, with what restoreFrom keeps. AFTER_RESPAWN hears of both.
     */
    public ServerPlayer respawn(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
        player.level().removePlayerImmediately(player);
        TeleportTransition transition = player.findRespawnPositionAndUseSpawnBlock(true, entity -> {
        });
        ServerLevel level = transition.newLevel();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.restoreFrom(player);
        respawned.snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        level.addPlayer(respawned);
        players.add(respawned);
        transition.postTeleportTransition().onTransition(respawned);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
        return respawned;
    }

    /** The player leaves: taken out of its level and this list. */
    public void remove(ServerPlayer player) {
        player.level().removePlayerImmediately(player);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Optional<GameProfile> knownProfile(UUID uuid) {
        return Optional.ofNullable(knownProfiles.get(uuid));
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }

    public void op(NameAndId player) {
        ops.add(player.id());
    }

    /** Sends the message to every player, as chat or as action bar text. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
