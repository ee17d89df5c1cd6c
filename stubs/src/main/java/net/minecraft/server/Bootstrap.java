// Stand-in for the host's Bootstrap: registers the host's own content (its blocks, items, menu
// types, item components, entity types, mob effects and sounds) once, before any mod code runs.
// The launcher calls bootStrap() first.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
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
        load(Blocks.class, Items.class, MenuType.class, DataComponents.class, EntityType.class, MobEffects.class, SoundEvents.class);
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
