package com.brivibex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivibex.BriviBexItems;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LootBoxCommandTest {
    @Test
    void onlyOperatorsAndTheConsoleGiveLootBoxes(@TempDir Path gameFolder) {
        LootBoxCommand.register();
        MinecraftServer server = new MinecraftServer(gameFolder);
        server.createLevel(Level.OVERWORLD);
        ServerPlayer steve = server.addPlayer("Steve", UUID.randomUUID());
        Commands commands = server.getCommands();

        // A player who is not an operator is refused and gets nothing.
        assertEquals(0, commands.performPrefixedCommand(CommandSourceStack.player(steve),
                "/brivibex lootbox give Steve common_loot_box 3"));
        assertEquals(0, count(steve, BriviBexItems.COMMON_LOOT_BOX));

        // The console may give boxes; the result is the number given.
        assertEquals(3, commands.performPrefixedCommand(CommandSourceStack.console(server),
                "/brivibex lootbox give Steve common_loot_box 3"));
        assertEquals(3, count(steve, BriviBexItems.COMMON_LOOT_BOX));

        // An unknown type id gives nothing.
        assertEquals(0, commands.performPrefixedCommand(CommandSourceStack.console(server),
                "/brivibex lootbox give Steve golden_loot_box"));

        // Once an operator, the player may give a box to himself; the amount defaults to one.
        server.getPlayerList().op(new NameAndId(steve.getGameProfile()));
        assertEquals(1, commands.performPrefixedCommand(CommandSourceStack.player(steve),
                "/brivibex lootbox give @s rare_loot_box"));
        assertEquals(1, count(steve, BriviBexItems.RARE_LOOT_BOX));
    }

    private static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                total += player.getInventory().getItem(slot).getCount();
            }
        }
        return total;
    }
}
