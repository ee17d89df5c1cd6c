// Stand-in for the host's per-frame entity render state: the values an entity renderer copies
// out of its entity before drawing.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public boolean displayFireAnimation;
}
