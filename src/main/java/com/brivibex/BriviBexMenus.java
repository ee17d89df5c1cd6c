/*
 * Registers five container menu types in the built-in menu registry as static fields, each keyed
 * "brivibex:<path>" when the class loads. Every MenuType pairs a menu constructor reference with
 * the default feature flags, so the game can build that menu from its type when one is opened.
 * initialize has an empty body; calling it only forces the class to load, and loading runs the
 * registrations in declaration order.
 */
package com.brivibex;

import com.brivibex.menu.LootBoxMenu;
import com.brivibex.menu.MarketStallBuyerMenu;
import com.brivibex.menu.MarketStallMenu;
import com.brivibex.menu.PlayerSellMenu;
import com.brivibex.menu.SellChestMenu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class BriviBexMenus {
    private BriviBexMenus() {}

    public static final MenuType<MarketStallMenu> MARKET_STALL = register(
            "market_stall",
            new MenuType<>(MarketStallMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    /**
     * Shoppers who cannot manage a stall see this buyer menu, while its managers get MARKET_STALL.
     */
    public static final MenuType<MarketStallBuyerMenu> MARKET_STALL_BUYER = register(
            "market_stall_buyer",
            new MenuType<>(MarketStallBuyerMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final MenuType<LootBoxMenu> LOOT_BOX = register(
            "loot_box",
            new MenuType<>(LootBoxMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final MenuType<PlayerSellMenu> PLAYER_SELL = register(
            "player_sell",
            new MenuType<>(PlayerSellMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );
    public static final MenuType<SellChestMenu> SELL_CHEST = register(
            "sell_chest",
            new MenuType<>(SellChestMenu::new, FeatureFlags.DEFAULT_FLAGS)
    );

    /**
     * The path becomes the id "brivibex:<path>" under the menu registry.
     */
    private static <T extends AbstractContainerMenu> MenuType<T> register(String path, MenuType<T> type) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", path);
        ResourceKey<MenuType<?>> registryKey = ResourceKey.create(Registries.MENU, id);
        return Registry.register(BuiltInRegistries.MENU, registryKey, type);
    }

    public static void initialize() {
        // Class init registers static fields.
    }
}
