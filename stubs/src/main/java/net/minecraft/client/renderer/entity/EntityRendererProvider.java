// Stand-in for the host's entity renderer factory and the context it builds renderers with (model
// layers to bake).
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final Map<ModelLayerLocation, LayerDefinition> layers;

        public Context(Map<ModelLayerLocation, LayerDefinition> layers) {
            this.layers = Map.copyOf(layers);
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            LayerDefinition definition = layers.get(location);
            // An unknown layer throws NoSuchElementException here, where the game's model set
            // throws IllegalArgumentException.
            if (definition == null) {
                throw new NoSuchElementException("No model for layer " + location);
            }
            return definition.bakeRoot();
        }
    }
}
