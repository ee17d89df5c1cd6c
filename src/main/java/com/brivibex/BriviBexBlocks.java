package com.brivibex;

import com.brivibex.block.HeatedWaterBlock;
import com.brivibex.block.HouseFlagBlock;
import com.brivibex.block.MarketStallBlock;
import com.brivibex.block.WaypointStatueBlock;
import com.brivibex.block.WildfireBlock;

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
     * noOcclusion keeps neighbouring faces from being culled against this block.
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
     * Replaceable, without collision and broken instantly. It always gives light level 15 and
     * drops nothing. randomTicks is needed or the block never gets random ticks.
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
     * Starts from a full copy of the bubble column's properties. It then overrides only the light
     * level, to 4, and removes the loot table.
     */
    public static final Block HEATED_WATER = register(
        "heated_water",
        HeatedWaterBlock::new,
        BlockBehaviour.Properties.ofFullCopy(Blocks.BUBBLE_COLUMN)
            .lightLevel((state) -> 4)
            .noLootTable()
    );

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
        // setId has to come before factory.apply because the Block constructor reads its id from
        // the properties.
        Block block = factory.apply(settings.setId(registryKey));
        // Registered by Identifier, which names the same entry as registryKey above.
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    public static void initialize() {
        // Class load triggers registration.
    }
}
