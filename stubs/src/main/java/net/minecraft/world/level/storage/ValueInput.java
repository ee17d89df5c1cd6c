// Stand-in for the host's ValueInput: the named values a block entity or entity reads back when
// it is loaded; a missing or mistyped value yields the given default. JsonValueInput is the plain
// implementation over a JSON object.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.stream.Stream;

public interface ValueInput {
    Optional<String> getString(String key);

    String getStringOr(String key, String defaultValue);

    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    float getFloatOr(String key, float defaultValue);

    double getDoubleOr(String key, double defaultValue);

    boolean getBooleanOr(String key, boolean defaultValue);

    /** The value under key decoded through codec; empty when missing or unreadable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** The compound under key as an input of its own; empty when missing. */
    Optional<ValueInput> child(String key);

    /** The child inputs of the list under key; an empty list when it is missing. */
    ValueInputList childrenListOrEmpty(String key);

    interface ValueInputList extends Iterable<ValueInput> {
        Stream<ValueInput> stream();
    }
}
