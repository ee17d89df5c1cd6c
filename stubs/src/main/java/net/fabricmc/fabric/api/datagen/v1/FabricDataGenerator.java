// Stand-in for the host's data generator: holds the packs an entrypoint creates; each pack keeps
// the providers added to it, built from the pack output and the registry lookup.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;

public class FabricDataGenerator {
    private final Path outputFolder;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path outputFolder, CompletableFuture<HolderLookup.Provider> registries) {
        this.outputFolder = outputFolder;
        this.registries = registries;
    }

    public Pack createPack() {
        Pack pack = new Pack(new FabricPackOutput(outputFolder));
        packs.add(pack);
        return pack;
    }

    public List<Pack> packs() {
        return packs;
    }

    public final class Pack {
        private final FabricPackOutput output;
        private final List<DataProvider> providers = new ArrayList<>();

        private Pack(FabricPackOutput output) {
            this.output = output;
        }

        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, registries);
            // Providers with the same name are both kept here; the game's data generator throws on
            // a duplicate provider name.
            providers.add(provider);
            return provider;
        }

        public List<DataProvider> providers() {
            return providers;
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture);
        }
    }
}
