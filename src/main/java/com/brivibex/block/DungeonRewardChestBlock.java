/*
 * Places the boss room's reward chest as a block with its own block entity and hands every
 * server-side decision to DungeonService. On the server, a click returns whatever openRewardChest
 * answers, and removing the block tells the service once the parent's removal handling has run.
 */
package com.brivibex.block;

import com.brivibex.block.entity.DungeonRewardChestBlockEntity;
import com.brivibex.dungeon.DungeonService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The boss room's reward chest. Each player sees their own rewards in it; DungeonService decides
 * who may open it and what they find.
 */
public final class DungeonRewardChestBlock extends ProtectedDungeonBlock implements EntityBlock {
    public DungeonRewardChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DungeonRewardChestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success, so the hand swings while the server decides what opens.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Only a ServerPlayer can open the chest; any other Player gets PASS.
        return player instanceof ServerPlayer serverPlayer
                ? DungeonService.openRewardChest(serverPlayer, pos)
                : InteractionResult.PASS;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The parent's removal handling runs before the service is told the chest is gone.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Rewards stored for this chest are dropped and menus open on it close.
        DungeonService.rewardChestRemoved(level, pos);
    }
}
