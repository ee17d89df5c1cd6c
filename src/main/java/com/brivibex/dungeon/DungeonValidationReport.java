package com.brivibex.dungeon;

import java.util.List;

/**
 * Every issue DungeonValidator found in one catalog snapshot. Warnings do not make it invalid.
 */
public record DungeonValidationReport(List<DungeonValidationIssue> issues) {
    public DungeonValidationReport {
        issues = List.copyOf(issues);
    }

    public long errorCount() {
        return issues.stream()
                .filter(issue -> issue.severity() == DungeonValidationIssue.Severity.ERROR)
                .count();
    }

    public boolean valid() {
        return errorCount() == 0;
    }
}
