// Stand-in for the host's StringArgumentType: a text argument, either one word (any text up to the
// next space) or a word or quoted text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        boolean quoted = quotable && reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
        String value = quotable ? reader.readString() : reader.readToken();
        if (value.isEmpty() && !quoted) {
            throw reader.error("Expected a word");
        }
        return value;
    }
}
