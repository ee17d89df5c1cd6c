/*
 * Draws a stamina bar when the local player rides a PetDragonEntity, after the hotbar and its
 * decorations are extracted. It uses the vanilla jump-bar sprites and places the bar just above
 * the rows of vehicle hearts.
 */
package com.brivibex.mixin;

import com.brivibex.entity.PetDragonEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudDragonMountMixin {
    private static final Identifier STAMINA_BAR_BACKGROUND_SPRITE = Identifier.withDefaultNamespace("hud/jump_bar_background");
    private static final Identifier STAMINA_BAR_PROGRESS_SPRITE = Identifier.withDefaultNamespace("hud/jump_bar_progress");

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "extractHotbarAndDecorations", at = @At("TAIL"))
    private void brivibex$extractDragonMountBars(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Returns when there is no player or the player's direct vehicle is not a dragon, so
        // nothing is drawn when riding anything else.
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof PetDragonEntity dragon)) {
            return;
        }

        int width = 182;
        int x = (graphics.guiWidth() - width) / 2;
        // Hearts are capped at 30, which gives at most 3 rows. For a max health of 60: 30 hearts,
        // 3 rows, and the top row sits at guiHeight - 39 - 20. For a max health of 20: 1 row at
        // guiHeight - 39, and the bar sits at guiHeight - 46.
        int vehicleHearts = Math.min(30, Mth.ceil(dragon.getMaxHealth() / 2.0F));
        int healthRows = Math.max(1, Mth.ceil(vehicleHearts / 10.0F));
        int topHealthRow = graphics.guiHeight() - 39 - (healthRows - 1) * 10;
        int y = topHealthRow - 7;

        // Dividing by 100 makes a stamina of 100 a full bar. Values outside 0..100 are clamped in
        // drawStaminaBar.
        drawStaminaBar(graphics, x, y, width, dragon.stamina() / 100.0F);
    }

    private static void drawStaminaBar(GuiGraphicsExtractor graphics, int x, int y, int width, float progress) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, STAMINA_BAR_BACKGROUND_SPRITE, x, y, width, 5);
        // A progress of 0 gives a width of 0, and the fill is then skipped entirely.
        int filledWidth = Mth.lerpDiscrete(Mth.clamp(progress, 0.0F, 1.0F), 0, width);
        if (filledWidth > 0) {
            // This overload draws only the left filledWidth pixels of a sprite sized width by 5,
            // so the fill is cropped rather than stretched.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, STAMINA_BAR_PROGRESS_SPRITE, width, 5, 0, 0, x, y, filledWidth, 5);
        }
    }
}
