// Stand-in for the host's box list builder: collects boxes with the current texture offset and
// mirror flag.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        this.mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new ModelPart.Cube("", x, y, z, width, height, depth, u, v, mirror));
        return this;
    }

    /**
     * Uses u and v for this box only in this stub; the game's version also keeps them as the
     * offset for later boxes.
     */
    public CubeListBuilder addBox(String name, float x, float y, float z, int width, int height, int depth, int u, int v) {
        cubes.add(new ModelPart.Cube(name, x, y, z, width, height, depth, u, v, mirror));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return List.copyOf(cubes);
    }
}
