/*
 * A block whose behaviour depends on a controller kind fixed at construction, with a dungeon
 * controller block entity on every instance. On the server the block entity is ticked through
 * DungeonService.tickController, and player clicks are sent by kind to the matching DungeonService
 * action. Keyholes also accept a dungeon key item. Client calls only report success, and the
 * server's DungeonService call decides the real result.
 */
package com.brivibex.block;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.entity.DungeonControllerBlockEntity;
import com.brivibex.dungeon.DungeonControllerKind;
import com.brivibex.dungeon.DungeonService;
import com.brivibex.item.DungeonKeyItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class DungeonControllerBlock extends ProtectedDungeonBlock implements EntityBlock {
    /**
     * Set once per block instance, so this one class serves every controller kind.
     */
    private final DungeonControllerKind kind;

    public DungeonControllerBlock(DungeonControllerKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public DungeonControllerKind kind() {
        return kind;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DungeonControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for other block entity types; the casts in the
        // lambda depend on this server check and type check.
        if (!level.isClientSide() && type == BriviBexBlockEntities.DUNGEON_CONTROLLER) {
            return (tickerLevel, pos, tickerState, entity) ->
                    DungeonService.tickController((ServerLevel) tickerLevel, pos, (DungeonControllerBlockEntity) entity);
        }
        return null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a keyhole accepts a dungeon key. Every other kind and item pairing goes on to
        // useWithoutItem.
        if (kind == DungeonControllerKind.KEYHOLE && stack.getItem() instanceof DungeonKeyItem) {
            // The client only reports success; on the server, insertKey handles the key and
            // decides the result.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            return player instanceof ServerPlayer serverPlayer
                    ? DungeonService.insertKey(serverPlayer, pos, stack)
                    : InteractionResult.PASS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Every DungeonService action takes a ServerPlayer, so any other player gets PASS.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        return switch (kind) {
            case GATE -> DungeonService.tryEnter(serverPlayer, pos);
            case EXIT -> DungeonService.exit(serverPlayer);
            // A keyhole clicked with any item other than a dungeon key reaches this branch and is
            // inspected, not given a key.
            case KEYHOLE -> DungeonService.inspectKeyhole(serverPlayer, pos);
            case KEY_CHEST -> DungeonService.claimKey(serverPlayer, pos);
            case REWARD_CHEST -> DungeonService.claimReward(serverPlayer, pos);
            case PUZZLE -> DungeonService.inspectPuzzle(serverPlayer, pos);
            // Covers any kind not listed above.
            default -> InteractionResult.PASS;
        };
    }
}
