/*
 * Creates every block of the mod as a static constant and registers it in the game's block
 * registry, so all registration runs once, when the class is first loaded; initialize exists only
 * to cause that load. Each constant passes a path, a factory that receives the finished
 * properties, and a properties builder to register, which turns the path into a brivibex key,
 * stamps the key into the properties, builds the block and registers it. The dungeon blocks share
 * two property helpers: dungeonBlock gives unbreakable blocks without loot, and dungeonFog builds
 * the walk-through portal fog on top of it.
 */
package com.brivibex;

import com.brivibex.block.AfterShockBlock;
import com.brivibex.block.DragonEggBlock;
import com.brivibex.block.DragonLurePyreBlock;
import com.brivibex.block.DungeonControllerBlock;
import com.brivibex.block.DungeonFogBlock;
import com.brivibex.block.DungeonRewardChestBlock;
import com.brivibex.block.FrostPatchBlock;
import com.brivibex.block.HeatedWaterBlock;
import com.brivibex.block.HouseFlagBlock;
import com.brivibex.block.MarketStallBlock;
import com.brivibex.block.ProtectedDungeonBlock;
import com.brivibex.block.SellChestBlock;
import com.brivibex.block.WaypointStatueBlock;
import com.brivibex.block.WildfireBlock;
import com.brivibex.dungeon.DungeonControllerKind;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Blocks for the Iron Throne mod.
 */
public final class BriviBexBlocks {
    private BriviBexBlocks() {
    }

    /**
     * Brivibex waypoint statue; unbreakable and drops nothing.
     */
    public static final Block WAYPOINT_STATUE = register(
        "waypoint_statue",
        WaypointStatueBlock::new,
        BlockBehaviour.Properties.of()
            .strength(-1.0F, 3_600_000.0F)
            .noLootTable()
            .noOcclusion()
    );

    /**
     * Hardness 1.5 and blast resistance 6.0. noOcclusion stops the block from hiding the faces of
     * neighbouring blocks, as a full opaque cube would.
     */
    public static final Block HOUSE_FLAG = register(
        "house_flag",
        HouseFlagBlock::new,
        BlockBehaviour.Properties.of().strength(1.5F, 6.0F).noOcclusion()
    );
    public static final Block MARKET_STALL = register(
        "market_stall",
        MarketStallBlock::new,
        BlockBehaviour.Properties.of().strength(2.0F, 6.0F).noOcclusion()
    );
    /**
     * Replaceable, so placing a block into the space overwrites the fire. With no collision,
     * entities walk through it, and it breaks in one hit. Light is a constant 15 in every state.
     * randomTicks enables the block's random tick callback, which the game calls only for blocks
     * flagged this way, and ignitedByLava lets lava set it alight.
     */
    public static final Block WILDFIRE = register(
        "wildfire",
        WildfireBlock::new,
        BlockBehaviour.Properties.of()
            .replaceable()
            .noCollision()
            .instabreak()
            .lightLevel((state) -> 15)
            .sound(SoundType.WOOL)
            .noLootTable()
            .noOcclusion()
            .ignitedByLava()
            .randomTicks()
    );
    /**
     * Starts from a full copy of the vanilla bubble column's properties and changes only the
     * light, to 4, and the loot, to none.
     */
    public static final Block HEATED_WATER = register(
        "heated_water",
        HeatedWaterBlock::new,
        BlockBehaviour.Properties.ofFullCopy(Blocks.BUBBLE_COLUMN)
            .lightLevel((state) -> 4)
            .noLootTable()
    );
    /**
     * Breath hazards: like wildfire they are replaceable, without collision, broken instantly and
     * drop nothing. Each removes itself after a few seconds.
     */
    public static final Block AFTER_SHOCK = register(
        "after_shock",
        AfterShockBlock::new,
        BlockBehaviour.Properties.of()
            .replaceable()
            .noCollision()
            .instabreak()
            .lightLevel((state) -> 7)
            .noLootTable()
            .noOcclusion()
    );
    /**
     * Same hazard settings as after_shock except that it gives off no light.
     */
    public static final Block FROST_PATCH = register(
        "frost_patch",
        FrostPatchBlock::new,
        BlockBehaviour.Properties.of()
            .replaceable()
            .noCollision()
            .instabreak()
            .noLootTable()
            .noOcclusion()
    );
    /**
     * Hardness 3.0 and resistance 9.0. Among the mod's breakable blocks, only the reward chest
     * resists explosions more.
     */
    public static final Block DRAGON_EGG = register(
        "dragon_egg",
        DragonEggBlock::new,
        BlockBehaviour.Properties.of().strength(3.0F, 9.0F).noOcclusion()
    );
    /**
     * Light depends on the block state: 12 while ACTIVE is true and 0 otherwise, so changing that
     * property turns the glow on and off. getValue throws if ACTIVE is not part of the block's
     * state definition.
     */
    public static final Block DRAGON_LURE_PYRE = register(
        "dragon_lure_pyre",
        DragonLurePyreBlock::new,
        BlockBehaviour.Properties.of().strength(2.0F, 6.0F).noOcclusion().lightLevel((state) -> state.getValue(DragonLurePyreBlock.ACTIVE) ? 12 : 0)
    );
    /**
     * Unlike the other devices here it keeps occlusion, so it hides neighbouring faces like a full
     * block.
     */
    public static final Block SELL_CHEST = register(
        "sell_chest",
        SellChestBlock::new,
        BlockBehaviour.Properties.of().strength(2.5F, 6.0F)
    );

    /**
     * Dungeon blocks are unbreakable and drop nothing, like the waypoint statue. Each theme has
     * its own gate, frame, portal fog and keyhole.
     */
    public static final Block DUNGEON_FOG = register("dungeon_fog", DungeonFogBlock::new, dungeonFog());
    /**
     * Same class and fog properties as dungeon_fog; only the id differs.
     */
    public static final Block WINTERFELL_CRYPTS_PORTAL = register("winterfell_crypts_portal", DungeonFogBlock::new, dungeonFog());
    /**
     * Gates and keyholes of both themes are DungeonControllerBlock with a fixed kind. A lambda is
     * needed because the factory only receives the properties.
     */
    public static final Block DUNGEON_GATE = register("dungeon_gate", settings -> new DungeonControllerBlock(DungeonControllerKind.GATE, settings), dungeonBlock());
    public static final Block WINTERFELL_CRYPTS_GATE = register("winterfell_crypts_gate", settings -> new DungeonControllerBlock(DungeonControllerKind.GATE, settings), dungeonBlock());
    public static final Block DUNGEON_KEYHOLE = register("dungeon_keyhole", settings -> new DungeonControllerBlock(DungeonControllerKind.KEYHOLE, settings), dungeonBlock());
    public static final Block WINTERFELL_CRYPTS_KEYHOLE = register("winterfell_crypts_keyhole", settings -> new DungeonControllerBlock(DungeonControllerKind.KEYHOLE, settings), dungeonBlock());
    /**
     * Exit, encounter, puzzle and boss controllers have one block each, with no themed variant.
     */
    public static final Block DUNGEON_EXIT = register("dungeon_exit", settings -> new DungeonControllerBlock(DungeonControllerKind.EXIT, settings), dungeonBlock());
    public static final Block DUNGEON_ENCOUNTER_CONTROLLER = register("dungeon_encounter_controller", settings -> new DungeonControllerBlock(DungeonControllerKind.ENCOUNTER, settings), dungeonBlock());
    public static final Block DUNGEON_PUZZLE_CONTROLLER = register("dungeon_puzzle_controller", settings -> new DungeonControllerBlock(DungeonControllerKind.PUZZLE, settings), dungeonBlock());
    public static final Block DUNGEON_BOSS_CONTROLLER = register("dungeon_boss_controller", settings -> new DungeonControllerBlock(DungeonControllerKind.BOSS, settings), dungeonBlock());
    /**
     * Frames and the puzzle barrier are plain protected blocks. They are not in the dungeon
     * controller block entity's block set.
     */
    public static final Block DUNGEON_GATE_FRAME = register("dungeon_gate_frame", ProtectedDungeonBlock::new, dungeonBlock());
    public static final Block WINTERFELL_CRYPTS_GATE_FRAME = register("winterfell_crypts_gate_frame", ProtectedDungeonBlock::new, dungeonBlock());
    public static final Block DUNGEON_PUZZLE_BARRIER = register("dungeon_puzzle_barrier", ProtectedDungeonBlock::new, dungeonBlock());
    /**
     * Breakable once nobody's rewards are left in it (DungeonService refuses the break before).
     */
    public static final Block DUNGEON_REWARD_CHEST = register(
        "dungeon_reward_chest",
        DungeonRewardChestBlock::new,
        BlockBehaviour.Properties.of().strength(2.5F, 3_600_000.0F).noLootTable()
    );

    /**
     * Hardness -1 makes a block unbreakable by players, and resistance 3,600,000 is the value
     * vanilla bedrock uses. Each call returns a new builder, so dungeonFog and the other callers
     * can add settings without affecting one another.
     */
    private static BlockBehaviour.Properties dungeonBlock() {
        return BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F).noLootTable();
    }

    /**
     * Fog is walked through: no collision, no occlusion, softly lit.
     */
    private static BlockBehaviour.Properties dungeonFog() {
        // Keeps the unbreakable, no-loot base and adds no collision, no occlusion and light level
        // 11.
        return dungeonBlock().noCollision().noOcclusion().lightLevel((state) -> 11);
    }

    /**
     * Builds the registry key for "brivibex:<path>" and gives it to the properties before the
     * factory builds the block.
     */
    private static Block register(
        String path,
        Function<BlockBehaviour.Properties, Block> factory,
        BlockBehaviour.Properties settings
    ) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", path);
        ResourceKey<Block> registryKey = ResourceKey.create(Registries.BLOCK, id);
        // setId has to come before the factory runs, because the Block constructor reads the id
        // from its properties and fails when none is set.
        Block block = factory.apply(settings.setId(registryKey));
        // Registered under the same id that the properties carry. Reusing a path makes the
        // registry reject the second entry.
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    /**
     * Calling this during mod initialization, before the registries are frozen, runs every static
     * registration above. A later first load would try to register too late.
     */
    public static void initialize() {
        // Class load triggers registration.
    }
}
