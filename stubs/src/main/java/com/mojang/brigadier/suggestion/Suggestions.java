// Stand-in for the host's Suggestions: the completions offered at the end of a command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
}
