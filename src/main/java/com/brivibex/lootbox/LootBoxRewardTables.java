/*
 * Reads a loot box's reward table from server JSON resources and draws one weighted reward from
 * it. roll and sampleStacks each reparse the table through load on every call, so nothing is
 * cached between calls. load passes each array element to parseReward, which resolves the item,
 * weight, count and an optional enchanted book. roll walks the weights in table order and flags
 * low-weight picks as jackpots, and both public methods hand out stack copies.
 */
package com.brivibex.lootbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public final class LootBoxRewardTables {
    /**
     * A weight of 4 or less makes a jackpot; a weight of 5 does not.
     */
    private static final int JACKPOT_WEIGHT_THRESHOLD = 4;

    private LootBoxRewardTables() {
    }

    public static Optional<RolledReward> roll(MinecraftServer server, LootBoxType type, Random random) {
        List<LootBoxReward> rewards = load(server, type);
        int totalWeight = rewards.stream().mapToInt(LootBoxReward::weight).sum();
        // A missing, empty or broken table sums to 0, and returning here keeps nextInt from
        // throwing on a zero bound.
        if (totalWeight <= 0) {
            return Optional.empty();
        }

        // Subtracting weights in order picks the first entry whose running total exceeds the roll:
        // with weights 10, 3, 7 and a roll of 11, the value drops to 1 and then to -2, so the
        // weight-3 entry wins.
        int roll = random.nextInt(totalWeight);
        for (LootBoxReward reward : rewards) {
            roll -= reward.weight();
            if (roll < 0) {
                return Optional.of(new RolledReward(reward.stack().copy(), isJackpot(reward)));
            }
        }
        return Optional.empty();
    }

    private static boolean isJackpot(LootBoxReward reward) {
        // Jackpot means the server actually rolled a rare entry, not merely a high-value item.
        return reward.weight() <= JACKPOT_WEIGHT_THRESHOLD;
    }

    /**
     * Returns every parsed entry once, ignoring weight, so rare and common entries appear equally
     * often.
     */
    public static List<ItemStack> sampleStacks(MinecraftServer server, LootBoxType type) {
        return load(server, type).stream()
                .map(reward -> reward.stack().copy())
                .toList();
    }

    /**
     * COMMON reads brivibex:loot_box/common_loot_box.json. A missing file, a missing "rewards"
     * array or any parse failure gives an empty list.
     */
    private static List<LootBoxReward> load(MinecraftServer server, LootBoxType type) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", "loot_box/" + type.id() + ".json");
        Optional<Resource> resource = server.getResourceManager().getResource(id);
        if (resource.isEmpty()) {
            return List.of();
        }

        try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            // Malformed JSON or a non-object root throws here and ends in the catch below as an
            // empty table.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray rewards = root.getAsJsonArray("rewards");
            if (rewards == null) {
                return List.of();
            }

            List<LootBoxReward> parsed = new ArrayList<>();
            for (JsonElement element : rewards) {
                // Entries that parseReward rejects are skipped one by one, but a mistyped value
                // such as a non-numeric weight throws and empties the whole table.
                parseReward(server, element).ifPresent(parsed::add);
            }
            return parsed;
        } catch (RuntimeException | IOException exception) {
            System.err.println("Failed to load BriviBex loot box table " + id + ": " + exception.getMessage());
            return List.of();
        }
    }

    private static Optional<LootBoxReward> parseReward(MinecraftServer server, JsonElement element) {
        if (!element.isJsonObject()) {
            return Optional.empty();
        }

        JsonObject object = element.getAsJsonObject();
        Identifier itemId = Identifier.tryParse(stringValue(object, "item", ""));
        if (itemId == null) {
            return Optional.empty();
        }

        // Unknown ids resolve to the registry's default air item, which is why air means
        // rejection.
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item == Items.AIR) {
            return Optional.empty();
        }

        // Negative weights clamp to 0 and, like a missing weight, drop the entry, so roll only
        // sees positive weights.
        int weight = Math.max(0, intValue(object, "weight", 0));
        if (weight == 0) {
            return Optional.empty();
        }

        int count = count(object);
        // A resolvable enchantment replaces the item and count with a book; an unknown one falls
        // back to the plain stack.
        ItemStack stack = enchantmentBook(server, object)
                .orElseGet(() -> new ItemStack(item, count));
        return Optional.of(new LootBoxReward(stack, weight));
    }

    /**
     * Level defaults to 1 and is raised to at least 1, so level 0 gives a level 1 book.
     */
    private static Optional<ItemStack> enchantmentBook(MinecraftServer server, JsonObject object) {
        String enchantmentId = stringValue(object, "enchantment", "");
        if (enchantmentId.isBlank()) {
            return Optional.empty();
        }

        Identifier id = Identifier.tryParse(enchantmentId);
        if (id == null) {
            return Optional.empty();
        }

        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, id);
        return server.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(key)
                .map(enchantment -> EnchantmentHelper.createBook(new EnchantmentInstance(enchantment, Math.max(1, intValue(object, "level", 1)))));
    }

    /**
     * Takes a number or a min/max object, each raised to at least 1: {min 2, max 5} yields 2 +
     * nextInt(4), so 2 to 5, and a max below min collapses to min. This method uses its own Random
     * rather than the one given to roll, and any other JSON shape throws.
     */
    private static int count(JsonObject object) {
        JsonElement count = object.get("count");
        if (count == null) {
            return 1;
        }
        if (count.isJsonPrimitive()) {
            return Math.max(1, count.getAsInt());
        }

        JsonObject range = count.getAsJsonObject();
        int min = Math.max(1, intValue(range, "min", 1));
        int max = Math.max(min, intValue(range, "max", min));
        return min == max ? min : min + new Random().nextInt(max - min + 1);
    }

    private static String stringValue(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value == null ? fallback : value.getAsString();
    }

    private static int intValue(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null ? fallback : value.getAsInt();
    }

    public record RolledReward(ItemStack stack, boolean jackpot) {
    }
}
