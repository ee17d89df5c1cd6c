// Stand-in for the host's BlockTags: keys of the block tags the mod tests. Membership follows a
// rule over the block id (see TagRules), plus any block bound through Registry.addToTag.
package net.minecraft.tags;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Tests membership against the block id's path instead of tag files, so only minecraft ids can
 * fit. For example, oak_planks fits PLANKS through its "_planks" ending.
 */
public final class BlockTags {
    private static final List<String> WOOD_KINDS = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "mangrove", "cherry", "pale_oak", "bamboo", "crimson", "warped");
    private static final Set<String> SMALL_FLOWERS = Set.of("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "oxeye_daisy", "cornflower", "lily_of_the_valley", "torchflower", "wither_rose");
    private static final List<String> PICKAXE_WORDS = List.of("stone", "cobble", "deepslate", "brick", "ore", "basalt",
            "blackstone", "tuff", "andesite", "diorite", "granite", "ice", "iron", "gold", "copper", "obsidian", "bone_block");

    public static final TagKey<Block> BAMBOO_BLOCKS = create("bamboo_blocks", p -> p.equals("bamboo_block") || p.equals("stripped_bamboo_block"));
    public static final TagKey<Block> CROPS = create("crops", p -> p.equals("wheat") || p.equals("carrots") || p.equals("potatoes") || p.equals("beetroots") || p.equals("melon_stem") || p.equals("pumpkin_stem") || p.endsWith("_crop"));
    public static final TagKey<Block> FENCE_GATES = create("fence_gates", p -> p.endsWith("_fence_gate"));
    public static final TagKey<Block> FIRE = create("fire", p -> p.equals("fire") || p.equals("soul_fire"));
    public static final TagKey<Block> FLOWERS = create("flowers", p -> p.endsWith("_tulip") || SMALL_FLOWERS.contains(p));
    public static final TagKey<Block> LEAVES = create("leaves", p -> p.endsWith("_leaves"));
    public static final TagKey<Block> LOGS = create("logs", p -> p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_hyphae") || p.equals("crimson_stem") || p.equals("warped_stem") || p.equals("stripped_crimson_stem") || p.equals("stripped_warped_stem"));
    /**
     * This is a substring match, so redstone_wire fits through "stone" and deepslate_iron_ore fits
     * through several words.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe", p -> PICKAXE_WORDS.stream().anyMatch(p::contains));
    public static final TagKey<Block> PLANKS = create("planks", p -> p.endsWith("_planks"));
    public static final TagKey<Block> WOODEN_BUTTONS = create("wooden_buttons", p -> p.endsWith("_button") && isWooden(p));
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors", p -> p.endsWith("_door") && isWooden(p));
    public static final TagKey<Block> WOODEN_FENCES = create("wooden_fences", p -> p.endsWith("_fence") && isWooden(p));
    public static final TagKey<Block> WOODEN_PRESSURE_PLATES = create("wooden_pressure_plates", p -> p.endsWith("_pressure_plate") && isWooden(p));
    public static final TagKey<Block> WOODEN_SLABS = create("wooden_slabs", p -> p.endsWith("_slab") && isWooden(p));
    public static final TagKey<Block> WOODEN_STAIRS = create("wooden_stairs", p -> p.endsWith("_stairs") && isWooden(p));
    public static final TagKey<Block> WOODEN_TRAPDOORS = create("wooden_trapdoors", p -> p.endsWith("_trapdoor") && isWooden(p));
    public static final TagKey<Block> WOOL = create("wool", p -> p.endsWith("_wool"));
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets", p -> p.endsWith("_carpet") && !p.endsWith("moss_carpet"));

    private BlockTags() {
    }

    private static boolean isWooden(String path) {
        return WOOD_KINDS.stream().anyMatch(kind -> path.startsWith(kind + "_"));
    }

    private static TagKey<Block> create(String path, Predicate<String> rule) {
        return TagRules.define(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)),
                id -> id.getNamespace().equals("minecraft") && rule.test(id.getPath()));
    }
}
