/*
 * Swaps the fire sprite's texture bounds for a wildfire sprite when the entity being rendered
 * reports that it is burning with wildfire. At the start of buildGroup the two wildfire sprites
 * are looked up from the atlas manager and kept in thread-locals, and they are removed when
 * buildGroup returns. At the start of prepare the submit's flag and the fire0/fire1 sprites it
 * received are recorded, and they are reset when prepare returns. The four UV redirects inside
 * prepare pass every sprite through brivibex$wildfireSprite, which replaces a vanilla fire sprite
 * with its wildfire partner by reference. If the flag is off or a wildfire sprite is missing, the
 * original sprite is used.
 */
package com.brivibex.mixin;

import com.brivibex.client.wildfire.WildfireRenderStateAccess;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FlameFeatureRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FlameFeatureRenderer.class)
public abstract class FlameFeatureRendererMixin {
    /**
     * Starts as false for every thread, so the unboxing in brivibex$wildfireSprite never sees
     * null, even when prepare has not run on that thread.
     */
    @Unique
    private static final ThreadLocal<Boolean> brivibex$renderingWildfire = ThreadLocal.withInitial(() -> false);
    /**
     * Holds the exact fire0 object prepare received, so that a sprite read can be matched to it by
     * reference.
     */
    @Unique
    private static final ThreadLocal<TextureAtlasSprite> brivibex$vanillaFire0 = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<TextureAtlasSprite> brivibex$vanillaFire1 = new ThreadLocal<>();
    /**
     * Holds the wildfire sprites resolved for the current buildGroup call and null outside it,
     * which the null checks in brivibex$wildfireSprite rely on.
     */
    @Unique
    private static final ThreadLocal<TextureAtlasSprite> brivibex$wildfire0 = new ThreadLocal<>();
    @Unique
    private static final ThreadLocal<TextureAtlasSprite> brivibex$wildfire1 = new ThreadLocal<>();
    /**
     * Points into the blocks atlas, so the lookup in buildGroup only succeeds if the wildfire
     * textures are stitched into that atlas.
     */
    @Unique
    private static final SpriteId WILDFIRE_0 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.fromNamespaceAndPath("brivibex", "block/wildfire_0"));
    @Unique
    private static final SpriteId WILDFIRE_1 = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.fromNamespaceAndPath("brivibex", "block/wildfire_1"));

    @Inject(method = "buildGroup", at = @At("HEAD"))
    private void brivibex$loadWildfireFlameSprites(FeatureFrameContext context, List<FlameFeatureRenderer.Submit> submits, CallbackInfo ci) {
        // The lookup runs once per buildGroup call rather than once for each submit.
        brivibex$wildfire0.set(context.atlasManager().get(WILDFIRE_0));
        brivibex$wildfire1.set(context.atlasManager().get(WILDFIRE_1));
    }

    @Inject(method = "buildGroup", at = @At("RETURN"))
    private void brivibex$clearWildfireFlameSprites(FeatureFrameContext context, List<FlameFeatureRenderer.Submit> submits, CallbackInfo ci) {
        // remove() drops this thread's entry, so a later call cannot pick up sprites from an
        // earlier group.
        brivibex$wildfire0.remove();
        brivibex$wildfire1.remove();
    }

    @Inject(method = "prepare", at = @At("HEAD"))
    private void brivibex$markWildfireFlame(FlameFeatureRenderer.Submit submit, VertexConsumer vertexConsumer, TextureAtlasSprite fire0,
            TextureAtlasSprite fire1, CallbackInfo ci) {
        // Render states that do not implement WildfireRenderStateAccess count as not burning with
        // wildfire.
        boolean wildfireBurning = submit.entityRenderState() instanceof WildfireRenderStateAccess access && access.brivibex$isWildfireBurning();
        brivibex$renderingWildfire.set(wildfireBurning);
        brivibex$vanillaFire0.set(fire0);
        brivibex$vanillaFire1.set(fire1);
    }

    @Inject(method = "prepare", at = @At("RETURN"))
    private void brivibex$clearWildfireFlame(FlameFeatureRenderer.Submit submit, VertexConsumer vertexConsumer, TextureAtlasSprite fire0,
            TextureAtlasSprite fire1, CallbackInfo ci) {
        // Reset after each submit so one entity's flag and sprites never carry over to the next
        // submit.
        brivibex$renderingWildfire.set(false);
        brivibex$vanillaFire0.remove();
        brivibex$vanillaFire1.remove();
    }

    /**
     * The four redirects together cover every UV bound that prepare reads, so a quad's corners all
     * come from the same substituted sprite rather than mixing vanilla and wildfire bounds.
     */
    @Redirect(method = "prepare", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getU0()F"))
    private float brivibex$wildfireU0(TextureAtlasSprite sprite) {
        return brivibex$wildfireSprite(sprite).getU0();
    }

    @Redirect(method = "prepare", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getV0()F"))
    private float brivibex$wildfireV0(TextureAtlasSprite sprite) {
        return brivibex$wildfireSprite(sprite).getV0();
    }

    @Redirect(method = "prepare", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getU1()F"))
    private float brivibex$wildfireU1(TextureAtlasSprite sprite) {
        return brivibex$wildfireSprite(sprite).getU1();
    }

    @Redirect(method = "prepare", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getV1()F"))
    private float brivibex$wildfireV1(TextureAtlasSprite sprite) {
        return brivibex$wildfireSprite(sprite).getV1();
    }

    /**
     * The mapping is by identity: with the flag set, passing the recorded fire1 returns wildfire1,
     * and any other sprite comes back unchanged.
     */
    @Unique
    private static TextureAtlasSprite brivibex$wildfireSprite(TextureAtlasSprite sprite) {
        if (!brivibex$renderingWildfire.get()) {
            return sprite;
        }

        // This is a reference comparison (==), so a sprite equal to fire0 but not the same object
        // is not swapped.
        if (sprite == brivibex$vanillaFire0.get() && brivibex$wildfire0.get() != null) {
            return brivibex$wildfire0.get();
        }

        if (sprite == brivibex$vanillaFire1.get() && brivibex$wildfire1.get() != null) {
            return brivibex$wildfire1.get();
        }

        return sprite;
    }
}
