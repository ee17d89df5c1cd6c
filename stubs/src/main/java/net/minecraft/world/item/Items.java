// Stand-in for the host's Items: the vanilla items the mod names or its jobs use, registered under
// minecraft:<name> in the item registry. Seeds, plants, blue ice, moss, the crafting table and the
// furnace place their blocks; foods carry a plain food value (raw 3, cooked or prepared 6
// nutrition) so eating them works; the water bucket, flint and steel and the fishing rod do their
// own thing.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item DIRT = register("dirt", Item::new, new Item.Properties());
    public static final Item PAPER = register("paper", Item::new, new Item.Properties());
    public static final Item BONE = register("bone", Item::new, new Item.Properties());
    public static final Item SUGAR = register("sugar", Item::new, new Item.Properties());
    public static final Item BOWL = register("bowl", Item::new, new Item.Properties());
    public static final Item COAL = register("coal", Item::new, new Item.Properties());
    public static final Item ARROW = register("arrow", Item::new, new Item.Properties());
    /**
     * The empty bucket here picks up no fluid when used on a block, unlike the game's bucket.
     */
    public static final Item BUCKET = register("bucket", p -> new BucketItem(FluidState.Fluid.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(FluidState.Fluid.WATER, p), new Item.Properties().stacksTo(1));
    /**
     * A plain item here, so it cannot be drunk; the game's milk bucket clears effects and turns
     * back into a bucket.
     */
    public static final Item MILK_BUCKET = register("milk_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", FlintAndSteelItem::new, new Item.Properties().durability(64));
    public static final Item FISHING_ROD = register("fishing_rod", FishingRodItem::new, new Item.Properties().durability(64));
    /**
     * Bow, crossbow and stone axe are plain items here with no shooting or tool behaviour, unlike
     * the game.
     */
    public static final Item BOW = register("bow", Item::new, new Item.Properties().durability(384));
    public static final Item CROSSBOW = register("crossbow", Item::new, new Item.Properties().durability(465));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    public static final Item STONE_AXE = register("stone_axe", Item::new, new Item.Properties().durability(131));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties().stacksTo(1));
    /**
     * Cake and the heads and skulls below are plain items here that place nothing, unlike the
     * game, where they place their blocks.
     */
    public static final Item CAKE = register("cake", Item::new, new Item.Properties().stacksTo(1));
    public static final Item PLAYER_HEAD = register("player_head", Item::new, new Item.Properties());
    public static final Item ZOMBIE_HEAD = register("zombie_head", Item::new, new Item.Properties());
    public static final Item CREEPER_HEAD = register("creeper_head", Item::new, new Item.Properties());
    public static final Item SKELETON_SKULL = register("skeleton_skull", Item::new, new Item.Properties());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", Item::new, new Item.Properties());

    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT, new Item.Properties());
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS, new Item.Properties());
    public static final Item NETHER_WART = block("nether_wart", Blocks.NETHER_WART, new Item.Properties());
    public static final Item SUGAR_CANE = block("sugar_cane", Blocks.SUGAR_CANE, new Item.Properties());
    public static final Item KELP = block("kelp", Blocks.KELP, new Item.Properties());
    public static final Item BROWN_MUSHROOM = block("brown_mushroom", Blocks.BROWN_MUSHROOM, new Item.Properties());
    public static final Item RED_MUSHROOM = block("red_mushroom", Blocks.RED_MUSHROOM, new Item.Properties());
    public static final Item BLUE_ICE = block("blue_ice", Blocks.BLUE_ICE, new Item.Properties());
    public static final Item MOSS_BLOCK = block("moss_block", Blocks.MOSS_BLOCK, new Item.Properties());
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE, new Item.Properties());
    public static final Item FURNACE = block("furnace", Blocks.FURNACE, new Item.Properties());
    public static final Item CARROT = block("carrot", Blocks.CARROTS, raw());
    public static final Item POTATO = block("potato", Blocks.POTATOES, raw());
    public static final Item SWEET_BERRIES = block("sweet_berries", Blocks.SWEET_BERRY_BUSH, raw());
    public static final Item GLOW_BERRIES = block("glow_berries", Blocks.CAVE_VINES, raw());

    public static final Item WHEAT = register("wheat", Item::new, new Item.Properties());
    public static final Item BEETROOT = register("beetroot", Item::new, raw());
    public static final Item DRIED_KELP = register("dried_kelp", Item::new, raw());
    public static final Item BEEF = register("beef", Item::new, raw());
    public static final Item MUTTON = register("mutton", Item::new, raw());
    public static final Item PORKCHOP = register("porkchop", Item::new, raw());
    public static final Item RABBIT = register("rabbit", Item::new, raw());
    public static final Item COD = register("cod", Item::new, raw());
    public static final Item SALMON = register("salmon", Item::new, raw());
    /**
     * Eating rotten flesh here gives no chance of hunger, unlike the game.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", Item::new, raw());
    public static final Item BREAD = register("bread", Item::new, cooked());
    public static final Item BAKED_POTATO = register("baked_potato", Item::new, cooked());
    public static final Item COOKED_BEEF = register("cooked_beef", Item::new, cooked());
    public static final Item COOKED_CHICKEN = register("cooked_chicken", Item::new, cooked());
    public static final Item COOKED_COD = register("cooked_cod", Item::new, cooked());
    public static final Item COOKED_MUTTON = register("cooked_mutton", Item::new, cooked());
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", Item::new, cooked());
    public static final Item COOKED_RABBIT = register("cooked_rabbit", Item::new, cooked());
    public static final Item COOKED_SALMON = register("cooked_salmon", Item::new, cooked());
    public static final Item COOKIE = register("cookie", Item::new, cooked());
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", Item::new, cooked());
    /**
     * Stews here leave no bowl when eaten, unlike the game, which hands back a bowl.
     */
    public static final Item BEETROOT_SOUP = register("beetroot_soup", Item::new, cooked().stacksTo(1));
    public static final Item MUSHROOM_STEW = register("mushroom_stew", Item::new, cooked().stacksTo(1));
    public static final Item RABBIT_STEW = register("rabbit_stew", Item::new, cooked().stacksTo(1));
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", Item::new, cooked().stacksTo(1));

    private Items() {
    }

    private static Item.Properties raw() {
        return new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build());
    }

    private static Item.Properties cooked() {
        return new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6F).build());
    }

    private static Item block(String name, Block block, Item.Properties properties) {
        return register(name, p -> new BlockItem(block, p), properties);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
