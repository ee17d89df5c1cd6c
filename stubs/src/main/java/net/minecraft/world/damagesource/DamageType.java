// Stand-in for the host's DamageType: the message id of a kind of damage, how much exhaustion it
// causes, and whether fire-immune entities ignore it.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion, boolean fire) {
    public DamageType(String msgId, float exhaustion) {
        this(msgId, exhaustion, false);
    }
}
