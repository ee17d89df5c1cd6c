package com.brivibex;

import com.brivibex.block.entity.DragonEggBlockEntity;
import com.brivibex.block.entity.DungeonControllerBlockEntity;
import com.brivibex.block.entity.DungeonRewardChestBlockEntity;
import com.brivibex.block.entity.HouseFlagBlockEntity;
import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.block.entity.SellChestBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Block entities for Iron Throne devices.
 */
public final class BriviBexBlockEntities {
    private BriviBexBlockEntities() {
    }

    /**
     * The block set limits which blocks this type can attach to. Reading
     * BriviBexBlocks.HOUSE_FLAG here loads that class first, so the block exists before this
     * type is built.
     */
    public static final BlockEntityType<HouseFlagBlockEntity> HOUSE_FLAG = register(
        "house_flag",
        new BlockEntityType<>(HouseFlagBlockEntity::new, Set.of(BriviBexBlocks.HOUSE_FLAG))
    );
    public static final BlockEntityType<MarketStallBlockEntity> MARKET_STALL = register(
        "market_stall",
        new BlockEntityType<>(MarketStallBlockEntity::new, Set.of(BriviBexBlocks.MARKET_STALL))
    );
    public static final BlockEntityType<DragonEggBlockEntity> DRAGON_EGG = register(
        "dragon_egg",
        new BlockEntityType<>(DragonEggBlockEntity::new, Set.of(BriviBexBlocks.DRAGON_EGG))
    );
    public static final BlockEntityType<SellChestBlockEntity> SELL_CHEST = register(
        "sell_chest",
        new BlockEntityType<>(SellChestBlockEntity::new, Set.of(BriviBexBlocks.SELL_CHEST))
    );
    /**
     * Every controller block of every theme shares this one type.
     */
    public static final BlockEntityType<DungeonControllerBlockEntity> DUNGEON_CONTROLLER = register(
        "dungeon_controller",
        new BlockEntityType<>(DungeonControllerBlockEntity::new, Set.of(
            BriviBexBlocks.DUNGEON_GATE,
            BriviBexBlocks.WINTERFELL_CRYPTS_GATE,
            BriviBexBlocks.DUNGEON_KEYHOLE,
            BriviBexBlocks.WINTERFELL_CRYPTS_KEYHOLE,
            BriviBexBlocks.DUNGEON_EXIT,
            BriviBexBlocks.DUNGEON_ENCOUNTER_CONTROLLER,
            BriviBexBlocks.DUNGEON_PUZZLE_CONTROLLER,
            BriviBexBlocks.DUNGEON_BOSS_CONTROLLER
        ))
    );
    public static final BlockEntityType<DungeonRewardChestBlockEntity> DUNGEON_REWARD_CHEST = register(
        "dungeon_reward_chest",
        new BlockEntityType<>(DungeonRewardChestBlockEntity::new, Set.of(BriviBexBlocks.DUNGEON_REWARD_CHEST))
    );

    /**
     * Registers under the "brivibex" namespace, for example brivibex:market_stall. It returns
     * the registered instance so the constant holds it.
     */
    private static <T extends BlockEntity> BlockEntityType<T> register(String path, BlockEntityType<T> type) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", path);
        ResourceKey<BlockEntityType<?>> registryKey = ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id);
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, registryKey, type);
    }

    public static void initialize() {
        // Class load triggers registration.
    }
}
