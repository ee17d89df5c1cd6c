/*
 * Adds a /fishingcontest command tree through Fabric's command registration callback. Each handler
 * loads the contest state stored on the overworld, reads or changes it, and replies with
 * translatable chat messages. The status, standings, leaderboard and pond info subcommands are
 * open to everyone, while pond editing, start, stop and leaderboard reset need gamemaster
 * permission. Handlers that change the state call FishingContestService.syncDisplay with the
 * server afterwards. Start and stop hand the work to the service and only report whether it
 * succeeded. Following the Brigadier convention, handlers return 1 on success and 0 on failure.
 */
package com.brivibex.command;

import com.brivibex.fishing.FishingContestRanking;
import com.brivibex.fishing.FishingContestService;
import com.brivibex.fishing.FishingContestState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FishingContestCommand {
    private FishingContestCommand() {}

    /**
     * Must run during mod setup; the callback then adds the tree each time the server builds its
     * command dispatcher.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    /**
     * The bare command and "status" run the same handler. The requirement on "pond" gates all
     * three of its children, but on "leaderboard" it gates only "reset". The radius is limited to
     * 1..256 when Brigadier parses it, so setPond never sees a value outside that range.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("fishingcontest")
                .executes(FishingContestCommand::status)
                .then(Commands.literal("status")
                        .executes(FishingContestCommand::status))
                .then(Commands.literal("standings")
                        .executes(FishingContestCommand::standings))
                .then(Commands.literal("leaderboard")
                        .executes(FishingContestCommand::leaderboard)
                        .then(Commands.literal("reset")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(FishingContestCommand::resetLeaderboard)))
                .then(Commands.literal("pond")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("set")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 256))
                                        .executes(FishingContestCommand::setPond)))
                        .then(Commands.literal("clear")
                                .executes(FishingContestCommand::clearPond))
                        .then(Commands.literal("info")
                                .executes(FishingContestCommand::pondInfo)))
                .then(Commands.literal("start")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(FishingContestCommand::start))
                .then(Commands.literal("stop")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(FishingContestCommand::stop)));
    }

    /**
     * The state always comes from the overworld, whatever dimension the source is in, so every
     * dimension shares one contest. Null here makes callers return 0, and some do so without any
     * message.
     */
    private static FishingContestState state(CommandSourceStack source) {
        ServerLevel overworld = source.getServer().overworld();
        return overworld == null ? null : FishingContestState.get(overworld);
    }

    /**
     * Picks one of three replies, checked in order: no pond configured, no contest running (time
     * until the next one), or a running contest (time left plus the caller's catches and rank).
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null) {
            return 0;
        }
        if (state.pond().isEmpty()) {
            context.getSource().sendSuccess(
                    () -> Component.translatable("command.brivibex.fishing_contest.not_configured"), false);
            return 1;
        }
        if (!state.active()) {
            // For example, if scheduledSlot(now) is 30 minutes before now, the reply shows 7200000
            // - 1800000 = 5400000 ms, which is 90 minutes.
            long now = System.currentTimeMillis();
            // two hours in milliseconds
            long next = FishingContestService.scheduledSlot(now) + 7200000L;
            context.getSource().sendSuccess(() -> Component.translatable(
                    "command.brivibex.fishing_contest.inactive",
                    FishingContestService.formatDuration(next - now)), false);
            return 1;
        }
        // Sources without a player, such as the console, keep rank 0 and 0 catches, and the reply
        // shows "-" as the rank.
        int catches = 0;
        int rank = 0;
        ServerPlayer player = context.getSource().getPlayer();
        var ranked = state.rankedScores();
        if (player != null) {
            // Positions are 1-based and 0 means the player has no score, which is why the list
            // index is rank - 1 and is guarded by rank > 0.
            rank = FishingContestRanking.position(ranked, player.getUUID());
            if (rank > 0) {
                catches = ranked.get(rank - 1).catches();
            }
        }
        // Copied into final locals because the message supplier lambda can only capture
        // effectively final variables.
        int finalCatches = catches;
        int finalRank = rank;
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.active",
                FishingContestService.formatDuration(state.activeEndsAt() - System.currentTimeMillis()),
                finalCatches,
                finalRank == 0 ? "-" : Integer.toString(finalRank)), false);
        return 1;
    }

    /**
     * Lists at most the first ten ranked entries, numbered from 1. The line text is built
     * literally rather than from a translation key.
     */
    private static int standings(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null || !state.active()) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.fishing_contest.no_active"));
            return 0;
        }
        var ranked = state.rankedScores();
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.standings_header"), false);
        for (int index = 0; index < Math.min(10, ranked.size()); index++) {
            var score = ranked.get(index);
            int rank = index + 1;
            context.getSource().sendSuccess(
                    () -> Component.literal(rank + ". " + score.playerName() + " — " + score.catches()),
                    false);
        }
        return 1;
    }

    /**
     * Shows lifetime wins, limited to ten entries. The header is sent even when the list is empty,
     * and that case still returns 1.
     */
    private static int leaderboard(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null) {
            return 0;
        }
        var leaders = state.lifetimeLeaderboard();
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.leaderboard_header")
                .withStyle(ChatFormatting.GOLD), false);
        if (leaders.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.translatable(
                    "command.brivibex.fishing_contest.leaderboard_empty"), false);
            return 1;
        }
        for (int index = 0; index < Math.min(10, leaders.size()); index++) {
            var stats = leaders.get(index);
            int rank = index + 1;
            context.getSource().sendSuccess(() -> Component.translatable(
                    "command.brivibex.fishing_contest.leaderboard_entry",
                    rank, stats.playerName(), stats.wins()), false);
        }
        return 1;
    }

    /**
     * A source without a player and a missing state both get the same player_only failure. The
     * pond is centred on the block the player stands on, in the player's current dimension.
     */
    private static int setPond(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        FishingContestState state = state(context.getSource());
        if (player == null || state == null) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.fishing_contest.player_only"));
            return 0;
        }
        int radius = IntegerArgumentType.getInteger(context, "radius");
        BlockPos center = player.blockPosition();
        state.setPond(new FishingContestState.Pond(
                player.level().dimension().identifier(), center, radius));
        FishingContestService.syncDisplay(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.pond_set", center.toShortString(), radius), true);
        return 1;
    }

    /**
     * Clears without checking whether a pond was set, so repeating it still reports success.
     */
    private static int clearPond(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null) {
            return 0;
        }
        state.clearPond();
        FishingContestService.syncDisplay(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.pond_cleared"), true);
        return 1;
    }

    /**
     * Unlike status, a missing pond is reported here as a failure and returns 0.
     */
    private static int pondInfo(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null) {
            return 0;
        }
        FishingContestState.Pond pond = state.pond().orElse(null);
        if (pond == null) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.fishing_contest.not_configured"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.pond_info",
                pond.dimension().toString(), pond.center().toShortString(), pond.radius()), false);
        return 1;
    }

    /**
     * The service decides whether a contest can start; a false result is reported only as
     * start_failed.
     */
    private static int start(CommandContext<CommandSourceStack> context) {
        if (!FishingContestService.startManual(context.getSource().getServer())) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.fishing_contest.start_failed"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.started"), true);
        return 1;
    }

    /**
     * Sends no success message of its own and only returns 1 when the service reports that it
     * stopped a contest.
     */
    private static int stop(CommandContext<CommandSourceStack> context) {
        if (!FishingContestService.stopManual(context.getSource().getServer())) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.fishing_contest.no_active"));
            return 0;
        }
        return 1;
    }

    private static int resetLeaderboard(CommandContext<CommandSourceStack> context) {
        FishingContestState state = state(context.getSource());
        if (state == null) {
            return 0;
        }
        state.resetLeaderboard();
        FishingContestService.syncDisplay(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.fishing_contest.leaderboard_reset"), true);
        return 1;
    }
}
