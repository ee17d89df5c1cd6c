// Stand-in for the host's DataComponentPatch: the components a stack sets over its item's defaults
// (a removed default is kept as null), saved as a map from type id to value, with "!" before the
// id of a removed one. Types without a save codec are left out.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Map<DataComponentType<?>, Object> changes = new LinkedHashMap<>();
                for (Map.Entry<String, T> entry : entries.entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    Identifier typeId = Identifier.tryParse(removed ? entry.getKey().substring(1) : entry.getKey());
                    DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                    // An unreadable or unknown type id, or a type with no save codec, is silently
                    // skipped here. The game's patch codec instead fails to decode such an entry.
                    if (type == null || type.codec() == null) {
                        continue;
                    }
                    if (removed) {
                        changes.put(type, null);
                        continue;
                    }
                    DataResult<?> value = type.codec().parse(ops, entry.getValue());
                    if (value.isError()) {
                        return DataResult.error(() -> "Component " + typeId + ": " + value.message());
                    }
                    changes.put(type, value.getOrThrow());
                }
                return DataResult.success(new DataComponentPatch(changes));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> saved = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : patch.changes.entrySet()) {
                Identifier typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (typeId == null || entry.getKey().codec() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    saved.put("!" + typeId, ops.createMap(new LinkedHashMap<>()));
                    continue;
                }
                DataResult<T> value = encodeComponent(ops, entry.getKey(), entry.getValue());
                if (value.isError()) {
                    return DataResult.error(() -> "Component " + typeId + ": " + value.message());
                }
                saved.put(typeId.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(saved));
        }
    };

    private final Map<DataComponentType<?>, Object> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Object> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    /** Each changed type with its value, or null where the default is removed. */
    public Map<DataComponentType<?>, Object> changes() {
        return changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeComponent(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }
}
