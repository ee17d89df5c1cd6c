/*
 * Credits farmer job XP for animal breeding by hooking the start of the step that finalizes a bred
 * child on every Animal. The hook asks FarmerSkillEffects for the award, passing the player behind
 * this parent's love mode, both parents and the child, and messages that player only when the
 * award is positive.
 */
package com.brivibex.mixin;

import com.brivibex.BriviBex;
import com.brivibex.progression.FarmerSkillEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Animal.class)
public abstract class AnimalMixin {
    /**
     * HEAD runs the hook before the rest of the vanilla method, and it never cancels, so breeding
     * goes on as usual.
     */
    @Inject(method = "finalizeSpawnChildFromBreeding", at = @At("HEAD"))
    private void brivibex$recordAnimalBred(ServerLevel world, Animal partner, AgeableMob child, CallbackInfo ci) {
        // The player who fed this parent is credited; a pair bred without a player counts for nobody.
        if (!(((Animal) (Object) this).getLoveCause() instanceof ServerPlayer player)) {
            return;
        }

        int jobXp = FarmerSkillEffects.handleAnimalBred(player, (Animal) (Object) this, partner, child);
        // An award of zero or less leaves the player without a job XP message.
        if (jobXp > 0) {
            BriviBex.sendJobXpMessage(player, jobXp);
        }
    }
}
