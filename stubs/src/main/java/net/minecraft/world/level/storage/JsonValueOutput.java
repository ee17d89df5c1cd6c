// Stand-in plain implementation of the host's ValueOutput: writes each value into a gson
// JsonObject (numbers, strings and booleans as JSON primitives, children lists as arrays of objects).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public final class JsonValueOutput implements ValueOutput {
    private final JsonObject json;

    public JsonValueOutput() {
        this(new JsonObject());
    }

    public JsonValueOutput(JsonObject json) {
        this.json = json;
    }

    /** The object written to. */
    public JsonObject json() {
        return json;
    }

    @Override
    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        json.addProperty(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        json.addProperty(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        json.addProperty(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // Written as a JSON true or false; the game's tag output stores a byte 0 or 1, which
        // JsonValueInput.getBooleanOr also accepts.
        json.addProperty(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // An encoding error is dropped without a report, whereas the game's tag output reports it
        // to its problem reporter.
        codec.encodeStart(JsonOps.INSTANCE, value).result().ifPresent(encoded -> json.add(key, encoded));
    }

    @Override
    public ValueOutputList childrenList(String key) {
        JsonArray array = new JsonArray();
        json.add(key, array);
        return () -> {
            JsonObject child = new JsonObject();
            array.add(child);
            return new JsonValueOutput(child);
        };
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
