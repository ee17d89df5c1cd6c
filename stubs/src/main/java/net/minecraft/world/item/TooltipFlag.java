// Stand-in for the host's TooltipFlag: how much detail a tooltip shows.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
