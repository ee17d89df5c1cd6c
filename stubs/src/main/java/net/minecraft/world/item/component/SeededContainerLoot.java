// Stand-in for the host's SeededContainerLoot component: a loot table still to be rolled into a
// container item, with its seed.
package net.minecraft.world.item.component;

import net.minecraft.resources.Identifier;

public record SeededContainerLoot(Identifier lootTable, long seed) {
}
