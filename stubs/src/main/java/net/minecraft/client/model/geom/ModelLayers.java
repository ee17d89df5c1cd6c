// Stand-in for the host's model layer ids and their layer definitions (the entity model set the
// renderer context bakes from).
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(Identifier.withDefaultNamespace("villager"), "main");

    private ModelLayers() {
    }

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        return Map.of(VILLAGER, VillagerModel.createBodyModel());
    }
}
