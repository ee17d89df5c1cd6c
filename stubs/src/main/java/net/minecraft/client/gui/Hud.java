// Stand-in for the host's in-game HUD: paints the registered HUD layers in order. The host's own
// layers (camera overlays, hotbar, action bar) paint nothing themselves here.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class Hud {
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player == null) {
            return;
        }
        for (HudElementRegistry.Entry entry : HudElementRegistry.elements()) {
            if (entry.element() != null) {
                entry.element().extractRenderState(graphics, deltaTracker);
            } else if (entry.id().equals(VanillaHudElements.CAMERA_OVERLAYS)) {
                extractCameraOverlays(graphics, deltaTracker);
            } else if (entry.id().equals(VanillaHudElements.HOTBAR_AND_DECORATIONS)) {
                extractHotbarAndDecorations(graphics, deltaTracker);
            }
        }
    }

    /**
     * Empty in this stub; the host paints camera overlays such as the vignette here.
     */
    private void extractCameraOverlays(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    /**
     * Empty in this stub; the host paints the hotbar here.
     */
    private void extractHotbarAndDecorations(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
