/*
 * Adds a /sell command for players. It first sends the caller the sell prices through
 * SellPriceSender, then opens a PlayerSellMenu with a translated title. getPlayerOrException makes
 * the command fail with Brigadier's standard error when the source is not a player.
 */
package com.brivibex.command;

import com.brivibex.menu.PlayerSellMenu;
import com.brivibex.sell.SellPriceSender;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

public final class SellCommand {
    private SellCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sell")
                .executes(context -> open(context.getSource().getPlayerOrException())));
    }

    private static int open(ServerPlayer player) {
        // Prices are sent before the menu is opened, so they reach the client ahead of the screen.
        SellPriceSender.send(player);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new PlayerSellMenu(containerId, inventory),
                Component.translatable("screen.brivibex.sell.title")));
        return 1;
    }
}
