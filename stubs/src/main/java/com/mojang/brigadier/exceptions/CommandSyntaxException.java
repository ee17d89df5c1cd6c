// Stand-in for the host's CommandSyntaxException: a command line that cannot be parsed or run,
// with the input and the cursor position where the problem was found (-1 when there is none).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    /** The raw message, followed by the line up to the error when the position is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int from = Math.max(0, cursor - 10);
        String before = input.substring(from, Math.min(cursor, input.length()));
        return rawMessage + " at position " + cursor + ": " + (from > 0 ? "..." : "") + before + " <- here";
    }
}
