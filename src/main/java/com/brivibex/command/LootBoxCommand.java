/*
 * Registers an admin command for giving loot boxes and, when it runs, resolves the target player
 * and type id before handing the boxes to LootBoxService. Nothing is registered until register()
 * runs. It subscribes to Fabric's CommandRegistrationCallback, which passes each dispatcher to the
 * private overload. The default-amount branch and the explicit-amount branch both end in give(),
 * which reports failure with the list of valid ids or success with the granted count.
 */
package com.brivibex.command;

import com.brivibex.lootbox.LootBoxService;
import com.brivibex.lootbox.LootBoxType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/**
 * Admin command: /brivibex lootbox give <player> <type> [amount]. The boxes go through
 * LootBoxService.grantLootBox, so a full inventory drops them at the player.
 */
public final class LootBoxCommand {
    /**
     * Suggests every loot box type id.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS = (context, builder) -> {
        // The suggestions follow the declaration order of LootBoxType.values().
        for (LootBoxType type : LootBoxType.values()) {
            builder.suggest(type.id());
        }
        return builder.buildFuture();
    };

    private LootBoxCommand() {
    }

    public static void register() {
        // The registry access and the environment are ignored, so the same tree is added whichever
        // environment the callback reports.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    /**
     * The permission check sits on the lootbox literal, so the whole give subtree is closed to
     * sources that fail canUseAdminCommands. The type is taken as a single unquoted word, not
     * parsed against the enum.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // amount must be 1 to 64; when it is left out, one box is given.
        dispatcher.register(Commands.literal("brivibex")
                .then(Commands.literal("lootbox")
                        .requires(LootBoxCommand::canUseAdminCommands)
                        .then(Commands.literal("give")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests(TYPE_SUGGESTIONS)
                                                .executes(context -> give(context, 1))
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                                                        .executes(context -> give(context,
                                                                IntegerArgumentType.getInteger(context, "amount")))))))));
    }

    private static int give(CommandContext<CommandSourceStack> context, int amount) throws CommandSyntaxException {
        // getPlayer throws CommandSyntaxException when the selector matches no player, and
        // Brigadier reports that to the sender.
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        String typeId = StringArgumentType.getString(context, "type");
        // The type is free text, so an unknown id only shows up here, rather than as a parse
        // error.
        Optional<LootBoxType> type = LootBoxType.byId(typeId);
        if (type.isEmpty()) {
            context.getSource().sendFailure(Component.translatable(
                    "command.brivibex.lootbox.unknown_type",
                    typeId,
                    Arrays.stream(LootBoxType.values()).map(LootBoxType::id).collect(Collectors.joining(", "))
            ));
            // Returning 0 marks the command as failed, and nothing is granted.
            return 0;
        }

        // The grant runs before the success message, so the message is only sent once the boxes
        // have been handed over.
        LootBoxService.grantLootBox(target, type.get(), amount);
        // true also sends the message to other operators.
        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.lootbox.given",
                amount,
                type.get().id(),
                target.getGameProfile().name()
        ), true);
        // The command result is the number of boxes given.
        return amount;
    }

    /**
     * Non-player sources always pass. Players must be operators.
     */
    private static boolean canUseAdminCommands(CommandSourceStack source) {
        // Sources without a player, such as the server console, skip the operator check.
        if (!source.isPlayer()) {
            return true;
        }
        ServerPlayer player = source.getPlayer();
        // The operator lookup uses a NameAndId built from the player's game profile. A null player
        // fails the check.
        return player != null && source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }
}
