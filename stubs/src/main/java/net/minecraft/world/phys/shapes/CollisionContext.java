// Stand-in for the host's CollisionContext: who asks for a shape (no data is read from it here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
