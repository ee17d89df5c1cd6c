/*
 * Entry point for Fabric data generation: it creates one output pack and registers the recipe
 * provider, which writes the recipe files into it.
 */
package com.brivibex.datagen;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class BriviBexDataGenerator implements DataGeneratorEntrypoint {
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
		FabricDataGenerator.Pack pack = fabricDataGenerator.createPack();

		pack.addProvider(BriviBexRecipeProvider::new);
	}
}
