// Stand-in for the host's ValueOutput: the named values a block entity or entity writes when it
// is saved. JsonValueOutput is the plain implementation over a JSON object.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    /** Writes value through codec; a value the codec cannot encode is left out. */
    <T> void store(String key, Codec<T> codec, T value);

    /** A list under key whose entries are child outputs. */
    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
