// Stand-in for the host's Blocks: the vanilla blocks the mod names or its structure templates
// hold, registered under minecraft:<name> in the block registry, with the block tags the mod reads
// bound to them.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Unlike the game, where block tags come from data packs, this stub binds the crops and
 * pickaxe-mineable tags in code and only to the blocks listed here, and it registers only these
 * blocks.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, props().air().replaceable().noCollision().noLootTable());
    public static final Block WATER = register("water", p -> new LiquidBlock(FluidState.Fluid.WATER, p),
            props().liquid().replaceable().noCollision().noLootTable().mapColor(MapColor.WATER));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(FluidState.Fluid.LAVA, p),
            props().liquid().replaceable().noCollision().noLootTable().lightLevel(state -> 15));
    public static final Block BUBBLE_COLUMN = register("bubble_column", BubbleColumnBlock::new,
            props().liquid().replaceable().noCollision().noLootTable().mapColor(MapColor.WATER));
    public static final Block FIRE = register("fire", FireBlock::new,
            props().replaceable().noCollision().instabreak().lightLevel(state -> 15).noLootTable());

    public static final Block STONE_BRICKS = stone("stone_bricks");
    public static final Block CHISELED_STONE_BRICKS = stone("chiseled_stone_bricks");
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs",
            p -> new StairBlock(STONE_BRICKS.defaultBlockState(), p), props().strength(1.5F, 6.0F).mapColor(MapColor.STONE));
    public static final Block DEEPSLATE_BRICKS = stone("deepslate_bricks");
    public static final Block CRACKED_DEEPSLATE_BRICKS = stone("cracked_deepslate_bricks");
    public static final Block CHISELED_DEEPSLATE = stone("chiseled_deepslate");
    public static final Block DEEPSLATE_TILES = stone("deepslate_tiles");
    public static final Block POLISHED_DEEPSLATE = stone("polished_deepslate");
    public static final Block POLISHED_BASALT = stone("polished_basalt");
    public static final Block TUFF_BRICKS = stone("tuff_bricks");
    public static final Block BONE_BLOCK = stone("bone_block");
    public static final Block POLISHED_BLACKSTONE_BUTTON = register("polished_blackstone_button", ButtonBlock::new,
            props().noCollision().strength(0.5F));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", PressurePlateBlock::new,
            props().noCollision().strength(0.5F));
    public static final Block OAK_SIGN = register("oak_sign", StandingSignBlock::new, props().noCollision().strength(1.0F));
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", WallSignBlock::new, props().noCollision().strength(1.0F));
    public static final Block PACKED_ICE = register("packed_ice", Block::new, props().strength(0.5F).mapColor(MapColor.ICE));
    public static final Block BLUE_ICE = register("blue_ice", Block::new, props().strength(2.8F).mapColor(MapColor.ICE));
    /**
     * Here frosted ice is a plain Block with no age property, unlike the game's frosted ice, which
     * has one.
     */
    public static final Block FROSTED_ICE = register("frosted_ice", Block::new,
            props().strength(0.5F).randomTicks().noLootTable().mapColor(MapColor.ICE));
    public static final Block SNOW = register("snow", Block::new, props().replaceable().noCollision().strength(0.1F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, props().strength(0.1F).mapColor(MapColor.PLANT));
    public static final Block MELON = register("melon", Block::new, props().strength(1.0F).mapColor(MapColor.PLANT));
    public static final Block PUMPKIN = register("pumpkin", Block::new, props().strength(1.0F).mapColor(MapColor.PLANT));

    public static final Block WHEAT = register("wheat", p -> new CropBlock(() -> Items.WHEAT_SEEDS, () -> Items.WHEAT, p), plant());
    public static final Block CARROTS = register("carrots", p -> new CropBlock(() -> Items.CARROT, () -> Items.CARROT, p), plant());
    public static final Block POTATOES = register("potatoes", p -> new CropBlock(() -> Items.POTATO, () -> Items.POTATO, p), plant());
    public static final Block BEETROOTS = register("beetroots", p -> new CropBlock(() -> Items.BEETROOT_SEEDS, () -> Items.BEETROOT, p), plant());
    public static final Block NETHER_WART = register("nether_wart", p -> new NetherWartBlock(() -> Items.NETHER_WART, p), plant());
    /**
     * The game's cocoa drops cocoa beans, but this one drops an air stack.
     */
    public static final Block COCOA = register("cocoa", p -> new CocoaBlock(() -> Items.AIR, p), props().strength(0.2F).randomTicks());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", p -> new SweetBerryBushBlock(() -> Items.SWEET_BERRIES, p), plant());
    public static final Block CAVE_VINES = register("cave_vines", CaveVinesBlock::new, plant());
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", CaveVinesBlock::new, plant());
    /**
     * Kelp, sugar cane and the mushrooms are plain blocks here, with no state of their own, unlike
     * the game's own block classes for them.
     */
    public static final Block KELP = register("kelp", Block::new, plant());
    public static final Block KELP_PLANT = register("kelp_plant", Block::new, plant());
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, plant());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", Block::new, plant());
    public static final Block RED_MUSHROOM = register("red_mushroom", Block::new, plant());
    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, props().strength(2.5F));
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, props().strength(3.5F));

    static {
        tag(BlockTags.CROPS, WHEAT, CARROTS, POTATOES, BEETROOTS);
        tag(BlockTags.MINEABLE_WITH_PICKAXE, STONE_BRICKS, CHISELED_STONE_BRICKS, STONE_BRICK_STAIRS, DEEPSLATE_BRICKS,
                CRACKED_DEEPSLATE_BRICKS, CHISELED_DEEPSLATE, DEEPSLATE_TILES, POLISHED_DEEPSLATE, POLISHED_BASALT,
                TUFF_BRICKS, BONE_BLOCK, POLISHED_BLACKSTONE_BUTTON, PACKED_ICE, BLUE_ICE);
    }

    private Blocks() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static BlockBehaviour.Properties plant() {
        return props().noCollision().instabreak().randomTicks().mapColor(MapColor.PLANT);
    }

    private static Block stone(String name) {
        return register(name, Block::new, props().strength(1.5F, 6.0F).mapColor(MapColor.STONE));
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        for (Block block : blocks) {
            BuiltInRegistries.BLOCK.addToTag(tag, block);
        }
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
