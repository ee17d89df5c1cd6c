// Stand-in for the host's datagen run: hands a generator for the output folder to the entrypoint,
// then runs every provider of every pack it created, with the registries of a fresh RegistryAccess.
package net.fabricmc.fabric.impl.datagen;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.DataProvider;

public final class DataGenRunner {
    private DataGenRunner() {
    }

    public static void run(DataGeneratorEntrypoint entrypoint, Path outputFolder) {
        HolderLookup.Provider registries = new RegistryAccess();
        FabricDataGenerator generator = new FabricDataGenerator(outputFolder, CompletableFuture.completedFuture(registries));
        entrypoint.onInitializeDataGenerator(generator);
        for (FabricDataGenerator.Pack pack : generator.packs()) {
            for (DataProvider provider : pack.providers()) {
                provider.run();
            }
        }
    }
}
