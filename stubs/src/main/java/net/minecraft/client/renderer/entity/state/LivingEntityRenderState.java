// Stand-in for the host's render state of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float yRot;
    public float xRot;
    public int deathTime;
    public boolean hasRedOverlay;
}
