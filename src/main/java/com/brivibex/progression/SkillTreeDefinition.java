/*
 * Builds the fixed skill-tree layouts for character classes and jobs as immutable records of
 * nodes. Callers ask forClass or forJob with an id. Six class ids and three job ids get a
 * handcrafted seven-node tree. Any other id gets a generic four-node tree whose titles come from
 * the class or job definition, or from a default list when the definition lookup is empty. Each
 * Node carries its layout position, the ids of the nodes it hangs from, and a free flag that only
 * roots set, and node finds one by id.
 */
package com.brivibex.progression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A tree is tagged with its progression kind and the owning class or job id, and every node id
 * inside it starts with that owner id followed by an underscore.
 */
public record SkillTreeDefinition(
        ProgressionKind kind,
        String ownerId,
        List<Node> nodes
) {
    /**
     * Replaces the caller's list with an unmodifiable copy, so later changes to the list passed in
     * never reach the tree, and attempts to modify nodes() throw; a null list or null element
     * makes List.copyOf throw NullPointerException.
     */
    public SkillTreeDefinition {
        nodes = List.copyOf(nodes);
    }

    /**
     * Scans the nodes in insertion order and returns the first whose id equals nodeId, or an empty
     * Optional when none matches, which includes a null nodeId since equals(null) is false.
     */
    public Optional<Node> node(String nodeId) {
        return nodes.stream().filter(node -> node.id().equals(nodeId)).findFirst();
    }

    /**
     * Matches the id exactly and case-sensitively against the six handcrafted class trees, so
     * "Warrior" falls through to the generic tree; each call builds a fresh tree rather than
     * returning a shared instance.
     */
    public static SkillTreeDefinition forClass(String classId) {
        if ("warrior".equals(classId)) {
            return warrior();
        }
        if ("ranger".equals(classId)) {
            return ranger();
        }
        if ("berserker".equals(classId)) {
            return berserker();
        }
        if ("guard".equals(classId)) {
            return guard();
        }
        if ("assassin".equals(classId)) {
            return assassin();
        }
        if ("maester".equals(classId)) {
            return maester();
        }

        // Generic four-node tree for classes without a handcrafted one
        List<String> names = ClassDefinition.byId(classId)
                .map(ClassDefinition::skillNodes)
                .orElse(List.of("Training", "Focus", "Mastery", "Legend"));

        // The generic layout reads indexes 0 to 3, so the list from skillNodes must hold at least
        // four titles, otherwise get throws IndexOutOfBoundsException; entries past the fourth are
        // ignored.
        List<Node> nodes = new ArrayList<>();
        // Ids are derived from the class id, so for "scout" the nodes are scout_root, scout_left,
        // scout_right and scout_top, and the parent lists below must use the same derived strings.
        nodes.add(new Node(classId + "_root", names.get(0), "Starting point", 0, 0, List.of(), true));
        nodes.add(new Node(classId + "_left", names.get(1), "First branch", -90, -80, List.of(classId + "_root"), false));
        nodes.add(new Node(classId + "_right", names.get(2), "Second branch", 90, -80, List.of(classId + "_root"), false));
        // The capstone lists both branch ids as parents, so the generic tree is a diamond: root,
        // two siblings one tier up, and a single top node joined to both.
        nodes.add(new Node(classId + "_top", names.get(3), "Capstone", 0, -170, List.of(classId + "_left", classId + "_right"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, classId, nodes);
    }

    /**
     * Same dispatch as forClass but for the three handcrafted job trees, falling back to the
     * JobDefinition titles and tagging the result as a JOB tree.
     */
    public static SkillTreeDefinition forJob(String jobId) {
        if ("builder".equals(jobId)) {
            return builder();
        }
        if ("cook".equals(jobId)) {
            return cook();
        }
        if ("farmer".equals(jobId)) {
            return farmer();
        }

        // Generic four-node tree for jobs without a handcrafted one
        List<String> names = JobDefinition.byId(jobId)
                .map(JobDefinition::skillNodes)
                .orElse(List.of("Training", "Focus", "Mastery", "Legend"));

        // Same diamond layout and derived ids as the generic class tree, for example "miner" gives
        // miner_root through miner_top, and the same four-title requirement applies.
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node(jobId + "_root", names.get(0), "Starting point", 0, 0, List.of(), true));
        nodes.add(new Node(jobId + "_left", names.get(1), "First branch", -90, -80, List.of(jobId + "_root"), false));
        nodes.add(new Node(jobId + "_right", names.get(2), "Second branch", 90, -80, List.of(jobId + "_root"), false));
        nodes.add(new Node(jobId + "_top", names.get(3), "Capstone", 0, -170, List.of(jobId + "_left", jobId + "_right"), false));
        return new SkillTreeDefinition(ProgressionKind.JOB, jobId, nodes);
    }

    /**
     * Every handcrafted tree uses one shape: a free root at (0, 0), two branches at x -120 and 120
     * on y -78, three nodes at x -180, 0 and 180 on y -156, and a capstone at (0, -244) whose
     * parents are all three third-tier nodes.
     */
    private static SkillTreeDefinition warrior() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("warrior_root", "Armsman", "Swords deal +0.5 melee damage.", 0, 0, List.of(), true));
        // Ids are the stable keys used for lookup and translation keys, and they need not match
        // the title; here warrior_left is titled Shield Breaker.
        nodes.add(new Node("warrior_left", "Shield Breaker", "Sword hits knock back targets blocking with shields.", -120, -78, List.of("warrior_root"), false));
        nodes.add(new Node("warrior_right", "Battle Rhythm", "Sword kills grant Speed I for 6 seconds.", 120, -78, List.of("warrior_root"), false));
        nodes.add(new Node("warrior_guard", "Iron Guard", "Take 20% less damage while blocking with a shield.", -180, -156, List.of("warrior_left"), false));
        // The centre third-tier node is the only one with two parents, one from each branch, while
        // the outer nodes hang from the branch on their own side.
        nodes.add(new Node("warrior_charge", "War Cry", "Sword kills slow nearby hostile mobs for 4 seconds.", 0, -156, List.of("warrior_left", "warrior_right"), false));
        nodes.add(new Node("warrior_vigor", "Second Wind", "Taking 4+ damage restores 3 saturation. 20s cooldown.", 180, -156, List.of("warrior_right"), false));
        // The capstone's parents must name the three third-tier ids exactly, for instance
        // warrior_charge for War Cry, or the edge points at no node.
        nodes.add(new Node("warrior_top", "Last Stand", "At 3 hearts or less, restore 3 hearts and gain Resistance I and Strength I for 8 seconds. 60s cooldown.", 0, -244, List.of("warrior_guard", "warrior_charge", "warrior_vigor"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "warrior", nodes);
    }

    /**
     * Ranger follows the shared seven-node layout; the effects appear only as display text here,
     * and nothing in this class applies them.
     */
    private static SkillTreeDefinition ranger() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("ranger_root", "Trail Mark", "Bow and crossbow shots deal +0.5 damage.", 0, 0, List.of(), true));
        nodes.add(new Node("ranger_left", "Quick Shot", "Bow and crossbow hits grant Speed I for 3 seconds.", -120, -78, List.of("ranger_root"), false));
        nodes.add(new Node("ranger_right", "Predator Focus", "Bow and crossbow hits make targets under 50% health glow for 5 seconds.", 120, -78, List.of("ranger_root"), false));
        nodes.add(new Node("ranger_trail", "Pathfinder", "Gain Speed I while standing on natural blocks.", -180, -156, List.of("ranger_left"), false));
        nodes.add(new Node("ranger_snare", "Snare Shot", "Bow and crossbow hits from 8+ blocks away slow targets for 4 seconds.", 0, -156, List.of("ranger_left", "ranger_right"), false));
        // Marked Quarry's text builds on the glow applied by Predator Focus, which is its single
        // parent.
        nodes.add(new Node("ranger_quarry", "Marked Quarry", "Bow and crossbow shots deal +1 damage to glowing targets.", 180, -156, List.of("ranger_right"), false));
        nodes.add(new Node("ranger_top", "Warden's Volley", "Bow and crossbow shots fire an extra arrow in the same direction. 60s cooldown.", 0, -244, List.of("ranger_trail", "ranger_snare", "ranger_quarry"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "ranger", nodes);
    }

    /**
     * Berserker tree in the shared layout; its capstone text depends on the Bleeding applied by
     * Rending Blow, one of its three parents.
     */
    private static SkillTreeDefinition berserker() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("berserker_root", "Blood Rush", "Taking damage grants Speed I for 6 seconds.", 0, 0, List.of(), true));
        nodes.add(new Node("berserker_left", "Reckless Swing", "Axe hits deal +1 damage while below 70% health.", -120, -78, List.of("berserker_root"), false));
        nodes.add(new Node("berserker_right", "Fury Guard", "Taking damage grants Resistance I for 6 seconds. 20s cooldown.", 120, -78, List.of("berserker_root"), false));
        nodes.add(new Node("berserker_bloodlust", "Bloodlust", "Axe kills restore 1 heart. 10s cooldown.", -180, -156, List.of("berserker_left"), false));
        nodes.add(new Node("berserker_rending", "Rending Blow", "Axe hits apply Bleeding for 6 seconds.", 0, -156, List.of("berserker_left", "berserker_right"), false));
        nodes.add(new Node("berserker_retreat", "No Retreat", "At 30% health or less, gain Strength I.", 180, -156, List.of("berserker_right"), false));
        nodes.add(new Node("berserker_top", "Red Mist", "Killing a bleeding target grants Strength II for 8 seconds. 30s cooldown.", 0, -244, List.of("berserker_bloodlust", "berserker_rending", "berserker_retreat"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "berserker", nodes);
    }

    /**
     * Guard tree in the shared layout; most of its node texts concern blocking with a shield.
     */
    private static SkillTreeDefinition guard() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("guard_root", "Brace", "Take 25% less damage while blocking with a shield.", 0, 0, List.of(), true));
        nodes.add(new Node("guard_left", "Hold Line", "While blocking with a shield, nearby hostile mobs within 4 blocks get Slowness I.", -120, -78, List.of("guard_root"), false));
        nodes.add(new Node("guard_right", "Counter Step", "After taking damage while blocking with a shield, your next melee hit within 5 seconds knocks back and deals +1 damage.", 120, -78, List.of("guard_root"), false));
        nodes.add(new Node("guard_wall", "Shield Wall", "Taking 4+ damage while blocking with a shield grants Resistance I for 6 seconds. 20s cooldown.", -180, -156, List.of("guard_left"), false));
        nodes.add(new Node("guard_protector", "Protector's Stand", "While blocking with a shield, same-house members within 5 blocks gain Resistance I.", 0, -156, List.of("guard_left", "guard_right"), false));
        nodes.add(new Node("guard_unbroken", "Unbroken", "Below 30% health, gain Absorption I. 60s cooldown.", 180, -156, List.of("guard_right"), false));
        nodes.add(new Node("guard_top", "Stonewall", "Taking 4+ damage grants Absorption I for 8 seconds and knocks back hostile mobs within 4 blocks. 60s cooldown.", 0, -244, List.of("guard_wall", "guard_protector", "guard_unbroken"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "guard", nodes);
    }

    /**
     * Assassin tree in the shared layout; the capstone text combines the Poison from Poison Edge
     * with the health threshold from Cutthroat.
     */
    private static SkillTreeDefinition assassin() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("assassin_root", "Vanish", "Killing a hostile mob grants Invisibility for 5 seconds.", 0, 0, List.of(), true));
        nodes.add(new Node("assassin_left", "Backstab", "Melee hits from behind deal +2 damage.", -120, -78, List.of("assassin_root"), false));
        nodes.add(new Node("assassin_right", "Poison Edge", "Melee hits apply Poison I for 4 seconds.", 120, -78, List.of("assassin_root"), false));
        nodes.add(new Node("assassin_step", "Silent Step", "While invisible, gain Speed I.", -180, -156, List.of("assassin_left"), false));
        nodes.add(new Node("assassin_cutthroat", "Cutthroat", "Melee hits against targets below 30% health deal +2 damage.", 0, -156, List.of("assassin_left", "assassin_right"), false));
        nodes.add(new Node("assassin_veil", "Shadow Veil", "Crouching grants Invisibility for 5 seconds. 60s cooldown.", 180, -156, List.of("assassin_right"), false));
        nodes.add(new Node("assassin_top", "Execution", "Melee hits against poisoned targets below 30% health deal +4 damage.", 0, -244, List.of("assassin_step", "assassin_cutthroat", "assassin_veil"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "assassin", nodes);
    }

    /**
     * Maester tree in the shared layout; medic and top node texts extend the root's Field
     * Dressing, which sits two or three tiers below them.
     */
    private static SkillTreeDefinition maester() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("maester_root", "Field Dressing", "Empty-hand hits on same-house members heal 1 heart instead of dealing damage.", 0, 0, List.of(), true));
        nodes.add(new Node("maester_left", "Weakening Draft", "Empty-hand hits on hostile mobs apply Weakness I for 5 seconds.", -120, -78, List.of("maester_root"), false));
        nodes.add(new Node("maester_right", "Calm Mind", "Taking damage removes Poison, Weakness, and Slowness. 30s cooldown.", 120, -78, List.of("maester_root"), false));
        nodes.add(new Node("maester_medic", "Medic's Oath", "Field Dressing also removes Poison, Weakness, and Slowness.", -180, -156, List.of("maester_left"), false));
        nodes.add(new Node("maester_leeching", "Leeching Study", "Empty-hand hits against weakened hostile mobs heal 0.5 heart. 2s cooldown.", 0, -156, List.of("maester_left", "maester_right"), false));
        nodes.add(new Node("maester_steady", "Steady Hands", "Empty-hand melee hits deal +2 damage.", 180, -156, List.of("maester_right"), false));
        nodes.add(new Node("maester_top", "Chain Mastery", "Field Dressing also gives Regeneration I for 5 seconds. 20s cooldown.", 0, -244, List.of("maester_medic", "maester_leeching", "maester_steady"), false));
        return new SkillTreeDefinition(ProgressionKind.CLASS, "maester", nodes);
    }

    /**
     * Builder is the first of the job trees, tagged JOB rather than CLASS, in the same seven-node
     * layout as the class trees.
     */
    private static SkillTreeDefinition builder() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("builder_root", "Foundation", "Placing or breaking builder materials grants builder XP over time.", 0, 0, List.of(), true));
        nodes.add(new Node("builder_left", "Scaffold", "Take 20% less fall damage.", -120, -78, List.of("builder_root"), false));
        nodes.add(new Node("builder_right", "Mason's Eye", "Breaking stonework grants Haste I for 3 seconds.", 120, -78, List.of("builder_root"), false));
        nodes.add(new Node("builder_supply", "Supply Run", "Gaining builder material XP grants Speed I for 6 seconds.", -180, -156, List.of("builder_left"), false));
        // The text of builder_frame changes the Scaffold effect of builder_left, which is one of
        // its two parents.
        nodes.add(new Node("builder_frame", "Strong Frame", "Scaffold reduces fall damage by 35% instead.", 0, -156, List.of("builder_left", "builder_right"), false));
        nodes.add(new Node("builder_finish", "Fine Finish", "Placing finished materials grants Resistance I for 6 seconds.", 180, -156, List.of("builder_right"), false));
        nodes.add(new Node("builder_top", "Master Builder", "Builder material XP is doubled, builder buffs last 50% longer, and fall damage is reduced by 50%.", 0, -244, List.of("builder_supply", "builder_frame", "builder_finish"), false));
        return new SkillTreeDefinition(ProgressionKind.JOB, "builder", nodes);
    }

    /**
     * Cook tree in the shared layout; the capstone text raises the bonuses named by the three
     * third-tier nodes.
     */
    private static SkillTreeDefinition cook() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("cook_root", "Prep Cook", "Crafting or cooking prepared food grants cook XP over time.", 0, 0, List.of(), true));
        nodes.add(new Node("cook_left", "Hearty Meal", "Prepared food you craft or cook gains a Hearty Meal bonus, granting +2 saturation when eaten.", -120, -78, List.of("cook_root"), false));
        nodes.add(new Node("cook_right", "Pantry Keeper", "Crafting prepared food has a 25% chance to refund one ingredient.", 120, -78, List.of("cook_root"), false));
        nodes.add(new Node("cook_broth", "Good Broth", "Simple meal quests become easier to complete.", -180, -156, List.of("cook_left"), false));
        nodes.add(new Node("cook_feast", "Camp Feast", "Prepared food you craft or cook grants nearby players Regeneration I for 2 seconds when eaten.", 0, -156, List.of("cook_left", "cook_right"), false));
        nodes.add(new Node("cook_spice", "Spice Sense", "Prepared food crafted with spice gains the matching Haste, Speed, or Resistance food bonus.", 180, -156, List.of("cook_right"), false));
        nodes.add(new Node("cook_top", "Master Chef", "Food you prepare has stronger Cook bonuses: +3 Hearty saturation, 10s spice buffs, and a 3s Camp Feast in a wider area.", 0, -244, List.of("cook_broth", "cook_feast", "cook_spice"), false));
        return new SkillTreeDefinition(ProgressionKind.JOB, "cook", nodes);
    }

    /**
     * Farmer tree in the shared layout; several third-tier texts depend on Careful Harvest from
     * farmer_left.
     */
    private static SkillTreeDefinition farmer() {
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node("farmer_root", "Green Thumb", "Harvesting mature crops grants farmer XP over time.", 0, 0, List.of(), true));
        nodes.add(new Node("farmer_left", "Careful Harvest", "Right-click mature crops to harvest and automatically replant them.", -120, -78, List.of("farmer_root"), false));
        nodes.add(new Node("farmer_right", "Animal Care", "Breeding animals grants farmer XP over time and gives the animals Regeneration I for 8 seconds.", 120, -78, List.of("farmer_root"), false));
        nodes.add(new Node("farmer_seed", "Bountiful Yield", "Careful Harvest has a 35% chance to drop one extra produce item.", -180, -156, List.of("farmer_left"), false));
        nodes.add(new Node("farmer_harvest", "Harvest Rhythm", "After 5 Careful Harvests within 10 seconds, gain Speed I and Haste I for 6 seconds.", 0, -156, List.of("farmer_left", "farmer_right"), false));
        // The id farmer_market does not match its title Forager's Basket, so lookups and
        // translation keys must use the id.
        nodes.add(new Node("farmer_market", "Forager's Basket", "Careful Harvest has a 35% chance to drop a bonus side crop such as sugar cane, berries, mushrooms, or kelp.", 180, -156, List.of("farmer_right"), false));
        // The capstone text raises the percentages and durations given in the Bountiful Yield,
        // Forager's Basket, Animal Care and Harvest Rhythm descriptions.
        nodes.add(new Node("farmer_top", "Master Farmer", "Farmer bonuses are stronger: Bountiful Yield and Forager's Basket rise to 50%, Animal Care lasts 12 seconds, and Harvest Rhythm lasts 9 seconds.", 0, -244, List.of("farmer_seed", "farmer_harvest", "farmer_market"), false));
        return new SkillTreeDefinition(ProgressionKind.JOB, "farmer", nodes);
    }

    /**
     * x and y are layout offsets from the root, which sits at (0, 0), with each higher tier at a
     * more negative y; parents holds the ids of the nodes directly below, and free is true only on
     * each tree's root.
     */
    public record Node(
            String id,
            String title,
            String description,
            int x,
            int y,
            List<String> parents,
            boolean free
    ) {
        /**
         * Copies parents into an unmodifiable list for the same reason as the tree's nodes; a root
         * passes an empty list, never null.
         */
        public Node {
            parents = List.copyOf(parents);
        }

        public String titleKey() {
            // The key is built from the node id, for example "warrior_root" gives
            // "skill.brivibex.warrior_root.title". Changing an id therefore changes its keys.
            return "skill.brivibex." + id + ".title";
        }

        /**
         * Uses the same prefix as titleKey, so "cook_feast" gives
         * "skill.brivibex.cook_feast.description".
         */
        public String descriptionKey() {
            return "skill.brivibex." + id + ".description";
        }
    }
}
