// Stand-in for the host's CompoundTag: a named-value compound, held here as a gson JsonObject
// (the form JsonValueOutput writes and JsonValueInput reads).
package net.minecraft.nbt;

import com.google.gson.JsonObject;

public class CompoundTag {
    private final JsonObject json;

    public CompoundTag() {
        this(new JsonObject());
    }

    public CompoundTag(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    public void putBoolean(String key, boolean value) {
        json.addProperty(key, value);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() && json.getAsJsonPrimitive(key).isBoolean()
                ? json.get(key).getAsBoolean() : fallback;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
