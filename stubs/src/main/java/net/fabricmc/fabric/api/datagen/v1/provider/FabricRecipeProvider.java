// Stand-in for the host's recipe data provider: when run it asks the subclass for a recipe
// provider writing into a recipe output that saves each recipe as JSON under
// data/<namespace>/recipe/<path>.json and its unlocking advancement under
// data/<namespace>/advancement/recipes/<path>.json in the pack output folder.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;

public abstract class FabricRecipeProvider implements DataProvider {
    protected final FabricPackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registriesFuture;

    public FabricRecipeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        this.output = output;
        this.registriesFuture = registriesFuture;
    }

    protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registryLookup, RecipeOutput exporter);

    /**
     * Unlike Minecraft's DataProvider, whose run takes a CachedOutput and returns a
     * CompletableFuture, this stub writes every file at once and returns nothing, so files are
     * rewritten even when unchanged.
     */
    @Override
    public void run() {
        Path dataFolder = output.getOutputFolder().resolve("data");
        RecipeOutput exporter = (id, recipe, advancement) -> {
            Path namespaceFolder = dataFolder.resolve(id.getNamespace());
            write(namespaceFolder.resolve("recipe").resolve(id.getPath() + ".json"), recipe);
            write(namespaceFolder.resolve("advancement").resolve("recipes").resolve(id.getPath() + ".json"), advancement);
        };
        createRecipeProvider(registriesFuture.join(), exporter).buildRecipes();
    }

    private static void write(Path file, JsonObject json) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write " + file, e);
        }
    }
}
