// Stand-in for the host's Enchantment: a data-driven enchantment entry with its maximum level.
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel) {
}
