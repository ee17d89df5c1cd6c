/*
 * Registers the dragon level-up admin command through Fabric's registration callback. Only the
 * dragon subtree is gated by canUseAdminCommands. The stage count is optional and defaults to 1.
 * levelUp checks that the target is a PetDragonEntity, calls adminLevelUp, reports the growth
 * stage before and after, and returns 1 only when the stage rose.
 */
package com.brivibex.command;

import com.brivibex.entity.PetDragonEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;

/**
 * Admin command: /brivibex dragon levelup <dragon> [stages].
 */
public final class DragonAdminCommand {
    private DragonAdminCommand() {
    }

    /**
     * The command exists only for dispatchers built after this callback is registered.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("brivibex")
                .then(Commands.literal("dragon")
                        .requires(DragonAdminCommand::canUseAdminCommands)
                        .then(Commands.literal("levelup")
                                .then(Commands.argument("dragon", EntityArgument.entity())
                                        .executes(context -> levelUp(context, 1))
                                        .then(Commands.argument("stages", IntegerArgumentType.integer(1, 4))
                                                .executes(context -> levelUp(context,
                                                        IntegerArgumentType.getInteger(context, "stages"))))))));
    }

    private static int levelUp(CommandContext<CommandSourceStack> context, int stages) throws CommandSyntaxException {
        // For a single-entity argument, this throws CommandSyntaxException when the selector
        // matches no entity or several.
        Entity entity = EntityArgument.getEntity(context, "dragon");
        if (!(entity instanceof PetDragonEntity dragon)) {
            context.getSource().sendFailure(Component.translatable("command.brivibex.dragon.not_pet"));
            return 0;
        }

        int previous = dragon.growthStage();
        dragon.adminLevelUp(stages);
        // Passing true also sends the feedback to other admins. The message is built from a
        // supplier and is created only if it is sent.
        context.getSource().sendSuccess(() -> Component.translatable("command.brivibex.dragon.levelup",
                dragon.getDisplayName(),
                previous,
                dragon.growthStage()), true);
        // Returns 0 when adminLevelUp left the stage unchanged, even though a success message was
        // still sent.
        return dragon.growthStage() > previous ? 1 : 0;
    }

    private static boolean canUseAdminCommands(CommandSourceStack source) {
        if (!source.isPlayer()) {
            // Sources that are not players, such as the server console, are always allowed.
            return true;
        }

        ServerPlayer player = source.getPlayer();
        // A player source counts only if the server's player list marks that profile as an
        // operator.
        return player != null && source.getServer().getPlayerList().isOp(new NameAndId(player.getGameProfile()));
    }
}
