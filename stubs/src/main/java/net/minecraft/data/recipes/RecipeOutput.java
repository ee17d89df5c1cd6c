// Stand-in for the host's recipe output: receives each finished recipe and the advancement that
// unlocks it, both as JSON, under the recipe's id.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface RecipeOutput {
    void accept(Identifier id, JsonObject recipe, JsonObject advancement);
}
