// Stand-in for the host's Codec: a two-way conversion between a value and a DynamicOps format.
// Primitive codecs, ranges, lists, maps, mapped codecs and record fields really encode and decode.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, whose list and map codecs keep the entries that did decode as a partial
 * result beside the error, the list and map codecs here stop at the first bad element or entry and
 * return an error with no value at all.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Integer> INT = numeric(Number::intValue);
    Codec<Long> LONG = numeric(Number::longValue);
    Codec<Float> FLOAT = numeric(Number::floatValue);

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    private static <N extends Number> Codec<N> numeric(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }
        };
    }

    /** Integers from min to max inclusive; other values fail both ways. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    /** A map of any size whose keys encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> result = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        // The key codec is handed each key rebuilt as a string through
                        // ops.createString, and encoding fails unless a key encodes to a string;
                        // DataFixerUpper gives the key codec the format's own key values.
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        if (key.isError()) {
                            return DataResult.error(() -> "Bad key " + entry.getKey() + ": " + key.message());
                        }
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value.isError()) {
                            return DataResult.error(() -> "Bad value at " + entry.getKey() + ": " + value.message());
                        }
                        result.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> entries = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) {
                        return DataResult.error(key::message);
                    }
                    DataResult<T> encoded = valueCodec.encodeStart(ops, entry.getValue());
                    if (encoded.isError()) {
                        return DataResult.error(encoded::message);
                    }
                    entries.put(key.getOrThrow(), encoded.getOrThrow());
                }
                return DataResult.success(ops.createMap(entries));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(values -> {
                    List<A> result = new ArrayList<>(values.size());
                    for (int i = 0; i < values.size(); i++) {
                        DataResult<A> value = element.parse(ops, values.get(i));
                        if (value.isError()) {
                            int index = i;
                            return DataResult.error(() -> "Bad element " + index + ": " + value.message());
                        }
                        result.add(value.getOrThrow());
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> encoded = new ArrayList<>(value.size());
                for (A item : value) {
                    DataResult<T> one = element.encodeStart(ops, item);
                    if (one.isError()) {
                        return DataResult.error(one::message);
                    }
                    encoded.add(one.getOrThrow());
                }
                return DataResult.success(ops.createList(encoded));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                // A conversion that throws is not caught: the exception leaves parse.
                return base.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> base.encodeStart(ops, (A) a));
            }
        };
    }

    /** A required field of a map: missing or unreadable fails. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return codec.encodeStart(ops, value).map(encoded -> {
                    output.put(name, encoded);
                    return output;
                });
            }
        };
    }

    /** A field that may be absent (empty); a present but unreadable value fails. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> output) {
                if (value.isEmpty()) {
                    return DataResult.success(output);
                }
                return codec.encodeStart(ops, value.get()).map(encoded -> {
                    output.put(name, encoded);
                    return output;
                });
            }
        };
    }

    /** A field that reads as defaultValue when absent; every value is written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(value -> value.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                // DataFixerUpper leaves out a value equal to defaultValue when encoding; this stub
                // writes every non-null value, defaultValue included.
                return optional.encode(Optional.ofNullable(value), ops, output);
            }
        };
    }
}
