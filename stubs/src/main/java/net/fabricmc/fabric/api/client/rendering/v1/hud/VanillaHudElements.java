// Stand-in for the ids of the host's own HUD layers, in the order the HUD paints them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier CAMERA_OVERLAYS = Identifier.withDefaultNamespace("camera_overlays");
    public static final Identifier HOTBAR_AND_DECORATIONS = Identifier.withDefaultNamespace("hotbar_and_decorations");
    public static final Identifier OVERLAY_MESSAGE = Identifier.withDefaultNamespace("overlay_message");
    static final List<Identifier> ORDER = List.of(CAMERA_OVERLAYS, HOTBAR_AND_DECORATIONS, OVERLAY_MESSAGE);

    private VanillaHudElements() {
    }
}
