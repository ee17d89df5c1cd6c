package com.brivibex.block;

import com.brivibex.BriviBexBlockEntities;
import com.brivibex.block.entity.DragonEggBlockEntity;
import com.brivibex.entity.DragonVariant;
import com.brivibex.item.DragonEggItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A placed dragon egg. One block serves every variant; the variant comes from the egg item that
 * placed it, and the block entity incubates the egg on the server.
 */
public final class DragonEggBlock extends Block implements EntityBlock {
    public static final EnumProperty<DragonVariant> VARIANT = EnumProperty.create("variant", DragonVariant.class);
    private static final VoxelShape SHAPE = Block.box(3.0D, 0.0D, 3.0D, 13.0D, 14.0D, 13.0D);

    public DragonEggBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(getStateDefinition().any().setValue(VARIANT, DragonVariant.BLACK_DREAD));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // An egg placed by anything other than a dragon egg item keeps the default variant.
        if (context.getItemInHand().getItem() instanceof DragonEggItem egg) {
            return defaultBlockState().setValue(VARIANT, egg.variant());
        }
        return defaultBlockState();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonEggBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Incubation runs only on the server, and only for this mod's egg type.
        if (!level.isClientSide() && type == BriviBexBlockEntities.DRAGON_EGG) {
            return (tickerLevel, pos, tickerState, entity) ->
                    DragonEggBlockEntity.serverTick((ServerLevel) tickerLevel, pos, tickerState, (DragonEggBlockEntity) entity);
        }
        return null;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean moving) {
        // A lightning bolt striking the egg charges it; the charge is what a Stormwing egg needs.
        if (!level.isClientSide() && entity instanceof LightningBolt
                && level.getBlockEntity(pos) instanceof DragonEggBlockEntity egg) {
            egg.chargeByLightning();
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
