// Stand-in for the host's item model resolver: fills an item render state from a stack (models
// are not resolved; the stack itself is kept).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext, Level level, LivingEntity owner, int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            state.set(stack);
        }
    }
}
