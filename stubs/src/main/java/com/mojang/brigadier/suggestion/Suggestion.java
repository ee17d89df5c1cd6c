// Stand-in for the host's Suggestion: one completion text with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(String text, Message tooltip) {
}
