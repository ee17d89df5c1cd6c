/*
 * Defines a horizontally facing stall block with a block entity, whose placement, ownership and
 * use depend on house chunk claims read from HouseState for the server level. Placement is checked
 * first in getStateForPlacement; on the server, setPlacedBy then stamps the new block entity with
 * an owner house id. The house id "admin" marks admin land and takes priority over the placer's
 * own house. Using the block opens either the manager menu or the buyer menu and then sends stall
 * data, and breaking it drops stored items only for a player who may manage it.
 */
package com.brivibex.block;

import com.brivibex.block.entity.MarketStallBlockEntity;
import com.brivibex.house.ClaimPermissions;
import com.brivibex.house.ClaimedChunk;
import com.brivibex.house.House;
import com.brivibex.house.HouseState;
import com.brivibex.market.MarketStallSender;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MarketStallBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Coordinates are in sixteenths of a block: four 2 by 2 legs up to height 8, an inset shelf
     * from 4 to 8, a full-width slab from 8 to 10, four thin posts from 10 to 13 and a full roof
     * from 13 to 16. getShape returns this same shape for every facing.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0D, 0.0D, 1.0D, 3.0D, 8.0D, 3.0D),
            Block.box(13.0D, 0.0D, 1.0D, 15.0D, 8.0D, 3.0D),
            Block.box(1.0D, 0.0D, 13.0D, 3.0D, 8.0D, 15.0D),
            Block.box(13.0D, 0.0D, 13.0D, 15.0D, 8.0D, 15.0D),
            Block.box(2.0D, 4.0D, 2.0D, 14.0D, 8.0D, 14.0D),
            Block.box(0.0D, 8.0D, 0.0D, 16.0D, 10.0D, 16.0D),
            Block.box(1.0D, 10.0D, 2.0D, 2.0D, 13.0D, 3.0D),
            Block.box(14.0D, 10.0D, 2.0D, 15.0D, 13.0D, 3.0D),
            Block.box(1.0D, 10.0D, 13.0D, 2.0D, 13.0D, 14.0D),
            Block.box(14.0D, 10.0D, 13.0D, 15.0D, 13.0D, 14.0D),
            Block.box(0.0D, 13.0D, 0.0D, 16.0D, 16.0D, 16.0D));

    public MarketStallBlock(BlockBehaviour.Properties settings) {
        super(settings);
        // Defaults to facing north; FACING can be set here only because createBlockStateDefinition
        // adds it to the state definition.
        registerDefaultState(getStateDefinition().any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MarketStallBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels the placement, so a failed claim check leaves the item in hand.
        if (!canPlaceStall(context)) {
            return null;
        }
        // Faces the block back toward the placer: a player looking north places a stall with
        // FACING set to south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack itemStack) {
        super.setPlacedBy(world, pos, state, placer, itemStack);
        // Runs only on the server with a player placer. An admin-owned chunk wins over the
        // placer's house, so a player from house "a" placing in an admin chunk gets owner "admin".
        // If neither branch applies, no owner id is set here.
        if (!world.isClientSide() && world instanceof ServerLevel serverWorld && placer instanceof ServerPlayer player) {
            Optional<House> house = HouseState.get(serverWorld).findHouseForPlayer(player.getUUID());
            ClaimedChunk chunk = ClaimedChunk.from(ChunkPos.containing(pos));
            Optional<House> owner = HouseState.get(serverWorld).findHouseOwning(chunk);
            BlockEntity blockEntity = world.getBlockEntity(pos);
            if (owner.isPresent() && "admin".equals(owner.get().id()) && blockEntity instanceof MarketStallBlockEntity stall) {
                stall.setOwnerHouseId("admin");
            } else if (house.isPresent() && blockEntity instanceof MarketStallBlockEntity stall) {
                stall.setOwnerHouseId(house.get().id());
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
        // Both branches open a menu before sending stall data, so the data goes to a menu that is
        // already open. SUCCESS is returned on both sides even when no stall block entity is
        // found.
        if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer && world.getBlockEntity(pos) instanceof MarketStallBlockEntity stall) {
            if (MarketStallSender.canManage(serverPlayer, stall)) {
                serverPlayer.openMenu(stall);
                MarketStallSender.send(serverPlayer, stall);
            } else {
                serverPlayer.openMenu(stall.buyerMenuProvider());
                MarketStallSender.send(serverPlayer, stall);
            }
        }
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState playerWillDestroy(Level world, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Player player) {
        if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer && world.getBlockEntity(pos) instanceof MarketStallBlockEntity stall) {
            // Only a player who may manage the stall gets its stored items dropped; for anyone
            // else this loop is skipped. The drops are made before the super call, while the block
            // entity can still be read.
            if (MarketStallSender.canManage(serverPlayer, stall)) {
                for (ItemStack drop : stall.drops()) {
                    popResource(world, pos, drop);
                }
            }
        }
        return super.playerWillDestroy(world, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    private boolean canPlaceStall(BlockPlaceContext context) {
        Level world = context.getLevel();
        // The client always allows placement; the server repeats this check against the real claim
        // data and decides.
        if (world.isClientSide()) {
            return true;
        }
        // On the server, placement without a player placer is always refused.
        if (!(world instanceof ServerLevel serverWorld) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return false;
        }

        HouseState state = HouseState.get(serverWorld);
        ClaimedChunk chunk = ClaimedChunk.from(ChunkPos.containing(context.getClickedPos()));
        Optional<House> owner = state.findHouseOwning(chunk);
        // Inside admin land only creative admins may place, and a refusal here sends no message.
        if (owner.isPresent() && "admin".equals(owner.get().id())) {
            return ClaimPermissions.isCreativeAdmin(player);
        }
        Optional<House> house = state.findHouseForPlayer(player.getUUID());
        // A player who belongs to no house is refused before the chunk's owner is compared.
        if (house.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.must_be_in_house_place"), true);
            return false;
        }
        // The chunk must be claimed by the placer's own house, so an unclaimed chunk or one owned
        // by house "b" for a player of house "a" is refused with the same message.
        if (owner.isEmpty() || !owner.get().id().equals(house.get().id())) {
            player.sendSystemMessage(Component.translatable("message.brivibex.market.place_inside_claim"), true);
            return false;
        }
        return true;
    }
}
