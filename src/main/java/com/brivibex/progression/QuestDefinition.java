/*
 * Defines the fixed catalogue of quests and the queries over it. Each entry is a class or a job
 * quest, owned by one class or job id, or common when its owner id is blank; a common quest
 * applies to every owner of that kind. Static factory helpers fill in the record's fifteen
 * components and derive ids for owned quests from the owner and title. poolFor filters the
 * catalogue for one owner, byId finds a single quest, and the reward and key methods turn a quest
 * into player-facing text.
 */
package com.brivibex.progression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * classId holds the owner id for job quests as well as class quests, because quest passes its
 * ownerId into it. mobTypeId, weaponType, timeRequirement and movementRequirement are filter
 * strings; helpers that take no such arguments store them as empty strings, and mobTypeId can list
 * several entity ids separated by commas.
 */
public record QuestDefinition(
		String id,
		String title,
		String description,
		ProgressionKind kind,
		String classId,
		String objectiveType,
		int objectiveTarget,
		String mobTypeId,
		String weaponType,
		String timeRequirement,
		String movementRequirement,
		int xpReward,
		int silverStagReward,
		int silverMoonReward,
		int goldenDragonReward) {
	/**
	 * Owner id stored by the common helpers; common() accepts any blank id, not only this value.
	 */
	public static final String COMMON_OWNER_ID = "";
	/**
	 * Objective keys stored in objectiveType; every factory that takes mob, weapon, time or
	 * movement filters stores KILL_MOBS_OBJECTIVE.
	 */
	public static final String KILL_MOBS_OBJECTIVE = "kill_mobs";
	public static final String CRITICAL_HITS_OBJECTIVE = "critical_hits";
	public static final String BREAK_BLOCKS_OBJECTIVE = "break_blocks";
	public static final String BREAK_STONE_BLOCKS_OBJECTIVE = "break_stone_blocks";
	public static final String BREAK_LOGS_OBJECTIVE = "break_logs";
	public static final String PLACE_FINE_BLOCKS_OBJECTIVE = "place_fine_blocks";
	public static final String STOCK_PANTRY_OBJECTIVE = "stock_pantry";
	public static final String COOK_FURNACE_FOOD_OBJECTIVE = "cook_furnace_food";
	public static final String CRAFT_FOOD_OBJECTIVE = "craft_food";
	public static final String HARVEST_CROPS_OBJECTIVE = "harvest_crops";
	public static final String BREED_ANIMALS_OBJECTIVE = "breed_animals";
	public static final String FOOT_TRAVEL_OBJECTIVE = "foot_travel";
	public static final String LOW_HEALTH_SURVIVAL_OBJECTIVE = "low_health_survival";

	/**
	 * Order matters: poolFor returns matches in this order, and byId returns the first entry with
	 * a given id. Entries built with the common helpers carry explicit ids; classQuest and
	 * jobQuest derive theirs from owner and title.
	 */
	private static final List<QuestDefinition> QUESTS = List.of(
			classCommon("zombie_patrol", "Zombie Patrol", "Defeat 5 zombies.", 5, "minecraft:zombie", "", "", "", 75, 8),
			classCommon("bones_in_the_dark", "Bones In The Dark", "Defeat 4 skeletons at night.", 4, "minecraft:skeleton", "", "night", "", 90, 10),
			classCommon("spider_hunt", "Spider Hunt", "Defeat 4 spiders.", 4, "minecraft:spider", "", "", "", 70, 8),
			classCommon("creeper_watch", "Creeper Watch", "Defeat 3 creepers during the day.", 3, "minecraft:creeper", "", "day", "", 95, 11),
			classCommon("blade_practice", "Blade Practice", "Defeat 6 hostile mobs with a sword.", 6, "", "sword", "", "", 85, 9),
			classCommon("deep_water_trial", "Deep Water Trial", "Defeat 3 hostile mobs while swimming.", 3, "", "", "", "swimming", 100, 12),
			classCommonObjective("sure_strikes", "Sure Strikes", "Land 5 critical hits.", CRITICAL_HITS_OBJECTIVE, 5, 80, 9),
			classCommonObjective("hard_labor", "Hard Labor", "Break 64 blocks.", BREAK_BLOCKS_OBJECTIVE, 64, 70, 8),
			classCommonObjective("long_march", "Long March", "Travel 750 blocks on foot.", FOOT_TRAVEL_OBJECTIVE, 750, 90, 10),
			classCommonObjective("last_breath", "Last Breath", "Survive while at 1 heart or less.", LOW_HEALTH_SURVIVAL_OBJECTIVE, 1, 110, 12),
			classQuest("warrior", "Steel Discipline", "Defeat 8 hostile mobs with a sword.", 8, "", "sword", "", "", 125, 14, 0, 0),
			classQuest("warrior", "Axe Work", "Defeat 5 hostile mobs with an axe.", 5, "", "axe", "", "", 115, 12, 0, 0),
			classQuest("ranger", "Clean Shot", "Defeat 8 hostile mobs with a bow or crossbow.", 8, "", "bow", "", "", 125, 14, 0, 0),
			classQuest("ranger", "Night Watch", "Defeat 5 hostile mobs at night with a bow or crossbow.", 5, "", "bow", "night", "", 120, 13, 0, 0),
			classQuest("berserker", "No Retreat", "Defeat 7 hostile mobs with an axe.", 7, "", "axe", "", "", 140, 15, 0, 0),
			classQuest("berserker", "Fury Trial", "Defeat 10 hostile mobs at night.", 10, "", "", "night", "", 135, 14, 1, 0),
			classQuest("guard", "Shield Wall", "Defeat 7 zombies or skeletons.", 7, "minecraft:zombie,minecraft:skeleton", "", "", "", 115, 12, 0, 0),
			classQuest("guard", "Protector's Watch", "Defeat 6 hostile mobs during the day.", 6, "", "", "day", "", 110, 13, 0, 0),
			classQuest("assassin", "Silent Work", "Defeat 5 skeletons at night.", 5, "minecraft:skeleton", "", "night", "", 130, 15, 0, 0),
			classQuest("assassin", "Night Blade", "Defeat 7 hostile mobs at night with a sword.", 7, "", "sword", "night", "", 120, 13, 0, 0),
			classQuest("maester", "Field Study", "Defeat 4 spiders or creepers.", 4, "minecraft:spider,minecraft:creeper", "", "", "", 110, 10, 1, 0),
			classQuest("maester", "Measured Study", "Defeat 5 hostile mobs during the day.", 5, "", "", "day", "", 95, 11, 0, 0),
			jobCommonObjective("job_supply_run", "Supply Run", "Travel 500 blocks on foot.", FOOT_TRAVEL_OBJECTIVE, 500, 80, 8),
			jobCommonObjective("job_hard_shift", "Hard Shift", "Break 48 blocks.", BREAK_BLOCKS_OBJECTIVE, 48, 75, 8),
			jobQuest("builder", "Gather Stone", "Break 96 stone blocks.", BREAK_STONE_BLOCKS_OBJECTIVE, 96, 115, 12, 0, 0),
			jobQuest("builder", "Haul Materials", "Travel 700 blocks on foot.", FOOT_TRAVEL_OBJECTIVE, 700, 110, 11, 0, 0),
			jobQuest("builder", "Cut Timber", "Cut down 64 logs.", BREAK_LOGS_OBJECTIVE, 64, 120, 13, 0, 0),
			jobQuest("builder", "Fine Work", "Place 48 fine blocks.", PLACE_FINE_BLOCKS_OBJECTIVE, 48, 120, 13, 0, 0),
			jobQuest("cook", "Stock The Pantry", "Prepare 16 pantry supplies.", STOCK_PANTRY_OBJECTIVE, 16, 105, 11, 0, 0),
			jobQuest("cook", "Stoke The Hearth", "Cook 24 food items in a furnace.", COOK_FURNACE_FOOD_OBJECTIVE, 24, 115, 12, 0, 0),
			jobQuest("cook", "Prep Work", "Craft 16 food items in a crafting bench.", CRAFT_FOOD_OBJECTIVE, 16, 100, 10, 0, 0),
			jobQuest("farmer", "Harvest The Field", "Harvest 80 mature crops.", HARVEST_CROPS_OBJECTIVE, 80, 110, 12, 0, 0),
			jobQuest("farmer", "Cull The Herd", "Defeat 8 cows or pigs.", 8, "minecraft:cow,minecraft:pig", "", "", "", 105, 11, 0, 0),
			jobQuest("farmer", "Raise The Stock", "Breed 8 animals.", BREED_ANIMALS_OBJECTIVE, 8, 120, 13, 0, 0));

	/**
	 * True for whitespace-only ids as well, since isBlank is used.
	 */
	public boolean common() {
		return classId.isBlank();
	}

	/**
	 * Kind must match exactly; within it a quest applies when it is common or its owner id equals
	 * ownerId, so an unknown owner id still gets the common quests of that kind.
	 */
	public boolean appliesTo(ProgressionKind requestedKind, String ownerId) {
		return kind == requestedKind && (common() || classId.equals(ownerId));
	}

	public static List<QuestDefinition> poolForClass(String classId) {
		return poolFor(ProgressionKind.CLASS, classId);
	}

	public static List<QuestDefinition> poolForJob(String jobId) {
		return poolFor(ProgressionKind.JOB, jobId);
	}

	/**
	 * Builds a new mutable list on each call, so callers may shuffle or trim it without affecting
	 * QUESTS. Example: poolFor(JOB, "cook") yields job_supply_run, job_hard_shift and the three
	 * cook quests.
	 */
	public static List<QuestDefinition> poolFor(ProgressionKind kind, String ownerId) {
		List<QuestDefinition> pool = new ArrayList<>();
		for (QuestDefinition quest : QUESTS) {
			if (quest.appliesTo(kind, ownerId)) {
				pool.add(quest);
			}
		}
		return pool;
	}

	/**
	 * Linear scan that returns an empty Optional when no entry has the id.
	 */
	public static Optional<QuestDefinition> byId(String id) {
		return QUESTS.stream().filter(quest -> quest.id.equals(id)).findFirst();
	}

	/**
	 * XP always appears, even when zero; coin rewards appear only when positive, in singular form
	 * at exactly 1. Example for Fury Trial (135 XP, 14 stags, 1 moon, 0 dragons): "135 XP, 14
	 * silver stags, 1 silver moon".
	 */
	public String rewardText() {
		List<String> rewards = new ArrayList<>();
		rewards.add(xpReward + " XP");
		if (silverStagReward > 0) {
			rewards.add(silverStagReward + " silver stag" + (silverStagReward == 1 ? "" : "s"));
		}
		if (silverMoonReward > 0) {
			rewards.add(silverMoonReward + " silver moon" + (silverMoonReward == 1 ? "" : "s"));
		}
		if (goldenDragonReward > 0) {
			rewards.add(goldenDragonReward + " golden dragon" + (goldenDragonReward == 1 ? "" : "s"));
		}
		return String.join(", ", rewards);
	}

	/**
	 * Same selection rule as rewardText, but each part is a translatable component that takes the
	 * amount as its argument, so wording comes from the language files; parts are joined with a
	 * literal ", " that is not translated.
	 */
	public Component rewardTextComponent() {
		List<Component> rewards = new ArrayList<>();
		rewards.add(Component.translatable("text.brivibex.reward.xp", xpReward));
		if (silverStagReward > 0) {
			rewards.add(Component.translatable("text.brivibex.reward.silver_stag", silverStagReward));
		}
		if (silverMoonReward > 0) {
			rewards.add(Component.translatable("text.brivibex.reward.silver_moon", silverMoonReward));
		}
		if (goldenDragonReward > 0) {
			rewards.add(Component.translatable("text.brivibex.reward.golden_dragon", goldenDragonReward));
		}
		MutableComponent result = Component.empty();
		for (int i = 0; i < rewards.size(); i++) {
			if (i > 0) {
				result.append(Component.literal(", "));
			}
			result.append(rewards.get(i));
		}
		return result;
	}

	/**
	 * Example: zombie_patrol gives quest.brivibex.zombie_patrol.title; the title and description
	 * components are not used here.
	 */
	public String translationKey() {
		return "quest.brivibex." + id + ".title";
	}

	public String descriptionKey() {
		return "quest.brivibex." + id + ".description";
	}

	/**
	 * Common class quest that counts mob kills; only the silver stag reward can be set, and moon
	 * and dragon rewards are zero.
	 */
	private static QuestDefinition classCommon(
			String id,
			String title,
			String description,
			int objectiveTarget,
			String mobTypeId,
			String weaponType,
			String timeRequirement,
			String movementRequirement,
			int xpReward,
			int silverStagReward) {
		return quest(id, title, description, ProgressionKind.CLASS, COMMON_OWNER_ID, KILL_MOBS_OBJECTIVE, objectiveTarget, mobTypeId, weaponType, timeRequirement, movementRequirement, xpReward, silverStagReward, 0, 0);
	}

	/**
	 * Common class quest for a non-kill objective; all four filter strings are empty.
	 */
	private static QuestDefinition classCommonObjective(
			String id,
			String title,
			String description,
			String objectiveType,
			int objectiveTarget,
			int xpReward,
			int silverStagReward) {
		return quest(id, title, description, ProgressionKind.CLASS, COMMON_OWNER_ID, objectiveType, objectiveTarget, "", "", "", "", xpReward, silverStagReward, 0, 0);
	}

	/**
	 * Id is the owner plus a slug of the title: lowercase, each run of characters outside a-z and
	 * 0-9 becomes one underscore, and one trailing underscore is dropped. Example: guard and
	 * "Protector's Watch" give guard_protector_s_watch.
	 */
	private static QuestDefinition classQuest(
			String classId,
			String title,
			String description,
			int objectiveTarget,
			String mobTypeId,
			String weaponType,
			String timeRequirement,
			String movementRequirement,
			int xpReward,
			int silverStagReward,
			int silverMoonReward,
			int goldenDragonReward) {
		return quest(classId + "_" + title.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("_$", ""), title, description, ProgressionKind.CLASS, classId, KILL_MOBS_OBJECTIVE, objectiveTarget, mobTypeId, weaponType, timeRequirement, movementRequirement, xpReward, silverStagReward, silverMoonReward, goldenDragonReward);
	}

	/**
	 * Job counterpart of classCommon: a common job quest that counts mob kills.
	 */
	private static QuestDefinition jobCommon(
			String id,
			String title,
			String description,
			int objectiveTarget,
			String mobTypeId,
			String weaponType,
			String timeRequirement,
			String movementRequirement,
			int xpReward,
			int silverStagReward) {
		return quest(id, title, description, ProgressionKind.JOB, COMMON_OWNER_ID, KILL_MOBS_OBJECTIVE, objectiveTarget, mobTypeId, weaponType, timeRequirement, movementRequirement, xpReward, silverStagReward, 0, 0);
	}

	/**
	 * Common job quest for a non-kill objective, as used for job_supply_run and job_hard_shift.
	 */
	private static QuestDefinition jobCommonObjective(
			String id,
			String title,
			String description,
			String objectiveType,
			int objectiveTarget,
			int xpReward,
			int silverStagReward) {
		return quest(id, title, description, ProgressionKind.JOB, COMMON_OWNER_ID, objectiveType, objectiveTarget, "", "", "", "", xpReward, silverStagReward, 0, 0);
	}

	/**
	 * Job quest for a non-kill objective with empty filter strings; the id follows the same slug
	 * rule as classQuest, e.g. cook and "Stock The Pantry" give cook_stock_the_pantry.
	 */
	private static QuestDefinition jobQuest(
			String jobId,
			String title,
			String description,
			String objectiveType,
			int objectiveTarget,
			int xpReward,
			int silverStagReward,
			int silverMoonReward,
			int goldenDragonReward) {
		return quest(jobId + "_" + title.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("_$", ""), title, description, ProgressionKind.JOB, jobId, objectiveType, objectiveTarget, "", "", "", "", xpReward, silverStagReward, silverMoonReward, goldenDragonReward);
	}

	/**
	 * Overload for job quests that count mob kills with filters, as in farmer_cull_the_herd.
	 */
	private static QuestDefinition jobQuest(
			String jobId,
			String title,
			String description,
			int objectiveTarget,
			String mobTypeId,
			String weaponType,
			String timeRequirement,
			String movementRequirement,
			int xpReward,
			int silverStagReward,
			int silverMoonReward,
			int goldenDragonReward) {
		return quest(jobId + "_" + title.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("_$", ""), title, description, ProgressionKind.JOB, jobId, KILL_MOBS_OBJECTIVE, objectiveTarget, mobTypeId, weaponType, timeRequirement, movementRequirement, xpReward, silverStagReward, silverMoonReward, goldenDragonReward);
	}

	/**
	 * Single constructor path for all helpers; ownerId lands in the classId component.
	 */
	private static QuestDefinition quest(
			String id,
			String title,
			String description,
			ProgressionKind kind,
			String ownerId,
			String objectiveType,
			int objectiveTarget,
			String mobTypeId,
			String weaponType,
			String timeRequirement,
			String movementRequirement,
			int xpReward,
			int silverStagReward,
			int silverMoonReward,
			int goldenDragonReward) {
		return new QuestDefinition(id, title, description, kind, ownerId, objectiveType, objectiveTarget, mobTypeId, weaponType, timeRequirement, movementRequirement, xpReward, silverStagReward, silverMoonReward, goldenDragonReward);
	}
}
