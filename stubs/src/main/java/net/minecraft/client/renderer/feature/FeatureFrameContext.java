// Stand-in for the host's per-frame context of feature renderers: where sprites are looked up.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.resources.model.sprite.AtlasManager;

public record FeatureFrameContext(AtlasManager atlasManager) {
}
