// Stand-in for the output a creative tab listener fills: collects the stacks in order and gives
// the display context (with its registry lookups) the tab is built for.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    private final CreativeModeTab.ItemDisplayParameters context;
    private final List<ItemStack> stacks = new ArrayList<>();

    public FabricCreativeModeTabOutput(CreativeModeTab.ItemDisplayParameters context) {
        this.context = context;
    }

    public CreativeModeTab.ItemDisplayParameters getContext() {
        return context;
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    public void accept(ItemStack stack) {
        stacks.add(stack);
    }

    public List<ItemStack> stacks() {
        return stacks;
    }
}
