// Stand-in helper shared by the recipe builders: the result and unlock criteria every recipe has,
// and the JSON written for the recipe and for the advancement that unlocks it.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

final class RecipeBuilderSupport {
    final RecipeCategory category;
    final Identifier resultId;
    final int count;
    final Map<String, Criterion> criteria = new LinkedHashMap<>();

    RecipeBuilderSupport(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.resultId = itemId(result);
        this.count = count;
    }

    static Identifier itemId(ItemLike item) {
        return BuiltInRegistries.ITEM.getKey(item.asItem());
    }

    JsonObject recipeJson(String type, Identifier id) {
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("category", category.getFolderName());
        return json;
    }

    void addResult(JsonObject json) {
        JsonObject result = new JsonObject();
        result.addProperty("id", resultId.toString());
        result.addProperty("count", count);
        json.add("result", result);
    }

    void save(RecipeOutput output, Identifier id, JsonObject recipe) {
        JsonObject criteriaJson = new JsonObject();
        JsonArray anyOf = new JsonArray();
        for (Map.Entry<String, Criterion> entry : criteria.entrySet()) {
            JsonObject criterion = new JsonObject();
            criterion.addProperty("trigger", entry.getValue().trigger());
            criterion.add("conditions", entry.getValue().conditions());
            criteriaJson.add(entry.getKey(), criterion);
            anyOf.add(entry.getKey());
        }
        JsonObject hasRecipe = new JsonObject();
        JsonObject hasRecipeConditions = new JsonObject();
        hasRecipeConditions.addProperty("recipe", id.toString());
        hasRecipe.addProperty("trigger", "minecraft:recipe_unlocked");
        hasRecipe.add("conditions", hasRecipeConditions);
        criteriaJson.add("has_the_recipe", hasRecipe);
        anyOf.add("has_the_recipe");
        JsonArray requirements = new JsonArray();
        requirements.add(anyOf);
        JsonObject rewards = new JsonObject();
        JsonArray recipes = new JsonArray();
        recipes.add(id.toString());
        rewards.add("recipes", recipes);
        JsonObject advancement = new JsonObject();
        advancement.addProperty("parent", "minecraft:recipes/root");
        advancement.add("criteria", criteriaJson);
        advancement.add("requirements", requirements);
        advancement.add("rewards", rewards);
        output.accept(id, recipe, advancement);
    }
}
