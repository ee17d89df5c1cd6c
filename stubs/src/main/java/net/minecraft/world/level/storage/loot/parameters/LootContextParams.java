// Stand-in for the host's LootContextParams: the parameter keys a loot roll can be given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Only three keys; the game defines many more, such as the damage source and the block state.
 */
public final class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>(Identifier.withDefaultNamespace("this_entity"));
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(Identifier.withDefaultNamespace("origin"));
    public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>(Identifier.withDefaultNamespace("tool"));

    private LootContextParams() {
    }
}
