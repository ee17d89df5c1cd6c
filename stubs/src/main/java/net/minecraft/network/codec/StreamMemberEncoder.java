// Stand-in for the host's StreamMemberEncoder: a value's own write method, (value, buffer).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<B, V> {
    void encode(V value, B buffer);
}
