package com.brivibex.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LootBoxRewardTablesTest {
    @TempDir
    Path folder;

    @Test
    void rollWalksTheWeightsInOrderAndFlagsRareEntriesAsJackpots() throws IOException {
        // Weights 10 and 3: rolls 0-9 give bread, 10-12 give cake (weight 3 <= 4 is a jackpot).
        Path table = folder.resolve("common_loot_box.json");
        Files.writeString(table, "{\"rewards\": ["
                + "{\"item\": \"minecraft:bread\", \"weight\": 10, \"count\": 2},"
                + "{\"item\": \"minecraft:cake\", \"weight\": 3}]}");
        Bootstrap.bootStrap();
        MinecraftServer server = new MinecraftServer(folder);
        server.setResourceManager(new ResourceManager() {
            @Override
            public Optional<Resource> getResource(Identifier id) {
                try {
                    return id.equals(Identifier.fromNamespaceAndPath("brivibex", "loot_box/common_loot_box.json"))
                            ? Optional.of(new Resource(table.toUri().toURL()))
                            : Optional.empty();
                } catch (IOException exception) {
                    throw new IllegalStateException(exception);
                }
            }

            @Override
            public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
                return Map.of();
            }
        });

        LootBoxRewardTables.RolledReward bread = LootBoxRewardTables.roll(server, LootBoxType.COMMON, fixedRoll(9, 13)).orElseThrow();
        LootBoxRewardTables.RolledReward cake = LootBoxRewardTables.roll(server, LootBoxType.COMMON, fixedRoll(10, 13)).orElseThrow();

        assertTrue(bread.stack().is(Items.BREAD));
        assertEquals(2, bread.stack().getCount());
        assertFalse(bread.jackpot());
        assertTrue(cake.stack().is(Items.CAKE));
        assertTrue(cake.jackpot());
        assertTrue(LootBoxRewardTables.roll(server, LootBoxType.RARE, fixedRoll(0, 13)).isEmpty());
    }

    /**
     * A random that always rolls the given value and checks it is asked for the summed weight.
     */
    private static Random fixedRoll(int value, int expectedBound) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                assertEquals(expectedBound, bound);
                return value;
            }
        };
    }
}
