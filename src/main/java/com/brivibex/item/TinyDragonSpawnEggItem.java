/*
 * When the egg is used on a block on the server, it spawns a pet dragon at or beside the clicked
 * block. The new dragon gets this item's variant and growth stage 1. One item is then used up and
 * an entity-place game event is emitted. On the client, the use reports success without spawning,
 * so the server does the actual work.
 */
package com.brivibex.item;

import com.brivibex.BriviBexEntities;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.PetDragonEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public final class TinyDragonSpawnEggItem extends SpawnEggItem {
	private final DragonVariant variant;

	public TinyDragonSpawnEggItem(final DragonVariant variant, final Item.Properties properties) {
		super(properties);
		this.variant = variant;
	}

	@Override
	public InteractionResult useOn(final UseOnContext context) {
		final Level level = context.getLevel();
		// Client-side use reports success without doing anything else.
		if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
		final BlockPos clickedPos = context.getClickedPos();
		final Direction clickedFace = context.getClickedFace();
		final BlockState clickedState = level.getBlockState(clickedPos);
		// A block with no collision shape, such as a plant, lets the dragon spawn inside it. A
		// solid block makes it spawn next to the clicked face.
		final BlockPos spawnPos = clickedState.getCollisionShape(level, clickedPos).isEmpty() ? clickedPos : clickedPos.relative(clickedFace);
		// True only when the spawn moved onto the top face. It is passed to spawn as the extra
		// vertical offset flag, alongside the always-true offset flag.
		final boolean movedUp = !spawnPos.equals(clickedPos) && clickedFace == Direction.UP;
		final ItemStack stack = context.getItemInHand();
		final PetDragonEntity dragon = BriviBexEntities.PET_DRAGON.spawn(serverLevel, stack, context.getPlayer(), spawnPos, EntitySpawnReason.SPAWN_ITEM_USE, true, movedUp);
		// A failed spawn returns FAIL before the stack is consumed.
		if (dragon == null) return InteractionResult.FAIL;
		// Variant and growth stage are applied only after the dragon exists, overwriting whatever
		// spawn set.
		dragon.setVariant(variant);
		dragon.setGrowthStage(1);
		stack.consume(1, context.getPlayer());
		serverLevel.gameEvent(context.getPlayer(), (Holder) GameEvent.ENTITY_PLACE, spawnPos);
		return InteractionResult.SUCCESS;
	}
}
