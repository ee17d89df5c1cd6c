// Stand-in for the host's Component: chat text made of literal or translatable contents, a style
// and appended siblings. getString() resolves translation keys through the mod's language file.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    static MutableComponent empty() {
        return new MutableComponent(new MutableComponent.Literal(""));
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new MutableComponent.Literal(text));
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new MutableComponent.Translatable(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new MutableComponent.Translatable(key, args.clone()));
    }

    /** The plain text: own contents (translated, arguments filled) followed by the siblings' text. */
    @Override
    String getString();

    MutableComponent copy();
}
