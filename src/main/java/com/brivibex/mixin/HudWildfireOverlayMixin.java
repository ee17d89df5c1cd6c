/*
 * While the camera is in first person and the player has the WILDFIRE effect, draws the two
 * wildfire flame sprites at the lower left and lower right corners. The flames are drawn after the
 * vanilla camera overlays, so they appear on top of them. Each flame is at least 96 pixels in each
 * dimension and bobs in the opposite direction to the other.
 */
package com.brivibex.mixin;

import com.brivibex.BriviBexEffects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudWildfireOverlayMixin {
    @Unique
    private static final SpriteId WILDFIRE_0 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.fromNamespaceAndPath("brivibex", "block/wildfire_0"));
    @Unique
    private static final SpriteId WILDFIRE_1 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.fromNamespaceAndPath("brivibex", "block/wildfire_1"));

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "extractCameraOverlays", at = @At("TAIL"))
    private void brivibex$extractWildfirePovOverlay(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        LocalPlayer player = minecraft.player;
        if (player == null || !minecraft.options.getCameraType().isFirstPerson() || !player.hasEffect(BriviBexEffects.WILDFIRE)) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Example for a 480x270 GUI: flameWidth = 160 and flameHeight = 135, so y = 270 - 135 + 16
        // = 151. The bottom 16 pixels of each flame fall below the screen.
        int flameWidth = Math.max(96, width / 3);
        int flameHeight = Math.max(96, height / 2);
        int y = height - flameHeight + 16;
        // Dividing by 2 and masking with 3 gives 0 for ticks 0-1, 1 for ticks 2-3, 2 for ticks 4-5
        // and 3 for ticks 6-7, then repeats every 8 ticks.
        int bob = (player.tickCount / 2) & 0b11;
        TextureAtlasSprite left = graphics.getSprite(WILDFIRE_0);
        TextureAtlasSprite right = graphics.getSprite(WILDFIRE_1);

        // The left flame starts a fifth of its width off the left edge and moves down by bob,
        // while the right flame hangs a fifth past the right edge and moves up.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, left, -flameWidth / 5, y + bob, flameWidth, flameHeight, -536870913);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, right, width - flameWidth + flameWidth / 5, y - bob, flameWidth, flameHeight, -536870913);
    }
}
