// Stand-in for the host's advancement criterion: the trigger id and its conditions as JSON, as a
// recipe builder writes it for unlocking a recipe.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

public record Criterion(String trigger, JsonObject conditions) {
}
