// Stand-in for the host's Bootstrap: registers the host's own content (its blocks, items, menu
// types and item components) once, before any mod code runs. The launcher calls bootStrap() first.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean bootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        load(Blocks.class, Items.class, MenuType.class, DataComponents.class);
    }

    /** Initialises each class, which registers its static entries. */
    private static void load(Class<?>... classes) {
        for (Class<?> type : classes) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
