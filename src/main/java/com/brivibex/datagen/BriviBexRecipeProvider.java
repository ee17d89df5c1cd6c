/*
 * Generates the mod's crafting recipes at data-generation time. The Fabric provider is built with
 * the pack output and a future of registry lookups. It then supplies a vanilla RecipeProvider
 * whose buildRecipes method emits each recipe to the exporter. The recipes are one shaped map
 * recipe and three pairs of coin exchanges, each pair an exact inverse of the other, so any
 * conversion can be undone without loss.
 */
package com.brivibex.datagen;

import com.brivibex.BriviBexItems;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricRecipeProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.world.item.Items;

public class BriviBexRecipeProvider extends FabricRecipeProvider {
	public BriviBexRecipeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
		super(output, registriesFuture);
	}

	@Override
	protected RecipeProvider createRecipeProvider(HolderLookup.Provider registryLookup, RecipeOutput exporter) {
		return new RecipeProvider(registryLookup, exporter) {
			@Override
			public void buildRecipes() {
				// Eight paper surround one dirt. With two unlockedBy criteria the recipe book
				// unlocks it once the player has either item. It is saved under the default ID
				// taken from its result.
				shaped(RecipeCategory.MISC, BriviBexItems.GAME_OF_THRONES_MAP)
						.pattern("PPP")
						.pattern("PDP")
						.pattern("PPP")
						.define('P', Items.PAPER)
						.define('D', Items.DIRT)
						.unlockedBy(getHasName(Items.DIRT), has(Items.DIRT))
						.unlockedBy(getHasName(Items.PAPER), has(Items.PAPER))
						.save(output);

				// The exchange chain works out as follows: 7 silver stags make 1 silver moon, 5
				// moons make 1 gold faces, and 6 gold faces make 1 golden dragon, so a dragon is
				// worth 6 × 5 × 7 = 210 stags. Each recipe here needs an explicit ID because gold
				// faces and silver moon are each the result of two recipes, and a default ID
				// derived from the result item would collide.
				shapeless(RecipeCategory.MISC, BriviBexItems.GOLD_FACES)
						.requires(BriviBexItems.SILVER_MOON, 5)
						.unlockedBy(getHasName(BriviBexItems.SILVER_MOON), has(BriviBexItems.SILVER_MOON))
						.save(output, "brivibex:gold_faces_from_silver_moons");

				shapeless(RecipeCategory.MISC, BriviBexItems.SILVER_MOON, 5)
						.requires(BriviBexItems.GOLD_FACES)
						.unlockedBy(getHasName(BriviBexItems.GOLD_FACES), has(BriviBexItems.GOLD_FACES))
						.save(output, "brivibex:silver_moons_from_gold_faces");

				shapeless(RecipeCategory.MISC, BriviBexItems.GOLDEN_DRAGON)
						.requires(BriviBexItems.GOLD_FACES, 6)
						.unlockedBy(getHasName(BriviBexItems.GOLD_FACES), has(BriviBexItems.GOLD_FACES))
						.save(output, "brivibex:golden_dragon_from_gold_faces");

				shapeless(RecipeCategory.MISC, BriviBexItems.GOLD_FACES, 6)
						.requires(BriviBexItems.GOLDEN_DRAGON)
						.unlockedBy(getHasName(BriviBexItems.GOLDEN_DRAGON), has(BriviBexItems.GOLDEN_DRAGON))
						.save(output, "brivibex:gold_faces_from_golden_dragon");

				shapeless(RecipeCategory.MISC, BriviBexItems.SILVER_STAG, 7)
						.requires(BriviBexItems.SILVER_MOON)
						.unlockedBy(getHasName(BriviBexItems.SILVER_MOON), has(BriviBexItems.SILVER_MOON))
						.save(output, "brivibex:silver_stags_from_silver_moon");

				shapeless(RecipeCategory.MISC, BriviBexItems.SILVER_MOON)
						.requires(BriviBexItems.SILVER_STAG, 7)
						.unlockedBy(getHasName(BriviBexItems.SILVER_STAG), has(BriviBexItems.SILVER_STAG))
						.save(output, "brivibex:silver_moon_from_silver_stags");
			}
		};
	}

	@Override
	public String getName() {
		return "BriviBexRecipeProvider";
	}
}
