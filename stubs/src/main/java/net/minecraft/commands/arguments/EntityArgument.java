// Stand-in for the host's EntityArgument: one entity or one player, named by a player name, a
// UUID, or a selector (@s, @p, @r, @a, @e with the options type, limit, sort, distance). The
// selector is kept as parsed and resolved against the server's players and levels when the
// command reads it.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final Identifier PLAYER_TYPE = Identifier.withDefaultNamespace("player");

    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).resolve(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found.getFirst();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        for (Entity entity : context.getArgument(name, Selector.class).resolve(context.getSource())) {
            if (entity instanceof ServerPlayer player) {
                return player;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String text = reader.readToken();
            try {
                return new Selector('u', null, UUID.fromString(text), null, 1, "arbitrary", null, null);
            } catch (IllegalArgumentException notUuid) {
                if (text.isEmpty() || text.length() > 16 || !text.matches("[A-Za-z0-9_]+")) {
                    reader.setCursor(start);
                    throw reader.error("Invalid player name or UUID '" + text + "'");
                }
                return new Selector('n', text, null, null, 1, "arbitrary", null, null);
            }
        }
        reader.skip();
        if (!reader.canRead() || "sprae".indexOf(reader.peek()) < 0) {
            reader.setCursor(start);
            throw reader.error("Unknown selector");
        }
        char kind = reader.peek();
        reader.skip();
        Identifier type = kind == 'e' ? null : PLAYER_TYPE;
        int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
        String sort = switch (kind) {
            case 'p' -> "nearest";
            case 'r' -> "random";
            default -> "arbitrary";
        };
        Double minDistance = null;
        Double maxDistance = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                // No whitespace is skipped around option keys or values here, so a space before a
                // key fails and a space before ',' or ']' ends up in the value; the game skips
                // such spaces.
                String key = reader.readUnquotedString();
                if (!reader.canRead() || reader.peek() != '=') {
                    reader.setCursor(optionStart);
                    throw reader.error("Expected '=' after selector option '" + key + "'");
                }
                reader.skip();
                int valueStart = reader.getCursor();
                while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') {
                    reader.skip();
                }
                String value = reader.getString().substring(valueStart, reader.getCursor());
                // An option given twice simply overrides the earlier value here, whereas the game
                // reports the repeated option as not applicable.
                switch (key) {
                    case "type" -> {
                        // Any well-formed identifier is accepted, even one that names no
                        // registered entity type, whereas the game rejects unknown types.
                        type = Identifier.tryParse(value);
                        if (type == null) {
                            reader.setCursor(valueStart);
                            throw reader.error("Invalid entity type '" + value + "'");
                        }
                    }
                    case "limit" -> {
                        try {
                            limit = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            limit = 0;
                        }
                        if (limit < 1) {
                            reader.setCursor(valueStart);
                            throw reader.error("Limit must be at least 1");
                        }
                    }
                    case "sort" -> {
                        if (!List.of("nearest", "furthest", "random", "arbitrary").contains(value)) {
                            reader.setCursor(valueStart);
                            throw reader.error("Unknown sort '" + value + "'");
                        }
                        sort = value;
                    }
                    case "distance" -> {
                        try {
                            int dots = value.indexOf("..");
                            // Negative bounds are accepted here; the game rejects a negative
                            // distance.
                            if (dots < 0) {
                                minDistance = Double.parseDouble(value);
                                maxDistance = minDistance;
                            } else {
                                String low = value.substring(0, dots);
                                String high = value.substring(dots + 2);
                                minDistance = low.isEmpty() ? null : Double.parseDouble(low);
                                maxDistance = high.isEmpty() ? null : Double.parseDouble(high);
                            }
                        } catch (NumberFormatException e) {
                            reader.setCursor(valueStart);
                            throw reader.error("Invalid distance '" + value + "'");
                        }
                    }
                    default -> {
                        reader.setCursor(optionStart);
                        throw reader.error("Unknown selector option '" + key + "'");
                    }
                }
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw reader.error("Selector options are not closed with ']'");
            }
            reader.skip();
        }
        if (limit != 1) {
            reader.setCursor(start);
            throw reader.error("Only one entity is allowed here, but the selector may give more");
        }
        if (playersOnly && !PLAYER_TYPE.equals(type)) {
            reader.setCursor(start);
            throw reader.error("Only players may be selected here");
        }
        return new Selector(kind, null, null, type, limit, sort, minDistance, maxDistance);
    }

    /**
     * A parsed selector. kind is 'n' (player name), 'u' (UUID) or the selector letter; type null
     * matches every entity type.
     */
    public record Selector(char kind, String playerName, UUID uuid, Identifier type, int limit, String sort,
                           Double minDistance, Double maxDistance) {
        /**
         * No permission is checked before resolving, whereas the game lets only sources with
         * permission level 2 use @ selectors; names and UUIDs need none in either.
         */
        public List<Entity> resolve(CommandSourceStack source) {
            MinecraftServer server = source.getServer();
            List<Entity> candidates = new ArrayList<>();
            switch (kind) {
                case 'n' -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
                    if (player != null) {
                        candidates.add(player);
                    }
                }
                case 'u' -> {
                    ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                    if (player != null) {
                        candidates.add(player);
                    } else {
                        for (ServerLevel level : server.getAllLevels()) {
                            for (Entity entity : level.getAllEntities()) {
                                if (entity.getUUID().equals(uuid)) {
                                    candidates.add(entity);
                                }
                            }
                        }
                    }
                }
                case 's' -> {
                    if (source.getEntity() != null) {
                        candidates.add(source.getEntity());
                    }
                }
                case 'e' -> {
                    for (ServerLevel level : server.getAllLevels()) {
                        for (Entity entity : level.getAllEntities()) {
                            candidates.add(entity);
                        }
                    }
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                        if (!candidates.contains(player)) {
                            candidates.add(player);
                        }
                    }
                }
                default -> candidates.addAll(server.getPlayerList().getPlayers());
            }
            Vec3 origin = source.getPosition();
            boolean local = kind == 'p' || minDistance != null || maxDistance != null;
            List<Entity> matching = new ArrayList<>();
            for (Entity entity : candidates) {
                if (PLAYER_TYPE.equals(type) ? !(entity instanceof ServerPlayer)
                        : type != null && !type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) {
                    continue;
                }
                if (local && entity.level() != source.getLevel()) {
                    continue;
                }
                double distance = entity.position().distanceTo(origin);
                if (minDistance != null && distance < minDistance || maxDistance != null && distance > maxDistance) {
                    continue;
                }
                matching.add(entity);
            }
            switch (sort) {
                case "nearest" -> matching.sort(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(origin)));
                case "furthest" -> matching.sort(Comparator.comparingDouble(
                        (Entity entity) -> entity.position().distanceToSqr(origin)).reversed());
                case "random" -> Collections.shuffle(matching);
                default -> {
                }
            }
            return matching.size() > limit ? List.copyOf(matching.subList(0, limit)) : matching;
        }
    }
}
