// Stand-in for the host's burning-entity flame renderer: for each burning entity of a group it
// emits the flame quad with the UVs of the two fire sprites.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

/**
 * Emits, for each submit, one fixed unit-square quad per fire sprite and never reads the entity
 * state, while the game sizes, stacks and orients its flame quads to the burning entity.
 */
public class FlameFeatureRenderer {
    private static final SpriteId FIRE_0 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/fire_0"));
    private static final SpriteId FIRE_1 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/fire_1"));

    private final VertexConsumer consumer;

    public FlameFeatureRenderer(VertexConsumer consumer) {
        this.consumer = consumer;
    }

    public void buildGroup(FeatureFrameContext context, List<Submit> submits) {
        TextureAtlasSprite fire0 = context.atlasManager().get(FIRE_0);
        TextureAtlasSprite fire1 = context.atlasManager().get(FIRE_1);
        for (Submit submit : submits) {
            prepare(submit, consumer, fire0, fire1);
        }
    }

    private void prepare(Submit submit, VertexConsumer consumer, TextureAtlasSprite fire0, TextureAtlasSprite fire1) {
        for (TextureAtlasSprite sprite : new TextureAtlasSprite[] {fire0, fire1}) {
            consumer.addVertex(0.0F, 0.0F, 0.0F).setUv(sprite.getU0(), sprite.getV1());
            consumer.addVertex(1.0F, 0.0F, 0.0F).setUv(sprite.getU1(), sprite.getV1());
            consumer.addVertex(1.0F, 1.0F, 0.0F).setUv(sprite.getU1(), sprite.getV0());
            consumer.addVertex(0.0F, 1.0F, 0.0F).setUv(sprite.getU0(), sprite.getV0());
        }
    }

    /** One burning entity to draw flames on. */
    public record Submit(EntityRenderState entityRenderState) {
    }
}
