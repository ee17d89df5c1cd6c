// Stand-in for the host's shapeless recipe builder: the ingredients in any arrangement, unlock
// criteria; save writes the recipe.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private static final int MAX_INGREDIENTS = 9;

    private final RecipeBuilderSupport support;
    private final List<Identifier> ingredients = new ArrayList<>();

    ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.support = new RecipeBuilderSupport(category, result, count);
    }

    public ShapelessRecipeBuilder requires(ItemLike item) {
        return requires(item, 1);
    }

    public ShapelessRecipeBuilder requires(ItemLike item, int count) {
        for (int i = 0; i < count; i++) {
            ingredients.add(RecipeBuilderSupport.itemId(item));
        }
        return this;
    }

    public ShapelessRecipeBuilder unlockedBy(String name, Criterion criterion) {
        support.criteria.put(name, criterion);
        return this;
    }

    /**
     * This stub accepts an id equal to the result item's own id. Minecraft's builders throw in
     * that case and ask for the argument to be dropped.
     */
    public void save(RecipeOutput output, String id) {
        Identifier recipeId = Identifier.parse(id);
        if (ingredients.isEmpty() || ingredients.size() > MAX_INGREDIENTS) {
            throw new IllegalStateException("Shapeless recipe " + recipeId + " needs 1 to 9 ingredients, has " + ingredients.size());
        }
        JsonObject json = support.recipeJson("minecraft:crafting_shapeless", recipeId);
        JsonArray ingredientJson = new JsonArray();
        ingredients.forEach(item -> ingredientJson.add(item.toString()));
        json.add("ingredients", ingredientJson);
        support.addResult(json);
        support.save(output, recipeId, json);
    }
}
