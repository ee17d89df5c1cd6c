package com.brivibex.block;

import com.brivibex.block.entity.HouseFlagBlockEntity;
import com.brivibex.house.HouseState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A house's flag. Only the owner may place it, inside one of the house's claimed chunks, and a
 * house has at most one. The overworld house state records where it stands; breaking it clears
 * that record.
 */
public class HouseFlagBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * A pole two pixels wide at the block's centre, as tall as the block.
     */
    private static final VoxelShape SHAPE = Block.box(7.0D, 0.0D, 7.0D, 9.0D, 16.0D, 9.0D);

    public HouseFlagBlock(BlockBehaviour.Properties settings) {
        super(settings);
        registerDefaultState(getStateDefinition().any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HouseFlagBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels the placement; canPlaceFlag has already told the player why.
        if (!canPlaceFlag(context)) {
            return null;
        }
        // The flag faces back toward the player who placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack itemStack) {
        super.setPlacedBy(world, pos, state, placer, itemStack);
        // The placement check already passed, so registering repeats it and records the position.
        if (!world.isClientSide() && world instanceof ServerLevel serverWorld && placer instanceof ServerPlayer player) {
            HouseState.Result result = houses(serverWorld).registerHouseFlag(player.getUUID(), pos);
            if (!result.ok()) {
                player.sendSystemMessage(result.message().component(), true);
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel world, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, world, pos, movedByPiston);
        // Whichever house had its flag here loses it.
        houses(world).clearHouseFlagAt(pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The client always says yes, and the server decides. Placement without a server player is
     * refused.
     */
    private boolean canPlaceFlag(BlockPlaceContext context) {
        Level world = context.getLevel();
        if (world.isClientSide()) {
            return true;
        }
        if (!(world instanceof ServerLevel serverWorld) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return false;
        }
        HouseState.Result result = houses(serverWorld).canRegisterHouseFlag(player.getUUID(), context.getClickedPos());
        if (!result.ok()) {
            player.sendSystemMessage(result.message().component(), true);
            return false;
        }
        return true;
    }

    /**
     * Houses live in the overworld's data, whatever level the flag is in.
     */
    private static HouseState houses(ServerLevel world) {
        return HouseState.get(world.getServer().overworld());
    }
}
