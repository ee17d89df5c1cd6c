// Stand-in for the host's Commands: the server's command dispatcher. Creating it fires Fabric's
// command registration callback so the mod adds its commands; performPrefixedCommand runs a chat
// or console line ("/..." or without the slash) and reports errors to the source. The host's
// own commands are /reload and the game's /tp, /gamemode, /spawnpoint and /setworldspawn.
package net.minecraft.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // The host's own /reload reads the data packs again and tells the mods.
        dispatcher.register(literal("reload").requires(hasPermission(LEVEL_GAMEMASTERS)).executes(command -> {
            command.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            command.getSource().getServer().reloadResources();
            return 1;
        }));
        // The game's /tp moves the player running it, or the named one, to a position in the
        // source's level.
        dispatcher.register(literal("tp").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(position(command -> teleport(command, command.getSource().getPlayerOrException())))
                .then(argument("target", EntityArgument.player())
                        .then(position(command -> teleport(command, EntityArgument.getPlayer(command, "target"))))));
        // The game's /gamemode: in creative a player builds instantly, in survival it does not.
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(hasPermission(LEVEL_GAMEMASTERS));
        for (String mode : List.of("creative", "survival")) {
            gamemode.then(literal(mode)
                    .executes(command -> setGameMode(command.getSource(), command.getSource().getPlayerOrException(), mode))
                    .then(argument("target", EntityArgument.player())
                            .executes(command -> setGameMode(command.getSource(), EntityArgument.getPlayer(command, "target"), mode))));
        }
        dispatcher.register(gamemode);
        // The game's /spawnpoint and /setworldspawn: a player's respawn point and the level's spawn,
        // at the given block or the one the command runs in, in the source's level.
        dispatcher.register(literal("spawnpoint").requires(hasPermission(LEVEL_GAMEMASTERS))
                .executes(command -> setSpawnPoint(command, command.getSource().getPlayerOrException(), false))
                .then(position(command -> setSpawnPoint(command, command.getSource().getPlayerOrException(), true)))
                .then(argument("target", EntityArgument.player())
                        .executes(command -> setSpawnPoint(command, EntityArgument.getPlayer(command, "target"), false))
                        .then(position(command -> setSpawnPoint(command, EntityArgument.getPlayer(command, "target"), true)))));
        dispatcher.register(literal("setworldspawn").requires(hasPermission(LEVEL_GAMEMASTERS))
                .executes(command -> setWorldSpawn(command, false))
                .then(position(command -> setWorldSpawn(command, true))));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    /** The x, y and z arguments of a position, then the action. */
    private static RequiredArgumentBuilder<CommandSourceStack, Double> position(Command<CommandSourceStack> action) {
        return argument("x", coordinate(true))
                .then(argument("y", coordinate(false))
                        .then(argument("z", coordinate(true)).executes(action)));
    }

    /** One coordinate; a whole x or z stands for the middle of its block, as the game reads it. */
    private static ArgumentType<Double> coordinate(boolean centred) {
        return reader -> {
            int start = reader.getCursor();
            String text = reader.readToken();
            if (!text.matches("-?(\\d+|\\d*\\.\\d+)")) {
                reader.setCursor(start);
                throw reader.error("Expected a coordinate");
            }
            return Double.parseDouble(text) + (centred && !text.contains(".") ? 0.5 : 0.0);
        };
    }

    private static int teleport(CommandContext<CommandSourceStack> command, ServerPlayer target) {
        double x = command.getArgument("x", Double.class);
        double y = command.getArgument("y", Double.class);
        double z = command.getArgument("z", Double.class);
        target.teleportTo(command.getSource().getLevel(), x, y, z, Set.of(), target.getYRot(), target.getXRot(), true);
        command.getSource().sendSuccess(() -> Component.literal("Teleported " + target.getGameProfile().name()
                + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }

    /** The game mode lives in the player's abilities: in creative it builds instantly. */
    private static int setGameMode(CommandSourceStack source, ServerPlayer target, String mode) {
        target.getAbilities().instabuild = mode.equals("creative");
        String name = mode.substring(0, 1).toUpperCase(Locale.ROOT) + mode.substring(1) + " Mode";
        source.sendSuccess(() -> Component.literal(target == source.getEntity() ? "Set own game mode to " + name
                : "Set " + target.getGameProfile().name() + "'s game mode to " + name), true);
        return 1;
    }

    /** A forced respawn point: the player respawns there even without a bed or anchor. */
    private static int setSpawnPoint(CommandContext<CommandSourceStack> command, ServerPlayer target, boolean given) {
        ServerLevel level = command.getSource().getLevel();
        BlockPos pos = spawnPosition(command, given);
        target.setRespawnPosition(new ServerPlayer.RespawnConfig(LevelData.RespawnData.of(level.dimension(), pos, 0.0F, 0.0F), true), false);
        command.getSource().sendSuccess(() -> Component.literal("Set spawn point to " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                + " [0.0, 0.0] in " + level.dimension().identifier() + " for " + target.getGameProfile().name()), true);
        return 1;
    }

    private static int setWorldSpawn(CommandContext<CommandSourceStack> command, boolean given) {
        ServerLevel level = command.getSource().getLevel();
        BlockPos pos = spawnPosition(command, given);
        level.setRespawnData(LevelData.RespawnData.of(level.dimension(), pos, 0.0F, 0.0F));
        command.getSource().sendSuccess(() -> Component.literal("Set the world spawn point to " + pos.getX() + ", " + pos.getY() + ", "
                + pos.getZ() + " [0.0, 0.0] in " + level.dimension().identifier()), true);
        return 1;
    }

    /** The block of the given x, y and z, else the block the source is in. */
    private static BlockPos spawnPosition(CommandContext<CommandSourceStack> command, boolean given) {
        return given ? BlockPos.containing(command.getArgument("x", Double.class), command.getArgument("y", Double.class),
                command.getArgument("z", Double.class)) : BlockPos.containing(command.getSource().getPosition());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /**
     * Runs one line for the source. Returns the command's result, or 0 when the line did not parse
     * or the command threw; the error text goes to the source as a failure.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("Command /" + command + " failed: " + e));
            return 0;
        }
    }

    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
