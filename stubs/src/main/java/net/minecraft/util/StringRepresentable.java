// Stand-in for the host's StringRepresentable: a value (usually an enum constant) with a stable
// serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
