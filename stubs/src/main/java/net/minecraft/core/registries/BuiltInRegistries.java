// Stand-in for the host's BuiltInRegistries: the static registries the mod registers into and reads.
// The host example calls freeze() after the mod's onInitialize; later registrations then throw.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /** Unknown ids and unregistered items resolve to minecraft:air. */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    /** Unknown ids and unregistered blocks resolve to minecraft:air. */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    /** Unknown ids resolve to minecraft:pig when it is registered. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig"));
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<TicketType> TICKET_TYPE = new Registry<>(Registries.TICKET_TYPE);

    private BuiltInRegistries() {
    }

    public static List<Registry<?>> all() {
        return List.of(ITEM, BLOCK, ENTITY_TYPE, MOB_EFFECT, SOUND_EVENT, BLOCK_ENTITY_TYPE, MENU, DATA_COMPONENT_TYPE, TICKET_TYPE);
    }

    /**
     * Closes every built-in registry (called by the host once mod initialisation is over). The
     * host's own content classes are loaded first, so their entries are in before the doors shut.
     */
    public static void freeze() {
        for (Class<?> content : List.of(DataComponents.class, Blocks.class, Items.class, EntityType.class,
                MobEffects.class, SoundEvents.class, MenuType.class)) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Registry<?> registry : all()) {
            registry.freeze();
        }
    }
}
