// Stand-in for the host's PlayerList: the online players, the operators, and every profile that
// ever joined; places joining players and broadcasts system messages.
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

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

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
