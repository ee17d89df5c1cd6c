/*
 * Adds /sellprice <item>, which treats the rest of the line as an item id. It suggests ids from
 * the sell table, checks the id against the item registry, and reports the unit price formatted by
 * SellValue. Parse errors and unknown ids get the "unknown" failure, and known items with no price
 * get "unsellable".
 */
package com.brivibex.command;

import com.brivibex.sell.SellPrice;
import com.brivibex.sell.SellPriceTable;
import com.brivibex.sell.SellValue;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class SellPriceCommand {
    /**
     * Both sides are lowercased, so typing "MINECRAFT:CO" still suggests an entry such as
     * "minecraft:cod". The whole table snapshot is scanned each time suggestions are requested.
     */
    private static final SuggestionProvider<CommandSourceStack> ITEM_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemainingLowerCase();
        for (SellPriceTable.SellTableEntry entry : SellPriceTable.snapshot()) {
            if (entry.itemId().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(entry.itemId());
            }
        }
        return builder.buildFuture();
    };

    private SellPriceCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sellprice")
                .then(Commands.argument("item", StringArgumentType.greedyString())
                        .suggests(ITEM_SUGGESTIONS)
                        .executes(SellPriceCommand::showPrice)));
    }

    private static int showPrice(CommandContext<CommandSourceStack> context) {
        String input = StringArgumentType.getString(context, "item");
        // tryParse returns null for malformed text, such as a string with characters an identifier
        // does not allow.
        Identifier itemId = Identifier.tryParse(input);
        if (itemId == null) {
            context.getSource().sendFailure(Component.translatable("command.brivibex.sellprice.unknown", input));
            return 0;
        }

        // The item registry falls back to its default entry for an unknown id. Comparing that
        // entry's key with the parsed id rejects such ids: "foo:bar" resolves to the default item,
        // whose key is not "foo:bar".
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (!BuiltInRegistries.ITEM.getKey(item).equals(itemId)) {
            context.getSource().sendFailure(Component.translatable("command.brivibex.sellprice.unknown", input));
            return 0;
        }

        SellPrice price = SellPriceTable.price(item);
        // A null price means the table has no entry for this item.
        if (price == null) {
            context.getSource().sendFailure(Component.translatable("command.brivibex.sellprice.unsellable", itemId));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.translatable(
                "command.brivibex.sellprice.result",
                itemId,
                SellValue.formatMicroStags(price.unitMicroStags())), false);
        return 1;
    }
}
