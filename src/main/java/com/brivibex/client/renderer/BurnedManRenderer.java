/*
 * Renders the burned man with the vanilla villager model and its own texture, and adds the lantern
 * layer on top. It keeps the plain villager render state, so whatever MobRenderer extracts into
 * that state drives the pose.
 */
package com.brivibex.client.renderer;

import com.brivibex.entity.BurnedManEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;

public class BurnedManRenderer extends MobRenderer<BurnedManEntity, VillagerRenderState, VillagerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/entity/burned_man.png");

    public BurnedManRenderer(EntityRendererProvider.Context context) {
        // The villager mesh is reused as is; 0.5F is the shadow radius.
        super(context, new VillagerModel(context.bakeLayer(ModelLayers.VILLAGER)), 0.5F);
        this.addLayer(new BurnedManLanternLayer(this));
    }

    @Override
    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }

    @Override
    public Identifier getTextureLocation(VillagerRenderState state) {
        // The same texture is returned for every state, so there are no per-entity skins.
        return TEXTURE;
    }
}
