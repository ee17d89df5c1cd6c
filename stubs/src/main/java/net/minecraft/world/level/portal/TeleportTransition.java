// Stand-in for the host's TeleportTransition: where a teleport leads; the mod only names it (and
// PostTeleportTransition) in a mixin handler's signature, so it carries nothing.
package net.minecraft.world.level.portal;

public final class TeleportTransition {
    /** What runs after a teleport; only named in a mixin handler's parameters. */
    public interface PostTeleportTransition {
    }
}
