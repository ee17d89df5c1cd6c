// Stand-in for the host's ProfileResolver: finds a player's profile by UUID among the players
// that have joined this server (the stand-in has no online lookup).
package net.minecraft.server;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public interface ProfileResolver {
    Optional<GameProfile> fetchById(UUID id);

    final class Cached implements ProfileResolver {
        private final MinecraftServer server;

        Cached(MinecraftServer server) {
            this.server = server;
        }

        @Override
        public Optional<GameProfile> fetchById(UUID id) {
            return server.getPlayerList().knownProfile(id);
        }
    }
}
