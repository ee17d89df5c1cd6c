/*
 * One validation finding: a severity, the resource it concerns, a short rule key and a message,
 * printed by toString as "error <id> [rule]: message".
 */
package com.brivibex.dungeon;

import net.minecraft.resources.Identifier;

public record DungeonValidationIssue(Severity severity, Identifier resource, String rule, String message) {
    public enum Severity {
        ERROR,
        WARNING
    }

    @Override
    public String toString() {
        return severity.name().toLowerCase()
                + " " + resource
                + " [" + rule + "]: " + message;
    }
}
