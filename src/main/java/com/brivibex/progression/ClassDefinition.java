/*
 * Defines a fixed catalog of six combat classes, each with a lowercase id, an English display name
 * and four named skills. byId looks an entry up from its stored id, and translationKey builds a
 * localization key from that id.
 */
package com.brivibex.progression;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public enum ClassDefinition {
    WARRIOR("warrior", "Warrior", List.of(
        "Shield Breaker",
        "Battle Rhythm",
        "Oath Strike",
        "Last Stand"
    )),
    RANGER("ranger", "Ranger", List.of(
        "Trail Mark",
        "Quick Shot",
        "Predator Focus",
        "Warden's Volley"
    )),
    BERSERKER("berserker", "Berserker", List.of(
        "Blood Rush",
        "Reckless Swing",
        "Fury Guard",
        "Red Mist"
    )),
    GUARD("guard", "Guard", List.of(
        "Brace",
        "Hold Line",
        "Counter Step",
        "Stonewall"
    )),
    ASSASSIN("assassin", "Assassin", List.of(
        "Vanish",
        "Backstab",
        "Poison Edge",
        "Execution"
    )),
    MAESTER("maester", "Maester", List.of(
        "Field Dressing",
        "Weakening Draft",
        "Calm Mind",
        "Chain Mastery"
    ));

    private final String id;
    private final String displayName;
    private final List<String> skillNodes;

    ClassDefinition(String id, String displayName, List<String> skillNodes) {
        this.id = id;
        this.displayName = displayName;
        // List.copyOf stores an unmodifiable copy, so skillNodes() can hand out the list directly
        // and callers cannot alter it.
        this.skillNodes = List.copyOf(skillNodes);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String translationKey() {
        // For example, WARRIOR gives "class.brivibex.warrior".
        return "class.brivibex." + id;
    }

    public List<String> skillNodes() {
        return skillNodes;
    }

    public static List<ClassDefinition> all() {
        // Wraps the fresh array from values() in a fixed-size list.
        return Arrays.asList(values());
    }

    /**
     * Scans the values in order; an unknown or null id gives an empty Optional, since
     * String.equals returns false for null.
     */
    public static Optional<ClassDefinition> byId(String id) {
        return Arrays.stream(values())
            .filter(definition -> definition.id.equals(id))
            .findFirst();
    }
}
