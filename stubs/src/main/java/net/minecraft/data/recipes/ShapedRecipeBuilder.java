// Stand-in for the host's shaped recipe builder: rows of a crafting pattern, the item each symbol
// stands for, unlock criteria; save checks the pattern and writes the recipe.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeBuilderSupport support;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Identifier> key = new LinkedHashMap<>();

    ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.support = new RecipeBuilderSupport(category, result, count);
    }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.getFirst().length()) {
            throw new IllegalArgumentException("Pattern must be the same width on every line!");
        }
        rows.add(row);
        return this;
    }

    /**
     * Only a single item can be defined for a symbol here. Minecraft's shaped builder also accepts
     * an item tag or an Ingredient.
     */
    public ShapedRecipeBuilder define(char symbol, ItemLike item) {
        if (key.containsKey(symbol)) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        }
        if (symbol == ' ') {
            throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
        }
        key.put(symbol, RecipeBuilderSupport.itemId(item));
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, Criterion criterion) {
        support.criteria.put(name, criterion);
        return this;
    }

    /**
     * Saves under the result item's id.
     */
    public void save(RecipeOutput output) {
        Identifier recipeId = support.resultId;
        if (rows.isEmpty()) {
            throw new IllegalStateException("No pattern is defined for shaped recipe " + recipeId + "!");
        }
        for (String row : rows) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ' && !key.containsKey(symbol)) {
                    throw new IllegalStateException("Pattern in recipe " + recipeId + " uses undefined symbol '" + symbol + "'");
                }
            }
        }
        for (char symbol : key.keySet()) {
            if (rows.stream().noneMatch(row -> row.indexOf(symbol) >= 0)) {
                throw new IllegalStateException("Ingredient '" + symbol + "' is defined but not used in recipe " + recipeId);
            }
        }
        JsonObject json = support.recipeJson("minecraft:crafting_shaped", recipeId);
        JsonObject keyJson = new JsonObject();
        key.forEach((symbol, item) -> keyJson.addProperty(String.valueOf(symbol), item.toString()));
        json.add("key", keyJson);
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        json.add("pattern", pattern);
        support.addResult(json);
        support.save(output, recipeId, json);
    }
}
