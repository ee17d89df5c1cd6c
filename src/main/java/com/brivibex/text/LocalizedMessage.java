/*
 * Carries a translation key and its arguments, already turned into strings, so a message can be
 * built on one side, sent over the network and shown as a translatable chat component on the
 * other. write and read must keep the same field order: the key, the argument count as a varint,
 * then each argument.
 */
package com.brivibex.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;

public record LocalizedMessage(String key, List<String> args) {
    public LocalizedMessage {
        // Copies into an unmodifiable list, so later changes to the caller's list do not reach the
        // record.
        args = List.copyOf(args);
    }

    public static LocalizedMessage of(String key, Object... args) {
        return new LocalizedMessage(key, Arrays.stream(args)
            .map(String::valueOf)
            .toList());
    }

    public static LocalizedMessage empty() {
        return new LocalizedMessage("", List.of());
    }

    public boolean isBlank() {
        return key.isBlank();
    }

    public Component component() {
        if (key.isBlank()) {
            return Component.empty();
        }
        return Component.translatable(key, args.toArray());
    }

    public void write(RegistryFriendlyByteBuf buf, int maxKeyLength, int maxArgLength) {
        buf.writeUtf(key, maxKeyLength);
        buf.writeVarInt(args.size());
        for (String arg : args) {
            buf.writeUtf(arg, maxArgLength);
        }
    }

    public static LocalizedMessage read(RegistryFriendlyByteBuf buf, int maxKeyLength, int maxArgLength) {
        String key = buf.readUtf(maxKeyLength);
        int count = buf.readVarInt();
        // The initial capacity is bounded by the bytes left, so a huge declared count cannot size
        // the list before any read fails. A negative count gives capacity 0 and no loop
        // iterations.
        ArrayList<String> args = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
        for (int i = 0; i < count; i++) {
            args.add(buf.readUtf(maxArgLength));
        }
        return new LocalizedMessage(key, args);
    }
}
