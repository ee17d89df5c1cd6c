/*
 * Runs the data generator into a temporary folder and checks the recipe output in three ways.
 * Every coin conversion recipe must keep the same value on both sides. The committed generated
 * folder must match what the generator writes, file for file. The running host's resources must
 * list the map recipe and a coin recipe. Coin values come from MarketCurrency, matched by registry
 * id, so a recipe that uses any item other than a coin fails the test.
 */
package com.brivibex.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivibex.TestHost;
import com.brivibex.market.MarketCurrency;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostLauncher;

class BriviBexRecipeProviderTest {
    @TempDir
    Path output;

    @Test
    void coinConversionRecipesNeverLoseValue() throws IOException, ReflectiveOperationException {
        // Each test that needs generated files runs the generator again into its own TempDir.
        HostLauncher.main(new String[] {"--datagen", output.toString()});

        Path recipes = output.resolve("data/brivibex/recipe");
        assertTrue(Files.exists(recipes.resolve("game_of_thrones_map.json")));
        List<Path> coinRecipes;
        try (Stream<Path> files = Files.list(recipes)) {
            // Every recipe except the map one is treated as a coin conversion, and exactly six are
            // expected.
            coinRecipes = files.filter(file -> !file.getFileName().toString().equals("game_of_thrones_map.json")).toList();
        }
        assertEquals(6, coinRecipes.size());
        for (Path file : coinRecipes) {
            JsonObject recipe = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            long inputValue = 0;
            for (JsonElement ingredient : recipe.getAsJsonArray("ingredients")) {
                // Each ingredient entry is read as a plain id string and adds its coin's value, so
                // a coin listed three times counts three times.
                inputValue += coinValue(ingredient.getAsString());
            }
            JsonObject result = recipe.getAsJsonObject("result");
            // With made-up values of 1 and 8 stags, eight 1-stag ingredients against a result of
            // count 1 and value 8 give 8 on both sides and pass.
            long outputValue = result.get("count").getAsInt() * coinValue(result.get("id").getAsString());
            assertEquals(inputValue, outputValue, file.getFileName().toString());
        }
    }

    @Test
    void committedGeneratedFolderHoldsWhatDatagenWrites() throws IOException, ReflectiveOperationException {
        HostLauncher.main(new String[] {"--datagen", output.toString()});

        Path committed = Path.of("src", "main", "generated");
        // Comparing the sorted path lists first catches files present on only one side; the loop
        // then compares the contents. The committed path is relative, so the test must run from
        // the project root.
        assertEquals(relativeFiles(output), relativeFiles(committed));
        for (Path file : relativeFiles(output)) {
            assertEquals(Files.readString(output.resolve(file)), Files.readString(committed.resolve(file)), file.toString());
        }
    }

    @Test
    void runningWorldsDataPackServesTheMapAndCoinRecipes() {
        // Only the listing of recipe resources is checked, not whether the recipes parse.
        var recipes = TestHost.host().server().getResourceManager().listResources("recipe", id -> id.getPath().endsWith(".json"));
        assertTrue(recipes.containsKey(Identifier.fromNamespaceAndPath("brivibex", "recipe/game_of_thrones_map.json")), recipes.keySet().toString());
        assertTrue(recipes.containsKey(Identifier.fromNamespaceAndPath("brivibex", "recipe/silver_moon_from_silver_stags.json")), recipes.keySet().toString());
    }

    private static List<Path> relativeFiles(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            // Sorting makes the comparison independent of the order the file walk returns paths
            // in.
            return files.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
        }
    }

    private static long coinValue(String itemId) {
        for (MarketCurrency currency : MarketCurrency.values()) {
            if (BuiltInRegistries.ITEM.getKey(currency.item()).toString().equals(itemId)) {
                return currency.silverStagValue();
            }
        }
        // The error names the unmatched id, so a non-coin ingredient or result fails with a clear
        // message.
        throw new AssertionError("not a coin: " + itemId);
    }
}
