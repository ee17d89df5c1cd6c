// Stand-in for the host's EntityDataSerializers: the value types entities synch.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Unlike the game's serializers, these carry no network codec.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
