// Stand-in for the host's menu screen table: the screen factory per menu type, the game's own
// (chest, crafting table, furnace) registered first; open() shows the screen for a menu the server
// opened for the client's player.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.GENERIC_9x3, ContainerScreen::new);
        register(MenuType.CRAFTING, CraftingScreen::new);
        register(MenuType.FURNACE, FurnaceScreen::new);
    }

    private MenuScreens() {
    }

    public static synchronized <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for the menu type " + type);
        }
    }

    /** Shows the registered screen for the menu; false when no screen is registered for its type. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> boolean open(M menu, Component title, Minecraft minecraft) {
        ScreenConstructor<M, ?> factory;
        synchronized (MenuScreens.class) {
            factory = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        }
        if (factory == null || minecraft.player == null) {
            return false;
        }
        minecraft.setScreenAndShow(factory.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> {
        U create(M menu, Inventory inventory, Component title);
    }

    /** A screen that shows a menu. */
    public interface MenuAccess<M extends AbstractContainerMenu> {
        M getMenu();
    }
}
