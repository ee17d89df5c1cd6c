// Stand-in for the host's data generation entrypoint: the datagen run calls it with a generator
// to which it adds its packs and providers.
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
