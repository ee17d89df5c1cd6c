/*
 * Credits the cook skill when a player milks a cow. The HEAD hook on the cow's interaction notes
 * whether an adult cow was clicked with a plain bucket. The RETURN hook records milk gathered only
 * for a server player, only when that flag is set, and only when the interaction consumed the
 * action, which is how an attempt is told apart from a real milking.
 */
package com.brivibex.mixin;

import com.brivibex.progression.CookSkillEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.cow.AbstractCow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractCow.class)
public abstract class AbstractCowMixin {
    @Unique
    private boolean brivibex$milkBucketAttempt;

    @Inject(method = "mobInteract", at = @At("HEAD"))
    private void brivibex$recordMilkBucketAttempt(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        AbstractCow cow = (AbstractCow) (Object) this;
        // Checked before vanilla runs, because after a successful milking the hand holds the
        // filled result instead of the empty bucket.
        this.brivibex$milkBucketAttempt = !cow.isBaby() && player.getItemInHand(hand).is(Items.BUCKET);
    }

    @Inject(method = "mobInteract", at = @At("RETURN"))
    private void brivibex$recordCookMilkGathered(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!this.brivibex$milkBucketAttempt || !((Object) player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Reset here so that one attempt is counted at most once.
        this.brivibex$milkBucketAttempt = false;
        if (cir.getReturnValue().consumesAction()) {
            CookSkillEffects.recordMilkGathered(serverPlayer);
        }
    }
}
