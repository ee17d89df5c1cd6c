// Stand-in for the host's LootTable: pools of weighted entries read from a data pack's
// data/<ns>/loot_table/<path>.json. Each pool rolls its number of times and each roll picks one
// entry by weight (weight + quality * luck); an item entry gives its item with its count, an empty
// entry gives nothing.
//
// Understood JSON: {"pools": [{"rolls": N or {"min": a, "max": b}, "bonus_rolls": N,
//   "entries": [{"type": "minecraft:item" | "minecraft:empty", "name": "ns:item", "weight": 1,
//   "quality": 0, "functions": [{"function": "minecraft:set_count", "count": N or {"min", "max"}}]}]}]}
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /**
     * Reads data/<ns>/loot_table/<path>.json through the resource manager. A missing or unreadable
     * table is EMPTY, as the host treats an unknown table.
     */
    public static LootTable read(ResourceManager resources, Identifier id) {
        // The file is read anew on each call, whereas the game parses loot tables once when data
        // packs load and looks them up in a registry.
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "loot_table/" + id.getPath() + ".json");
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) {
            return EMPTY;
        }
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception exception) {
            System.err.println("Couldn't parse loot table " + id + ": " + exception.getMessage());
            return EMPTY;
        }
    }

    private static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        JsonArray poolArray = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
        for (JsonElement poolElement : poolArray) {
            JsonObject pool = poolElement.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                JsonObject entry = entryElement.getAsJsonObject();
                // Only item and empty entries are understood; tag, alternatives, group, sequence
                // and other entry types the game supports make this throw, so read gives EMPTY for
                // the whole table.
                String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
                Identifier item = null;
                if (Identifier.parse(type).getPath().equals("item")) {
                    item = Identifier.parse(entry.get("name").getAsString());
                    if (!BuiltInRegistries.ITEM.containsKey(item)) {
                        throw new IllegalArgumentException("unknown item " + item);
                    }
                } else if (!Identifier.parse(type).getPath().equals("empty")) {
                    throw new IllegalArgumentException("unsupported entry type " + type);
                }
                Range count = new Range(1, 1);
                if (entry.has("functions")) {
                    for (JsonElement functionElement : entry.getAsJsonArray("functions")) {
                        JsonObject function = functionElement.getAsJsonObject();
                        // Only set_count is applied and other functions are skipped without error,
                        // unlike the game, which runs each one; conditions on pools and entries
                        // are never read either.
                        if (Identifier.parse(function.get("function").getAsString()).getPath().equals("set_count")) {
                            count = Range.of(function.get("count"));
                        }
                    }
                }
                entries.add(new Entry(
                        item,
                        entry.has("weight") ? entry.get("weight").getAsInt() : 1,
                        entry.has("quality") ? entry.get("quality").getAsInt() : 0,
                        count
                ));
            }
            pools.add(new Pool(
                    pool.has("rolls") ? Range.of(pool.get("rolls")) : new Range(1, 1),
                    pool.has("bonus_rolls") ? pool.get("bonus_rolls").getAsFloat() : 0.0F,
                    entries
            ));
        }
        return new LootTable(pools);
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> result = new ArrayList<>();
        for (Pool pool : pools) {
            int rolls = pool.rolls().roll(random) + (int) Math.floor(pool.bonusRolls() * params.getLuck());
            for (int roll = 0; roll < rolls; roll++) {
                Entry picked = pick(pool.entries(), params.getLuck(), random);
                if (picked != null && picked.item() != null) {
                    int count = picked.count().roll(random);
                    if (count > 0) {
                        Item item = BuiltInRegistries.ITEM.getValue(picked.item());
                        // One stack of the rolled count, even past the item's stack size; the game
                        // splits such a count into several stacks.
                        result.add(new ItemStack(item, count));
                    }
                }
            }
        }
        return result;
    }

    private static Entry pick(List<Entry> entries, float luck, RandomSource random) {
        int total = 0;
        for (Entry entry : entries) {
            total += entry.weight(luck);
        }
        if (total <= 0) {
            return null;
        }
        int selected = random.nextInt(total);
        for (Entry entry : entries) {
            selected -= entry.weight(luck);
            if (selected < 0) {
                return entry;
            }
        }
        return null;
    }

    private record Pool(Range rolls, float bonusRolls, List<Entry> entries) {
    }

    private record Entry(Identifier item, int weight, int quality, Range count) {
        int weight(float luck) {
            return Math.max(0, (int) Math.floor(weight + quality * luck));
        }
    }

    /** An inclusive whole-number range; a plain number is a range of one value. */
    private record Range(int min, int max) {
        static Range of(JsonElement json) {
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                return new Range(Math.round(object.get("min").getAsFloat()), Math.round(object.get("max").getAsFloat()));
            }
            int value = Math.round(json.getAsFloat());
            return new Range(value, value);
        }

        int roll(RandomSource random) {
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
    }
}
