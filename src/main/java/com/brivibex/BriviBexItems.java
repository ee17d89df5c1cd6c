/*
 * Registers the mod's items in the built-in item registry as static fields, each made through
 * register, which builds a "brivibex" key, sets it on the properties and only then calls the
 * item's factory. Field initializers run top to bottom the first time the class is touched, so
 * reading any field or calling initialize registers every item. Some initializers read
 * BriviBexEffects, BriviBexEntities or BriviBexBlocks, which loads those classes first. Three
 * small helpers create the per-variant lures, tiny spawn eggs and eggs, and dragonEgg maps a
 * variant back to its egg field. initialize only hooks chosen items into vanilla creative tabs.
 */
package com.brivibex;

import com.brivibex.entity.DragonVariant;
import com.brivibex.item.DragonEggItem;
import com.brivibex.item.DragonLureItem;
import com.brivibex.item.DungeonKeyItem;
import com.brivibex.item.FireBombItem;
import com.brivibex.item.GameOfThronesMapItem;
import com.brivibex.item.LootBoxItem;
import com.brivibex.item.TinyDragonSpawnEggItem;
import com.brivibex.lootbox.LootBoxType;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public final class BriviBexItems {
    private BriviBexItems() {}

    /**
     * The map cannot stack, so every map is its own stack.
     */
    public static final Item GAME_OF_THRONES_MAP = register("game_of_thrones_map", GameOfThronesMapItem::new, new Item.Properties().stacksTo(1));
    public static final Item SILVER_STAG = register("silver_stag", Item::new, new Item.Properties());
    public static final Item SILVER_MOON = register("silver_moon", Item::new, new Item.Properties());
    public static final Item GOLD_FACES = register("gold_faces", Item::new, new Item.Properties());
    public static final Item GOLDEN_DRAGON = register("golden_dragon", Item::new, new Item.Properties());
    public static final Item HASTE_SPICE = register("haste_spice", Item::new, new Item.Properties());
    public static final Item SPEED_SPICE = register("speed_spice", Item::new, new Item.Properties());
    public static final Item RESISTANCE_SPICE = register("resistance_spice", Item::new, new Item.Properties());
    /**
     * Raw flesh gives 4 nutrition at a 0.1 saturation modifier. Eating it always applies both
     * effects, since each has chance 1.0: Hunger for 600 ticks, which is 30 seconds at 20 ticks
     * per second, and CANNIBAL for 6000 ticks, which is 5 minutes. Amplifier 0 means level one of
     * each.
     */
    public static final Item HUMAN_FLESH = register(
            "human_flesh",
            Item::new,
            new Item.Properties()
                    .food(
                            new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 1.0F))
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(BriviBexEffects.CANNIBAL, 6000, 0), 1.0F))
                                    .build()));
    /**
     * Cooking raises the food to 8 nutrition at 0.8 saturation and drops the Hunger effect.
     * CANNIBAL runs 12000 ticks, which is 10 minutes and twice the raw duration.
     */
    public static final Item COOKED_HUMAN_FLESH = register(
            "cooked_human_flesh",
            Item::new,
            new Item.Properties()
                    .food(
                            new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).build(),
                            Consumable.builder()
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(BriviBexEffects.CANNIBAL, 12000, 0), 1.0F))
                                    .build()));
    public static final Item SULFUR_SPIKE = register("sulfur_spike", Item::new, new Item.Properties());
    public static final Item SULFUR_DUST = register("sulfur_dust", Item::new, new Item.Properties());
    /**
     * Stacks to 16 and is listed in the combat tab by initialize.
     */
    public static final Item FIRE_BOMB = register("fire_bomb", FireBombItem::new, new Item.Properties().stacksTo(16));

    /**
     * All four boxes share LootBoxItem; the lambda captures the LootBoxType so the constructor
     * fits the one-argument factory that register expects.
     */
    public static final Item COMMON_LOOT_BOX = register("common_loot_box", settings -> new LootBoxItem(LootBoxType.COMMON, settings), new Item.Properties().stacksTo(16));
    public static final Item RARE_LOOT_BOX = register("rare_loot_box", settings -> new LootBoxItem(LootBoxType.RARE, settings), new Item.Properties().stacksTo(16));
    public static final Item BOSS_LOOT_BOX = register("boss_loot_box", settings -> new LootBoxItem(LootBoxType.BOSS, settings), new Item.Properties().stacksTo(16));
    public static final Item VOTE_LOOT_BOX = register("vote_loot_box", settings -> new LootBoxItem(LootBoxType.VOTE, settings), new Item.Properties().stacksTo(16));
    /**
     * Reading BriviBexEntities.BURNED_MAN here initializes that class first if nothing has
     * touched it yet.
     */
    public static final Item BURNED_MAN_SPAWN_EGG = register("burned_man_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(BriviBexEntities.BURNED_MAN));
    /**
     * Like the spawn egg, this initializes BriviBexBlocks first if needed, so the block exists
     * before its item wraps it.
     */
    public static final Item HOUSE_FLAG = register("house_flag", settings -> new BlockItem(BriviBexBlocks.HOUSE_FLAG, settings), new Item.Properties());
    public static final Item MARKET_STALL = register("market_stall", settings -> new BlockItem(BriviBexBlocks.MARKET_STALL, settings), new Item.Properties());
    public static final Item SELL_CHEST = register("sell_chest", settings -> new BlockItem(BriviBexBlocks.SELL_CHEST, settings), new Item.Properties());
    public static final Item DRAGON_LURE_PYRE = register("dragon_lure_pyre", settings -> new BlockItem(BriviBexBlocks.DRAGON_LURE_PYRE, settings), new Item.Properties());
    /**
     * The dungeon type is a data component set when a key is made, so one item serves every type.
     */
    public static final Item DUNGEON_KEY = register("dungeon_key", DungeonKeyItem::new, new Item.Properties().stacksTo(16));
    /**
     * Shown by the meteoroid and breath projectiles; no recipe or use of their own.
     */
    public static final Item METEOROID = register("meteoroid", Item::new, new Item.Properties());
    public static final Item ASHFANG_BREATH_PROJECTILE = register("ashfang_breath_projectile", Item::new, new Item.Properties());

    /**
     * One lure, tiny spawn egg and egg per dragon variant, named after the variant id, for
     * example frostscale_lure, tiny_frostscale_spawn_egg and frostscale_egg. All eggs place the
     * one dragon egg block, which takes its variant from the item.
     */
    public static final Item BLACK_DREAD_LURE = lure(DragonVariant.BLACK_DREAD);
    public static final Item STORMWING_LURE = lure(DragonVariant.STORMWING);
    public static final Item ASHFANG_LURE = lure(DragonVariant.ASHFANG);
    public static final Item VERDANT_WYRM_LURE = lure(DragonVariant.VERDANT_WYRM);
    public static final Item FROSTSCALE_LURE = lure(DragonVariant.FROSTSCALE);
    public static final Item TINY_BLACK_DREAD_SPAWN_EGG = tinySpawnEgg(DragonVariant.BLACK_DREAD);
    public static final Item TINY_STORMWING_SPAWN_EGG = tinySpawnEgg(DragonVariant.STORMWING);
    public static final Item TINY_ASHFANG_SPAWN_EGG = tinySpawnEgg(DragonVariant.ASHFANG);
    public static final Item TINY_VERDANT_WYRM_SPAWN_EGG = tinySpawnEgg(DragonVariant.VERDANT_WYRM);
    public static final Item TINY_FROSTSCALE_SPAWN_EGG = tinySpawnEgg(DragonVariant.FROSTSCALE);
    public static final Item BLACK_DREAD_EGG = egg(DragonVariant.BLACK_DREAD);
    public static final Item STORMWING_EGG = egg(DragonVariant.STORMWING);
    public static final Item ASHFANG_EGG = egg(DragonVariant.ASHFANG);
    public static final Item VERDANT_WYRM_EGG = egg(DragonVariant.VERDANT_WYRM);
    public static final Item FROSTSCALE_EGG = egg(DragonVariant.FROSTSCALE);

    /**
     * The path is the variant id plus "_lure", so the ids stay unique only while variant ids are
     * unique. Lures stack to 16.
     */
    private static Item lure(DragonVariant variant) {
        return register(variant.id() + "_lure", settings -> new DragonLureItem(variant, settings), new Item.Properties().stacksTo(16));
    }

    /**
     * Prefixes "tiny_" and appends "_spawn_egg" to the variant id. No stack size is set, so the
     * item keeps the default from Item.Properties.
     */
    private static Item tinySpawnEgg(DragonVariant variant) {
        return register("tiny_" + variant.id() + "_spawn_egg", settings -> new TinyDragonSpawnEggItem(variant, settings), new Item.Properties());
    }

    /**
     * Reads BriviBexBlocks.DRAGON_EGG, so the first egg forces the blocks class to load and its
     * block to exist. Each egg stacks to 1.
     */
    private static Item egg(DragonVariant variant) {
        return register(variant.id() + "_egg", settings -> new DragonEggItem(BriviBexBlocks.DRAGON_EGG, variant, settings), new Item.Properties().stacksTo(1));
    }

    /**
     * The egg item of a variant, as dropped by wild dragons.
     */
    public static Item dragonEgg(DragonVariant variant) {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // DragonVariant fails to compile until a case is added here.
        return switch (variant) {
            case BLACK_DREAD -> BLACK_DREAD_EGG;
            case STORMWING -> STORMWING_EGG;
            case ASHFANG -> ASHFANG_EGG;
            case VERDANT_WYRM -> VERDANT_WYRM_EGG;
            case FROSTSCALE -> FROSTSCALE_EGG;
        };
    }

    /**
     * The key goes onto the properties before the factory runs, so the item is built already
     * knowing its own id. The path becomes "brivibex:<path>".
     */
    public static Item register(String path, Function<Item.Properties, Item> factory, Item.Properties settings) {
        // Every item shares the "brivibex" namespace, so path "fire_bomb" becomes the key
        // brivibex:fire_bomb in the item registry.
        ResourceKey<Item> registryKey = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("brivibex", path));
        // setId runs before factory.apply, so the item is built with the same key it is then
        // registered under. Swapping the order would build the item before its properties carry an
        // id.
        return Registry.register(BuiltInRegistries.ITEM, registryKey, factory.apply(settings.setId(registryKey)));
    }

    /**
     * The lambdas run whenever a tab's contents are built, not at this call, so the enchantment
     * lookup below sees the registries available at that moment. Touching the item fields here
     * also ensures every static item above is registered.
     */
    public static void initialize() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS).register(entries -> entries.accept(BURNED_MAN_SPAWN_EGG));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(entries -> entries.accept(FIRE_BOMB));
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).register(entries -> {
            entries.accept(COMMON_LOOT_BOX);
            entries.accept(RARE_LOOT_BOX);
            entries.accept(BOSS_LOOT_BOX);
            entries.accept(VOTE_LOOT_BOX);
            entries.accept(HUMAN_FLESH);
            entries.accept(COOKED_HUMAN_FLESH);
            entries.accept(SULFUR_SPIKE);
            entries.accept(SULFUR_DUST);
            // lookupOrThrow fails only if the enchantment registry itself is absent. A missing
            // CRIPPLING entry gives an empty Optional, so no books are added and no error occurs.
            entries.getContext().holders().lookupOrThrow(Registries.ENCHANTMENT).get(BriviBexEnchantments.CRIPPLING).ifPresent(enchantment -> {
                // Runs levels 1 through 5 inclusive, so five books, one per level, go into the
                // ingredients tab.
                for (int level = 1; level <= 5; level++) {
                    entries.accept(EnchantmentHelper.createBook(new EnchantmentInstance(enchantment, level)));
                }
            });
        });
    }

    /**
     * Hands back the shared vanilla item registry, not a separate one for this mod.
     */
    public static Registry<Item> getItemRegistry() {
        return BuiltInRegistries.ITEM;
    }
}
