/*
 * Names the two kinds of progression and maps string ids back to them.
 */
package com.brivibex.progression;

import java.util.Locale;
import java.util.Optional;

public enum ProgressionKind {
    CLASS("class"),
    JOB("job");

    private final String id;

    ProgressionKind(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static Optional<ProgressionKind> byId(String id) {
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        // Null or blank ids are rejected first. Lowercasing with Locale.ROOT makes the lookup
        // case-insensitive under any server locale, so "JOB" finds JOB.
        String normalized = id.toLowerCase(Locale.ROOT);
        for (ProgressionKind kind : values()) {
            if (kind.id.equals(normalized)) {
                return Optional.of(kind);
            }
        }
        return Optional.empty();
    }
}
