// Stand-in plain implementation of the host's ValueInput: reads the values of a gson JsonObject
// as written by JsonValueOutput, or converted from a structure template's NBT (where a boolean is
// a byte, 0 or 1).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public final class JsonValueInput implements ValueInput {
    private final JsonObject json;

    public JsonValueInput(JsonObject json) {
        this.json = json;
    }

    private Optional<JsonPrimitive> primitive(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsJsonPrimitive()) : Optional.empty();
    }

    private Optional<Number> number(String key) {
        return primitive(key).filter(JsonPrimitive::isNumber).map(JsonPrimitive::getAsNumber);
    }

    @Override
    public Optional<String> getString(String key) {
        return primitive(key).filter(JsonPrimitive::isString).map(JsonPrimitive::getAsString);
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return number(key).map(Number::intValue).orElse(defaultValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return number(key).map(Number::longValue).orElse(defaultValue);
    }

    @Override
    public float getFloatOr(String key, float defaultValue) {
        return number(key).map(Number::floatValue).orElse(defaultValue);
    }

    @Override
    public double getDoubleOr(String key, double defaultValue) {
        return number(key).map(Number::doubleValue).orElse(defaultValue);
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return primitive(key)
                .filter(value -> value.isBoolean() || value.isNumber())
                .map(value -> value.isBoolean() ? value.getAsBoolean() : value.getAsNumber().intValue() != 0)
                .orElse(defaultValue);
    }

    /**
     * A decoding error is dropped without a word here, whereas the game's tag-based input reports
     * it to its problem reporter.
     */
    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement element = json.get(key);
        if (element == null) {
            return Optional.empty();
        }
        return codec.parse(JsonOps.INSTANCE, element).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject()
                ? Optional.of(new JsonValueInput(element.getAsJsonObject()))
                : Optional.empty();
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        JsonElement element = json.get(key);
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement child : array) {
                if (child.isJsonObject()) {
                    children.add(new JsonValueInput(child.getAsJsonObject()));
                }
            }
        }
        return new ValueInputList() {
            @Override
            public Stream<ValueInput> stream() {
                return children.stream();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        };
    }
}
