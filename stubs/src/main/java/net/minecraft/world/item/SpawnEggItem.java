// Stand-in for the host's SpawnEggItem: spawns its entity type on the clicked block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }

    public EntityType<?> getType(ItemStack stack) {
        return spawnEggType();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        EntityType<?> type = getType(context.getItemInHand());
        if (type == null) {
            return InteractionResult.PASS;
        }
        // Clicking a spawner spawns the mob like any other block here, whereas Minecraft's spawn
        // egg sets the spawner's mob instead.
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockState state = level.getBlockState(clicked);
        BlockPos spawnPos = state.getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);
        boolean movedUp = !spawnPos.equals(clicked) && face == Direction.UP;
        ItemStack stack = context.getItemInHand();
        if (type.spawn(level, stack, context.getPlayer(), spawnPos, EntitySpawnReason.SPAWN_ITEM_USE, true, movedUp) == null) {
            return InteractionResult.FAIL;
        }
        stack.consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
