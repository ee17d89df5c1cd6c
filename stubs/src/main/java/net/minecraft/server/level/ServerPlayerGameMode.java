// Stand-in for the host's ServerPlayerGameMode: what happens on the server when a player uses an
// item, uses a block or breaks a block, with the Fabric callbacks fired where the host fires them.
// The launcher's "use" and "break" verbs go through here.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Right click in the air with the item in a hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult callback = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (callback != InteractionResult.PASS) {
            return callback;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(level, player, hand);
    }

    /**
     * Right click on a block: the Fabric callback first, then the block with the held item, then
     * (when that answers TRY_WITH_EMPTY_HAND, for the main hand) the block's empty-hand use, then
     * the item on the block.
     * Sneaking with an item skips the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult callback = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (callback != InteractionResult.PASS) {
            return callback;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean skipBlock = player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            InteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) {
                return withItem;
            }
            if (withItem == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) {
                    return empty;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /**
     * A player breaks the block: refused by an attack callback that does not pass or by a BEFORE
     * listener; otherwise the block's playerWillDestroy runs, the block is removed (unless the
     * player is in creative mode, its playerDestroy drops its items) and AFTER is told.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // The attack (the left click) reaches the callback also on a block that cannot be broken.
        InteractionResult attack = AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP);
        if (attack != InteractionResult.PASS
                || state.getBlock().properties().destroyTime() < 0.0F && !player.getAbilities().instabuild) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return false;
        }
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!player.getAbilities().instabuild) {
            broken.getBlock().playerDestroy(level, player, pos, broken, blockEntity, player.getMainHandItem());
        }
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, broken, blockEntity);
        }
        return removed;
    }
}
