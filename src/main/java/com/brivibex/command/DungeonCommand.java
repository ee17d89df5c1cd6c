/*
 * Registers the operator-only "/dungeon" command tree and sends each subcommand to a static
 * handler that reads the dungeon catalog or the instance state stored on the overworld. register()
 * only subscribes to the Fabric command registration event, and the tree is built when that event
 * fires. Most handlers work the same way: they resolve the "type" identifier, reject it when the
 * catalog has no such type, then act on the executing player's position or inventory. Handlers
 * return 0 on failure and 1 or a count on success. Those that change the world or state pass true
 * to sendSuccess, so their feedback is also logged to other operators.
 */
package com.brivibex.command;

import com.brivibex.BriviBexItems;
import com.brivibex.dungeon.DungeonCatalog;
import com.brivibex.dungeon.DungeonGatewayWorldgenService;
import com.brivibex.dungeon.DungeonGenerationResult;
import com.brivibex.dungeon.DungeonInstance;
import com.brivibex.dungeon.DungeonLayoutGenerator;
import com.brivibex.dungeon.DungeonService;
import com.brivibex.dungeon.DungeonState;
import com.brivibex.dungeon.DungeonValidationIssue;
import com.brivibex.item.DungeonKeyItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Comparator;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class DungeonCommand {
    /**
     * Suggests every catalog type identifier, sorted by its string form so tab completion order is
     * stable. A new catalog snapshot is read on each request, so types loaded after registration
     * still appear.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS =
            (context, builder) -> {
                DungeonCatalog.snapshot().types().keySet().stream()
                        .map(Identifier::toString)
                        .sorted()
                        .forEach(builder::suggest);
                return builder.buildFuture();
            };
    /**
     * Suggests the UUID of each instance held in the overworld's DungeonState, in the order
     * instances() returns them.
     */
    private static final SuggestionProvider<CommandSourceStack> INSTANCE_SUGGESTIONS =
            (context, builder) -> {
                var level = context.getSource().getServer().overworld();
                // When the overworld is not available, no suggestions are offered and an empty
                // result is still returned.
                if (level != null) {
                    DungeonState.get(level).instances().stream()
                            .map(instance -> instance.id().toString())
                            .forEach(builder::suggest);
                }
                return builder.buildFuture();
            };

    /**
     * Not instantiable; every member is static.
     */
    private DungeonCommand() {
    }

    /**
     * Defers building the tree to the Fabric callback, whose registry access and environment
     * arguments are ignored.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                register(dispatcher));
    }

    /**
     * Every subcommand inherits the gamemaster permission check from the root literal. "validate"
     * with no argument passes null to mean the whole catalog. "generate" with no seed uses
     * System.nanoTime(), so repeated runs differ. The integer argument type limits "key give"
     * counts to 1..64. "debug sockets" always needs an explicit seed. "reset" and "cleanup" share
     * one handler and differ only in the remove flag.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("dungeon")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("validate")
                        .executes(context -> validate(context, null))
                        .then(Commands.argument("type", IdentifierArgument.id())
                                .suggests(TYPE_SUGGESTIONS)
                                .executes(context -> validate(context, parseId(context, "type")))))
                .then(Commands.literal("generate")
                        .then(Commands.argument("type", IdentifierArgument.id())
                                .suggests(TYPE_SUGGESTIONS)
                                .executes(context -> generate(context, System.nanoTime()))
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                        .executes(context -> generate(context, LongArgumentType.getLong(context, "seed"))))))
                .then(Commands.literal("gate")
                        .then(Commands.literal("place")
                                .then(Commands.argument("type", IdentifierArgument.id())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .executes(DungeonCommand::placeGate))))
                .then(Commands.literal("keysite")
                        .then(Commands.literal("place")
                                .then(Commands.argument("type", IdentifierArgument.id())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .executes(DungeonCommand::placeKeySite))))
                .then(Commands.literal("key")
                        .then(Commands.literal("give")
                                .then(Commands.argument("type", IdentifierArgument.id())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .executes(context -> giveKey(context, 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                                .executes(context -> giveKey(context, IntegerArgumentType.getInteger(context, "count")))))))
                .then(Commands.literal("inspect")
                        .executes(DungeonCommand::inspect))
                .then(Commands.literal("debug")
                        .then(Commands.literal("sockets")
                                .then(Commands.argument("type", IdentifierArgument.id())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .then(Commands.argument("seed", LongArgumentType.longArg())
                                                .executes(DungeonCommand::debugSockets)))))
                .then(Commands.literal("list")
                        .executes(DungeonCommand::list))
                .then(Commands.literal("reset")
                        .then(Commands.argument("instance", StringArgumentType.word())
                                .suggests(INSTANCE_SUGGESTIONS)
                                .executes(context -> reset(context, false))))
                .then(Commands.literal("cleanup")
                        .then(Commands.argument("instance", StringArgumentType.word())
                                .suggests(INSTANCE_SUGGESTIONS)
                                .executes(context -> reset(context, true)))));
    }

    /**
     * With selected null, the whole catalog is checked. Otherwise only issues whose resource
     * equals selected are kept, plus rooms whose own id is selected or that belong to type
     * selected. Returns 1 when there are no missing templates and no ERROR issue, unless selected
     * names no type or room and has no issues; warnings alone still count as valid.
     */
    private static int validate(CommandContext<CommandSourceStack> context, Identifier selected) {
        // With a selection, only issues whose resource equals it exactly survive. An issue
        // reported against a room of the selected type is dropped unless its resource is that
        // type's own id.
        var report = DungeonCatalog.validationReport().issues().stream()
                .filter(issue -> selected == null || issue.resource().equals(selected))
                .toList();
        // Rooms tagged "test" are skipped. A room counts as missing when the server's structure
        // manager returns an empty Optional for its template. The selected type is looked up again
        // for every room.
        var missingTemplates = DungeonCatalog.snapshot().rooms().values().stream()
                .filter(room -> selected == null
                        || room.id().equals(selected)
                        || DungeonCatalog.type(selected)
                                .map(type -> type.rooms().contains(room.id()))
                                .orElse(false))
                .filter(room -> !room.tags().contains("test"))
                .filter(room -> context.getSource().getServer()
                        .getStructureManager()
                        .get(room.template())
                        .isEmpty())
                .toList();
        // Each missing template is reported with no cap, unlike catalog issues, which are limited
        // to 40.
        missingTemplates.forEach(room -> context.getSource().sendFailure(Component.literal(
                "error " + room.id() + " [missing_template]: unknown structure template '"
                        + room.template() + "'")));
        if (report.isEmpty() && missingTemplates.isEmpty()) {
            // This is reached only when nothing was found. For example, "validate foo:bar", where
            // foo:bar is neither a type nor a room and has no issues, fails with 0 instead of
            // reporting "valid".
            if (selected != null && DungeonCatalog.type(selected).isEmpty()
                    && DungeonCatalog.snapshot().rooms().values().stream()
                            .noneMatch(room -> room.id().equals(selected))) {
                context.getSource().sendFailure(Component.literal(
                        "Unknown dungeon type or room: " + selected));
                return 0;
            }
            context.getSource().sendSuccess(() -> Component.literal(selected == null
                    ? "Dungeon catalog is valid."
                    : "Dungeon type " + selected + " is valid."), false);
            return 1;
        }
        // Only the first 40 issues are printed, but the result below still considers every issue.
        report.stream().limit(40).forEach(issue -> context.getSource()
                .sendFailure(Component.literal(issue.toString())));
        // Warnings alone do not fail validation. For example, two WARNING issues and no missing
        // templates print both messages and return 1, while a single ERROR or a single missing
        // template returns 0.
        return missingTemplates.isEmpty() && report.stream()
                .noneMatch(issue -> issue.severity() == DungeonValidationIssue.Severity.ERROR) ? 1 : 0;
    }

    private static int generate(
            CommandContext<CommandSourceStack> context,
            long seed
    ) throws CommandSyntaxException {
        // The same type check guards generate, placeGate, placeKeySite and giveKey.
        Identifier type = parseId(context, "type");
        if (type == null || DungeonCatalog.type(type).isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown dungeon type."));
            return 0;
        }
        // When no player is running the command, such as from the console, this throws
        // CommandSyntaxException, and Brigadier reports it to the source.
        var player = context.getSource().getPlayerOrException();
        // The gate is the block containing the source's exact position, so a command run through
        // "execute positioned" uses that position rather than the player's.
        BlockPos gate = BlockPos.containing(context.getSource().getPosition());
        // An empty Optional means the service refused to start. The handler does not say why, so
        // the message points to the catalog and gate state.
        var instance = DungeonService.createForAdmin(player, type, gate, seed);
        if (instance.isEmpty()) {
            context.getSource().sendFailure(Component.literal(
                    "Dungeon generation could not be started; validate the catalog and gate state."));
            return 0;
        }
        // The seed is echoed, so a run that used nanoTime can be repeated later with an explicit
        // seed.
        context.getSource().sendSuccess(() -> Component.literal(
                "Preparing dungeon " + instance.get().id() + " with seed " + seed), true);
        return 1;
    }

    private static int placeGate(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        Identifier type = parseId(context, "type");
        if (type == null || DungeonCatalog.type(type).isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown dungeon type."));
            return 0;
        }
        ServerPlayer player = context.getSource().getPlayerOrException();
        var level = player.level();
        // Three blocks ahead in the player's horizontal facing. For example, a player at
        // (10,64,10) facing north gives (10,64,7).
        BlockPos pos = player.blockPosition().relative(player.getDirection(), 3);
        DungeonService.configureGate(level, pos, type);
        context.getSource().sendSuccess(() -> Component.literal(
                "Placed " + type + " gate at " + pos.toShortString()), true);
        return 1;
    }

    private static int placeKeySite(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        Identifier type = parseId(context, "type");
        if (type == null || DungeonCatalog.type(type).isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown dungeon type."));
            return 0;
        }
        ServerPlayer player = context.getSource().getPlayerOrException();
        var level = player.level();
        // Six blocks ahead. For example, a player at (0,70,0) facing east gives (6,70,0), twice as
        // far as the gate offset.
        BlockPos pos = player.blockPosition().relative(player.getDirection(), 6);
        // A false result is reported as the type lacking a gateway/key-site definition.
        if (!DungeonGatewayWorldgenService.placeKeySite(level, pos, type)) {
            context.getSource().sendFailure(Component.literal(
                    "Dungeon type " + type + " has no gateway/key-site definition."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal(
                "Placed " + type + " key spawner site at " + pos.toShortString()), true);
        return 1;
    }

    private static int giveKey(CommandContext<CommandSourceStack> context, int count)
            throws CommandSyntaxException {
        Identifier type = parseId(context, "type");
        if (type == null || DungeonCatalog.type(type).isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown dungeon type."));
            return 0;
        }
        ServerPlayer player = context.getSource().getPlayerOrException();
        // One stack is built carrying both the dungeon type and the requested count.
        var stack = DungeonKeyItem.create(BriviBexItems.DUNGEON_KEY, type, count);
        // If add returns false, the stack is dropped at the player instead, so the keys are never
        // silently lost.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        context.getSource().sendSuccess(() -> Component.literal(
                "Gave " + count + " key(s) for " + type), true);
        // Returns the count, so the command result equals the number of keys requested.
        return count;
    }

    private static int inspect(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Instances are always read from the overworld's state, whatever dimension the player is
        // in.
        var level = context.getSource().getServer().overworld();
        if (level == null) {
            return 0;
        }
        // The nearest instance is chosen by squared distance from its gate position to the
        // player's block position. With no instances, the result is null.
        DungeonInstance nearest = DungeonState.get(level).instances().stream()
                .min(Comparator.comparingDouble(instance ->
                        instance.gatePosition().distSqr(player.blockPosition())))
                .orElse(null);
        if (nearest == null) {
            context.getSource().sendFailure(Component.literal("No dungeon instances."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal(describe(nearest)), false);
        return 1;
    }

    /**
     * Runs the layout generator directly with the given seed. It creates no instance and does not
     * touch the world, so it needs no player.
     */
    private static int debugSockets(CommandContext<CommandSourceStack> context) {
        Identifier typeId = parseId(context, "type");
        long seed = LongArgumentType.getLong(context, "seed");
        var type = typeId == null ? null : DungeonCatalog.type(typeId).orElse(null);
        // An unknown type returns 0 without a message.
        if (type == null) {
            return 0;
        }
        var result = DungeonLayoutGenerator.generate(type, DungeonCatalog.snapshot().rooms(), seed);
        // Any result that is not Success is treated as a Failure and reported by rule and message.
        if (result instanceof DungeonGenerationResult.Success success) {
            context.getSource().sendSuccess(() -> Component.literal(
                    "rooms=" + success.layout().rooms().size()
                            + ", connections=" + success.layout().connections().size()
                            + ", open sockets=" + success.layout().unsealedSockets().size()
                            + ", backtracks=" + success.layout().backtracks()), false);
            // The summary line above gives the full count of open sockets, but only the first 30
            // are listed, each as room index, name, type, facing and coordinates.
            success.layout().unsealedSockets().stream().limit(30).forEach(socket ->
                    context.getSource().sendSuccess(() -> Component.literal(
                            socket.roomIndex() + ":" + socket.name()
                                    + " " + socket.type()
                                    + " " + socket.facing()
                                    + " @ " + socket.x() + "," + socket.y() + "," + socket.z()),
                            false));
            return 1;
        }
        var failure = (DungeonGenerationResult.Failure) result;
        context.getSource().sendFailure(Component.literal(
                failure.rule() + ": " + failure.message()));
        return 0;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        var level = context.getSource().getServer().overworld();
        if (level == null) {
            return 0;
        }
        // The result equals the number of instances. With none, the header "Dungeon instances: 0"
        // is still sent and 0 is returned.
        var instances = DungeonState.get(level).instances();
        context.getSource().sendSuccess(() -> Component.literal(
                "Dungeon instances: " + instances.size()), false);
        instances.forEach(instance -> context.getSource().sendSuccess(
                () -> Component.literal(describe(instance)), false));
        return instances.size();
    }

    /**
     * "reset" marks the instance as failed but keeps it in the state, while "cleanup" (remove
     * true) deletes it.
     */
    private static int reset(CommandContext<CommandSourceStack> context, boolean remove) {
        var level = context.getSource().getServer().overworld();
        if (level == null) {
            return 0;
        }
        UUID id;
        try {
            // A word argument accepts hyphens, so a standard UUID fits in one token. A malformed
            // string throws IllegalArgumentException, which is turned into a failure message.
            id = UUID.fromString(StringArgumentType.getString(context, "instance"));
        } catch (IllegalArgumentException exception) {
            context.getSource().sendFailure(Component.literal("Invalid instance UUID."));
            return 0;
        }
        DungeonState state = DungeonState.get(level);
        DungeonInstance instance = state.instance(id).orElse(null);
        // An unknown but well-formed UUID returns 0 without a message.
        if (instance == null) {
            return 0;
        }
        if (remove) {
            state.remove(id);
        } else {
            // The reason and the current game time are recorded on the instance, and the result of
            // withFailure is stored back through update.
            state.update(instance.withFailure("reset by administrator", level.getGameTime()));
        }
        context.getSource().sendSuccess(() -> Component.literal(
                (remove ? "Removed " : "Reset ") + id), true);
        return 1;
    }

    /**
     * Every handler reads its identifier arguments through this method.
     */
    private static Identifier parseId(CommandContext<CommandSourceStack> context, String name) {
        return IdentifierArgument.getId(context, name);
    }

    /**
     * Builds the one-line summary shared by inspect and list: UUID, type, lifecycle, house, plot
     * and room count.
     */
    private static String describe(DungeonInstance instance) {
        return instance.id()
                + " type=" + instance.dungeonType()
                + " state=" + instance.lifecycle()
                + " house=" + instance.houseId()
                + " plot=" + instance.plotIndex()
                + " rooms=" + instance.rooms().size();
    }
}
