// Stand-in for the host's ContainerHelper: slot removal and saving of a list of stacks.
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    /** Writes the non-empty stacks, each with its slot index, under "Items". */
    public static void saveAllItems(ValueOutput output, List<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                ValueOutput entry = list.addChild();
                // Each entry nests the stack under "item" beside an int "Slot"; the host writes
                // the stack's own fields flat beside a byte "Slot", so saves differ.
                entry.putInt("Slot", slot);
                entry.store("item", ItemStack.CODEC, stack);
            }
        }
    }

    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        for (int slot = 0; slot < items.size(); slot++) {
            items.set(slot, ItemStack.EMPTY);
        }
        input.childrenListOrEmpty("Items").forEach(entry -> {
            int slot = entry.getIntOr("Slot", -1);
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, entry.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
            }
        });
    }
}
