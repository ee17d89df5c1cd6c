// Stand-in for the host's model feature renderer: only the block-breaking overlay a block entity
// renderer passes along.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The breaking progress (0..9) shown over a block. */
    public record CrumblingOverlay(int progress) {
    }
}
