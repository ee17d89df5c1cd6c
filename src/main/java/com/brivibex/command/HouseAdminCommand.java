/*
 * Adds the operator-only /brivibex house command with list, claim, unclaim and delete subcommands
 * for managing houses by hand. Each action fetches the HouseState of the overworld and calls its
 * admin method, and report turns the returned Result into either its own failure message or a
 * success message broadcast to operators. House ids are suggested from the stored houses, and
 * chunk arguments are chunk coordinates passed straight into ClaimedChunk.
 */
package com.brivibex.command;

import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.House;
import com.brivibex.house.HouseState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class HouseAdminCommand {
    /**
     * Suggests every stored house id with its title as the tooltip; when the server has no
     * overworld it suggests nothing instead of failing.
     */
    private static final SuggestionProvider<CommandSourceStack> HOUSE_ID_SUGGESTIONS = (context, builder) -> {
        ServerLevel world = context.getSource().getServer().overworld();
        if (world != null) {
            for (House house : HouseState.get(world).houses()) {
                builder.suggest(house.id(), Component.literal(house.title()));
            }
        }
        return builder.buildFuture();
    };

    private HouseAdminCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the house node, so it gates every subcommand below it. The
        // string() argument accepts one bare word or a quoted string, so ids with spaces must be
        // quoted.
        dispatcher.register(Commands.literal("brivibex")
                .then(Commands.literal("house")
                        .requires(HouseAdminCommand::canUseAdminCommands)
                        .then(Commands.literal("list")
                                .executes(HouseAdminCommand::listHouses))
                        .then(Commands.literal("claim")
                                .then(Commands.argument("houseId", StringArgumentType.string())
                                        .suggests(HOUSE_ID_SUGGESTIONS)
                                        .then(Commands.argument("chunkX", IntegerArgumentType.integer())
                                                .then(Commands.argument("chunkZ", IntegerArgumentType.integer())
                                                        .executes(HouseAdminCommand::claimChunk)))))
                        .then(Commands.literal("unclaim")
                                .then(Commands.argument("chunkX", IntegerArgumentType.integer())
                                        .then(Commands.argument("chunkZ", IntegerArgumentType.integer())
                                                .executes(HouseAdminCommand::unclaimChunk))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("houseId", StringArgumentType.string())
                                        .suggests(HOUSE_ID_SUGGESTIONS)
                                        .executes(HouseAdminCommand::deleteHouse)))));
    }

    private static int listHouses(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        HouseState state = houseState(context);
        // An empty state still counts as success and returns 1, though zero houses are listed.
        if (state.houses().isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.brivibex.house.no_houses"), false);
            return 1;
        }

        source.sendSuccess(() -> Component.translatable("command.brivibex.house.list_header"), false);
        for (House house : state.houses()) {
            // Each line shows the id, title, owner UUID, member count and claimed chunk count.
            Component line = Component.translatable(
                    "command.brivibex.house.list_entry",
                    house.id(),
                    house.title(),
                    house.ownerUuid(),
                    house.members().size(),
                    house.claimedChunks().size()
            );
            source.sendSuccess(() -> line, false);
        }
        // The command result is the number of houses listed, for example 3 for three houses.
        return state.houses().size();
    }

    private static int claimChunk(CommandContext<CommandSourceStack> context) {
        String houseId = StringArgumentType.getString(context, "houseId");
        ClaimedChunk chunk = chunkArgument(context);
        HouseState.Result result = houseState(context).adminClaimChunk(houseId, chunk);
        // The success text is built before the outcome is known but is only sent when the state
        // reports success.
        return report(context.getSource(), result, Component.translatable(
                "command.brivibex.house.claim_added",
                chunkText(chunk),
                houseId
        ));
    }

    private static int unclaimChunk(CommandContext<CommandSourceStack> context) {
        ClaimedChunk chunk = chunkArgument(context);
        // Unclaiming needs no house id; which house held the chunk is left to HouseState.
        HouseState.Result result = houseState(context).adminUnclaimChunk(chunk);
        return report(context.getSource(), result, Component.translatable(
                "command.brivibex.house.claim_removed",
                chunkText(chunk)
        ));
    }

    private static int deleteHouse(CommandContext<CommandSourceStack> context) {
        String houseId = StringArgumentType.getString(context, "houseId");
        HouseState.Result result = houseState(context).adminDeleteHouse(houseId);
        return report(context.getSource(), result, Component.translatable(
                "command.brivibex.house.deleted",
                houseId
        ));
    }

    private static HouseState houseState(CommandContext<CommandSourceStack> context) {
        return HouseState.get(context.getSource().getServer().overworld());
    }

    private static ClaimedChunk chunkArgument(CommandContext<CommandSourceStack> context) {
        return new ClaimedChunk(
                IntegerArgumentType.getInteger(context, "chunkX"),
                IntegerArgumentType.getInteger(context, "chunkZ")
        );
    }

    /**
     * On failure the Result's own message is shown and 0 returned. On success the flag true lets
     * the message be broadcast to other operators and the admin log.
     */
    private static int report(CommandSourceStack source, HouseState.Result result, Component successMessage) {
        if (!result.ok()) {
            source.sendFailure(result.message().component());
            return 0;
        }
        source.sendSuccess(() -> successMessage, true);
        return 1;
    }

    private static String chunkText(ClaimedChunk chunk) {
        // Formats as "x, z", for example "3, -7".
        return chunk.chunkX() + ", " + chunk.chunkZ();
    }

    private static boolean canUseAdminCommands(CommandSourceStack source) {
        // Non-player sources always pass; players must be on the operator list.
        if (!source.isPlayer()) {
            return true;
        }
        ServerPlayer player = source.getPlayer();
        return player != null && source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }
}
