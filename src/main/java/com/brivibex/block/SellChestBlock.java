package com.brivibex.block;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.entity.SellChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A chest that sells what is put into it. Its block entity sells the input on every server tick
 * and keeps the coins for taking out.
 */
public class SellChestBlock extends Block implements EntityBlock {
    public SellChestBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SellChestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Sales run only on the server, and only for this mod's sell chest type.
        if (!level.isClientSide() && type == BriviBexBlockEntities.SELL_CHEST) {
            return (tickerLevel, pos, tickerState, entity) ->
                    SellChestBlockEntity.serverTick(tickerLevel, pos, tickerState, (SellChestBlockEntity) entity);
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer
                && world.getBlockEntity(pos) instanceof SellChestBlockEntity chest) {
            serverPlayer.openMenu(chest);
        }
        // Reports success on both sides, so the click is consumed even on the client.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        // Unsold input and uncollected coins pop out when the chest is broken.
        if (!world.isClientSide() && world.getBlockEntity(pos) instanceof SellChestBlockEntity chest) {
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                ItemStack stack = chest.removeItemNoUpdate(slot);
                if (!stack.isEmpty()) {
                    popResource(world, pos, stack);
                }
            }
        }
        return super.playerWillDestroy(world, pos, state, player);
    }
}
