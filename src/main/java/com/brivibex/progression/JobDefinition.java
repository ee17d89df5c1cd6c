/*
 * Defines the fixed set of jobs, each with an id, a display name, a selectable flag and an ordered
 * list of skill node labels. NO_JOB is a non-selectable placeholder that byId can still return but
 * all() leaves out.
 */
package com.brivibex.progression;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public enum JobDefinition {
    NO_JOB("none", "No Job", false, List.of()),
    BUILDER(
            "builder",
            "Builder",
            true,
            List.of("Foundation", "Scaffold", "Mason's Eye", "Master Builder")
    ),
    COOK(
            "cook",
            "Cook",
            true,
            List.of("Prep Cook", "Hearty Meal", "Camp Feast", "Master Chef")
    ),
    FARMER(
            "farmer",
            "Farmer",
            true,
            List.of("Green Thumb", "Rich Soil", "Harvest Rhythm", "Master Farmer")
    );

    private final String id;
    private final String displayName;
    private final boolean selectable;
    private final List<String> skillNodes;

    JobDefinition(String id, String displayName, boolean selectable, List<String> skillNodes) {
        this.id = id;
        this.displayName = displayName;
        this.selectable = selectable;
        // Stores an unmodifiable copy, so skillNodes() can hand the list out directly.
        this.skillNodes = List.copyOf(skillNodes);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String translationKey() {
        // Builds the key from the id; for example, COOK gives job.brivibex.cook.
        return "job.brivibex." + id;
    }

    public List<String> skillNodes() {
        return skillNodes;
    }

    public static List<JobDefinition> all() {
        // Keeps declaration order and drops non-selectable entries, so it yields BUILDER, COOK and
        // FARMER.
        return Arrays.stream(values()).filter(definition -> definition.selectable).toList();
    }

    public static Optional<JobDefinition> byId(String id) {
        for (JobDefinition job : values()) {
            // Matches case-sensitively; a null or unknown id yields empty.
            if (job.id.equals(id)) {
                return Optional.of(job);
            }
        }
        return Optional.empty();
    }
}
