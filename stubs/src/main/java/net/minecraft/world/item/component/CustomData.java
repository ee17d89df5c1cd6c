// Stand-in for the host's CustomData component: a free-form compound tag stored on a stack.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The codec writes the tag as a single JSON string whatever the format, whereas the game's
 * CustomData encodes it as a compound tag.
 */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** Saved as the tag's JSON text. */
    public static final Codec<CustomData> CODEC = Codec.STRING.xmap(
            text -> new CustomData(new CompoundTag(JsonParser.parseString(text).getAsJsonObject())),
            data -> data.tag.json().toString());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(copy(tag));
    }

    /** Edits a copy of the stack's tag and stores it back; an emptied tag removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        if (tag.json().size() == 0) {
            stack.remove(type);
        } else {
            stack.set(type, new CustomData(tag));
        }
    }

    public CompoundTag copyTag() {
        return copy(tag);
    }

    public boolean isEmpty() {
        return tag.json().size() == 0;
    }

    private static CompoundTag copy(CompoundTag tag) {
        JsonObject json = tag.json() == null ? new JsonObject() : tag.json().deepCopy();
        return new CompoundTag(json);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.json().equals(tag.json());
    }

    @Override
    public int hashCode() {
        return tag.json().hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
