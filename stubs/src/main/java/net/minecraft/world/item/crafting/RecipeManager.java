// Stand-in for the host's RecipeManager: the recipes of the server's data packs
// (data/<ns>/recipe/*.json), read when the data packs load, in id order. A crafting grid matches
// the first shaped recipe whose pattern (by its key) fills the grid's used part, plain or mirrored,
// or the first shapeless one whose ingredients pair off with the grid's items; a smelting recipe
// turns its ingredient into its result over its cooking time. An ingredient is an item id or a
// list of item ids; a recipe naming an unknown item is left out.
//
// Understood JSON: {"type": "minecraft:crafting_shaped", "pattern": ["##"], "key": {"#": ingredient},
//   "result": {"id", "count"}} | {"type": "minecraft:crafting_shapeless", "ingredients": [...],
//   "result"} | {"type": "minecraft:smelting", "ingredient", "cookingtime": 200, "result"}
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RecipeManager {
    private final List<Recipe> recipes = new ArrayList<>();

    public RecipeManager(ResourceManager resources) {
        resources.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                recipes.add(read(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                System.err.println("Couldn't parse recipe " + file + ": " + e.getMessage());
            }
        });
    }

    private static Recipe read(JsonObject json) {
        String type = Identifier.parse(json.get("type").getAsString()).getPath();
        ItemStack result = ItemStack.CODEC.parse(JsonOps.INSTANCE, json.get("result")).getOrThrow();
        List<String> pattern = new ArrayList<>();
        Map<Character, Set<Item>> key = new HashMap<>();
        List<Set<Item>> ingredients = new ArrayList<>();
        if (type.equals("crafting_shaped")) {
            json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
            json.getAsJsonObject("key").entrySet().forEach(entry -> key.put(entry.getKey().charAt(0), ingredient(entry.getValue())));
        } else if (type.equals("crafting_shapeless")) {
            json.getAsJsonArray("ingredients").forEach(ingredient -> ingredients.add(ingredient(ingredient)));
        } else if (type.equals("smelting")) {
            ingredients.add(ingredient(json.get("ingredient")));
        } else {
            throw new IllegalArgumentException("unsupported recipe type " + type);
        }
        int cookingTime = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
        return new Recipe(type, pattern, key, ingredients, result, cookingTime);
    }

    private static Set<Item> ingredient(JsonElement json) {
        Iterable<JsonElement> ids = json.isJsonArray() ? json.getAsJsonArray() : List.of(json);
        return StreamSupport.stream(ids.spliterator(), false).map(id -> {
            Identifier item = Identifier.parse(id.getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(item)) {
                throw new IllegalArgumentException("unknown item " + item);
            }
            return BuiltInRegistries.ITEM.getValue(item);
        }).collect(Collectors.toSet());
    }

    /** A copy of the result of the first crafting recipe the 3x3 grid matches; EMPTY when none does. */
    public ItemStack craftingResult(Container grid) {
        List<ItemStack> items = new ArrayList<>();
        int minX = 3;
        int minY = 3;
        int maxX = -1;
        int maxY = -1;
        for (int slot = 0; slot < 9; slot++) {
            if (!grid.getItem(slot).isEmpty()) {
                items.add(grid.getItem(slot));
                minX = Math.min(minX, slot % 3);
                maxX = Math.max(maxX, slot % 3);
                minY = Math.min(minY, slot / 3);
                maxY = Math.max(maxY, slot / 3);
            }
        }
        for (Recipe recipe : recipes) {
            boolean matches = switch (recipe.type()) {
                case "crafting_shaped" -> !items.isEmpty() && recipe.pattern().size() == maxY - minY + 1
                        && recipe.pattern().getFirst().length() == maxX - minX + 1
                        && (recipe.fits(grid, minX, minY, false) || recipe.fits(grid, minX, minY, true));
                case "crafting_shapeless" -> recipe.ingredients().size() == items.size() && pairs(items, recipe.ingredients(), 0, new boolean[items.size()]);
                default -> false;
            };
            if (matches) {
                return recipe.result().copy();
            }
        }
        return ItemStack.EMPTY;
    }

    /** True when the ingredients from index on can each take a different item not yet used. */
    private static boolean pairs(List<ItemStack> items, List<Set<Item>> ingredients, int index, boolean[] used) {
        if (index == ingredients.size()) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!used[i] && ingredients.get(index).contains(items.get(i).getItem())) {
                used[i] = true;
                if (pairs(items, ingredients, index + 1, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    /** The first smelting recipe that takes the input; null when none does. */
    public Recipe smelting(ItemStack input) {
        for (Recipe recipe : recipes) {
            if (recipe.type().equals("smelting") && recipe.ingredients().getFirst().contains(input.getItem())) {
                return recipe;
            }
        }
        return null;
    }

    public record Recipe(String type, List<String> pattern, Map<Character, Set<Item>> key, List<Set<Item>> ingredients, ItemStack result,
            int cookingTime) {
        /** Whether the pattern, laid from the grid's column minX and row minY (mirrored or not), matches every cell there. */
        private boolean fits(Container grid, int minX, int minY, boolean mirrored) {
            for (int row = 0; row < pattern.size(); row++) {
                String line = pattern.get(row);
                for (int column = 0; column < line.length(); column++) {
                    char symbol = line.charAt(mirrored ? line.length() - 1 - column : column);
                    ItemStack stack = grid.getItem(minX + column + (minY + row) * 3);
                    if (symbol == ' ' ? !stack.isEmpty() : stack.isEmpty() || !key.get(symbol).contains(stack.getItem())) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
