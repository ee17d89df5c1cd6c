// Stand-in for the host's Message: a piece of text that can be shown to a player (tooltips of
// suggestions, texts of command errors).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
