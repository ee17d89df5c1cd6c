/*
 * Credits the server player who placed a block, after the placement has succeeded. The farming
 * tracker is told about the placed block, and placing a finished material counts toward the
 * place_fine_blocks objective. Builder job XP is then computed, and the player gets a chat message
 * only when the XP is above zero.
 */
package com.brivibex.mixin;

import com.brivibex.BriviBex;
import com.brivibex.progression.BuilderSkillEffects;
import com.brivibex.progression.FarmerSkillEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
public abstract class BlockItemMixin {
    @Inject(method = "place",
            at = @At("RETURN"))
    private void brivibex$recordBuilderPlacedMaterial(
            BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // A failed placement, or a placer that is null or not a server player, ends the hook here.
        if (!cir.getReturnValue().consumesAction() || !(context.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        Level world = context.getLevel();
        if (world.isClientSide()) {
            return;
        }

        if (world instanceof ServerLevel serverWorld) {
            FarmerSkillEffects.recordPlayerPlacedBlock(
                    serverWorld, context.getClickedPos(), world.getBlockState(context.getClickedPos()));
        }

        // Reads the state actually in the world at the clicked position, so properties set during
        // placement are included.
        BlockState placedState = world.getBlockState(context.getClickedPos());
        if (BuilderSkillEffects.isFinishedMaterial(placedState)) {
            BriviBex.recordObjectiveAndGrantRewards(player, "place_fine_blocks", 1);
        }

        // Runs for every successful placement; a zero return means no XP and no message.
        int jobXp = BuilderSkillEffects.handleBlockPlace(player, placedState);
        if (jobXp > 0) {
            BriviBex.sendJobXpMessage(player, jobXp);
        }
    }
}
