/*
 * Tracks one player's class and job progression: which class and job are active, the level and
 * experience of each one, the skill-tree nodes allocated, and the active quests with their
 * progress and last reset time. Class and job state are kept in parallel maps, and the private
 * kind-based accessors pick the right map, so most public methods serve either kind through a
 * ProgressionKind argument, while the single-kind overloads default to class. Completing a quest
 * calls addXp, which can raise the level, and the level caps how many skill nodes may stay
 * allocated. The whole state is saved and loaded through CODEC; decoding runs the private
 * constructor, which drops unknown ids and clamps negative numbers to zero.
 */
package com.brivibex.progression;

import com.brivibex.text.LocalizedMessage;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

public final class PlayerProgression {
	/**
	 * Every field is optional with an empty or zero default, so missing or partial saved data
	 * decodes to a fresh progression. The twelve fields must stay in the same order as the private
	 * constructor's parameters, because apply passes them positionally.
	 */
	public static final Codec<PlayerProgression> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.optionalFieldOf("active_class", "").forGetter(PlayerProgression::activeClassId),
			Codec.STRING.optionalFieldOf("active_job", "").forGetter(PlayerProgression::activeJobId),
			ClassLevel.CODEC.listOf().optionalFieldOf("class_levels", List.of()).forGetter(PlayerProgression::classLevelsForCodec),
			ClassXp.CODEC.listOf().optionalFieldOf("class_xp", List.of()).forGetter(PlayerProgression::classXpForCodec),
			SkillAllocation.CODEC.listOf().optionalFieldOf("skill_allocations", List.of()).forGetter(PlayerProgression::classSkillAllocationsForCodec),
			QuestProgress.CODEC.listOf().optionalFieldOf("active_quests", List.of()).forGetter(PlayerProgression::classQuestsForCodec),
			Codec.LONG.optionalFieldOf("last_quest_reset_epoch_ms", 0L).forGetter(PlayerProgression::lastQuestResetEpochMillis),
			JobLevel.CODEC.listOf().optionalFieldOf("job_levels", List.of()).forGetter(PlayerProgression::jobLevelsForCodec),
			JobXp.CODEC.listOf().optionalFieldOf("job_xp", List.of()).forGetter(PlayerProgression::jobXpForCodec),
			JobSkillAllocation.CODEC.listOf().optionalFieldOf("job_skill_allocations", List.of()).forGetter(PlayerProgression::jobSkillAllocationsForCodec),
			QuestProgress.CODEC.listOf().optionalFieldOf("active_job_quests", List.of()).forGetter(PlayerProgression::jobQuestsForCodec),
			Codec.LONG.optionalFieldOf("last_job_quest_reset_epoch_ms", 0L).forGetter(PlayerProgression::lastJobQuestResetEpochMillis)
	).apply(instance, PlayerProgression::new));

	/**
	 * Experience needed to reach level 1 and then level 2; xpToNextLevel builds every later step
	 * from these two.
	 */
	public static final int FIRST_LEVEL_XP = 100;
	public static final int SECOND_LEVEL_XP = 150;
	/**
	 * One hour: the minimum gap between two manual quest resets of the same kind.
	 */
	public static final long QUEST_RESET_COOLDOWN_MS = 60L * 60L * 1000L;

	/**
	 * An empty string means no class is selected; every method checks this with isBlank rather
	 * than null.
	 */
	private String activeClassId;
	private String activeJobId;
	/**
	 * These maps are LinkedHashMaps seeded with every known id, so lookups find an entry and the
	 * codec getters write owners in a stable insertion order.
	 */
	private final Map<String, Integer> classLevels;
	private final Map<String, Integer> classXp;
	/**
	 * Each list holds node ids in the order they were allocated, with the owner's root node first;
	 * trimming removes from the end.
	 */
	private final Map<String, List<String>> classSkillAllocations;
	/**
	 * Keys are the active class quest ids and values are progress toward each quest's objective
	 * target; key order is the order quests were added.
	 */
	private final Map<String, Integer> activeClassQuestProgress;
	/**
	 * Zero means no reset has happened yet, which questResetCooldownMillis treats as no cooldown.
	 */
	private long lastQuestResetEpochMillis;
	private final Map<String, Integer> jobLevels;
	private final Map<String, Integer> jobXp;
	private final Map<String, List<String>> jobSkillAllocations;
	private final Map<String, Integer> activeJobQuestProgress;
	private long lastJobQuestResetEpochMillis;

	public PlayerProgression() {
		// Starts from the same path the codec uses, with all lists empty, so a new player gets
		// zeroed entries for every known class and job.
		this("", "", List.of(), List.of(), List.of(), List.of(), 0L, List.of(), List.of(), List.of(), List.of(), 0L);
	}

	private PlayerProgression(
			String activeClassId,
			String activeJobId,
			List<ClassLevel> classLevels,
			List<ClassXp> classXp,
			List<SkillAllocation> classSkillAllocations,
			List<QuestProgress> activeClassQuests,
			long lastQuestResetEpochMillis,
			List<JobLevel> jobLevels,
			List<JobXp> jobXp,
			List<JobSkillAllocation> jobSkillAllocations,
			List<QuestProgress> activeJobQuests,
			long lastJobQuestResetEpochMillis
	) {
		// An unknown or blank saved class leaves the player with no active class instead of
		// failing the whole decode. The job id "none" is stored as an empty string as well.
		this.activeClassId = validClassId(activeClassId).orElse("");
		this.activeJobId = validJobId(activeJobId).filter(id -> !"none".equals(id)).orElse("");
		this.classLevels = new LinkedHashMap<>();
		this.classXp = new LinkedHashMap<>();
		this.classSkillAllocations = new LinkedHashMap<>();
		this.activeClassQuestProgress = new LinkedHashMap<>();
		this.jobLevels = new LinkedHashMap<>();
		this.jobXp = new LinkedHashMap<>();
		this.jobSkillAllocations = new LinkedHashMap<>();
		this.activeJobQuestProgress = new LinkedHashMap<>();
		// Seed zero levels, zero experience and empty allocation lists for every definition before
		// applying saved data, so owners absent from the save still have entries.
		for (ClassDefinition definition : ClassDefinition.values()) {
			this.classLevels.put(definition.id(), 0);
			this.classXp.put(definition.id(), 0);
			this.classSkillAllocations.put(definition.id(), new ArrayList<>());
		}
		for (JobDefinition definition : JobDefinition.all()) {
			this.jobLevels.put(definition.id(), 0);
			this.jobXp.put(definition.id(), 0);
			this.jobSkillAllocations.put(definition.id(), new ArrayList<>());
		}
		// Levels must be loaded before allocations, because loadAllocations trims each list to the
		// owner's level; the reverse order would trim against level 0 and drop all but the root.
		for (ClassLevel level : classLevels) {
			validClassId(level.classId()).ifPresent(id -> this.classLevels.put(id, Math.max(0, level.level())));
		}
		for (ClassXp xp : classXp) {
			validClassId(xp.classId()).ifPresent(id -> this.classXp.put(id, Math.max(0, xp.xp())));
		}
		for (SkillAllocation allocation : classSkillAllocations) {
			validClassId(allocation.classId()).ifPresent(id -> loadAllocations(ProgressionKind.CLASS, id, allocation.nodeIds()));
		}
		// A saved quest is kept only if its definition still exists and belongs to the class side;
		// quests of the other kind or removed quests are dropped silently.
		for (QuestProgress questProgress : activeClassQuests) {
			QuestDefinition.byId(questProgress.questId())
					.filter(quest -> quest.kind() == ProgressionKind.CLASS)
					.ifPresent(quest -> activeClassQuestProgress.put(quest.id(), Math.max(0, questProgress.progress())));
		}
		// Job entries use validSelectableJobId, so saved data under "none" is ignored.
		for (JobLevel level : jobLevels) {
			validSelectableJobId(level.jobId()).ifPresent(id -> this.jobLevels.put(id, Math.max(0, level.level())));
		}
		for (JobXp xp : jobXp) {
			validSelectableJobId(xp.jobId()).ifPresent(id -> this.jobXp.put(id, Math.max(0, xp.xp())));
		}
		for (JobSkillAllocation allocation : jobSkillAllocations) {
			validSelectableJobId(allocation.jobId()).ifPresent(id -> loadAllocations(ProgressionKind.JOB, id, allocation.nodeIds()));
		}
		for (QuestProgress questProgress : activeJobQuests) {
			QuestDefinition.byId(questProgress.questId())
					.filter(quest -> quest.kind() == ProgressionKind.JOB)
					.ifPresent(quest -> activeJobQuestProgress.put(quest.id(), Math.max(0, questProgress.progress())));
		}
		// Negative timestamps are clamped to zero, which reads as never reset.
		this.lastQuestResetEpochMillis = Math.max(0L, lastQuestResetEpochMillis);
		this.lastJobQuestResetEpochMillis = Math.max(0L, lastJobQuestResetEpochMillis);
	}

	public String activeClassId() {
		return activeClassId;
	}

	public String activeJobId() {
		return activeJobId;
	}

	/**
	 * Any kind other than CLASS selects the job side; the same two-way choice is used by every
	 * kind-based helper below.
	 */
	public String activeId(ProgressionKind kind) {
		return kind == ProgressionKind.CLASS ? activeClassId : activeJobId;
	}

	public Map<String, Integer> classLevels() {
		// Returns a snapshot; changes to the result do not reach this object.
		return Map.copyOf(classLevels);
	}

	/**
	 * Class-only overload, kept alongside the kind-based version; the other single-argument quest
	 * and skill overloads below also default to CLASS.
	 */
	public List<String> activeQuestIds() {
		return activeQuestIds(ProgressionKind.CLASS);
	}

	public List<String> activeQuestIds(ProgressionKind kind) {
		// Returns the active quest ids in the order they were added to the map.
		return List.copyOf(questProgress(kind).keySet());
	}

	public int classXp(String classId) {
		return classXp.getOrDefault(classId, 0);
	}

	public int jobXp(String jobId) {
		return jobXp.getOrDefault(jobId, 0);
	}

	public int questProgress(String questId) {
		return questProgress(ProgressionKind.CLASS, questId);
	}

	public int questProgress(ProgressionKind kind, String questId) {
		return questProgress(kind).getOrDefault(questId, 0);
	}

	public long lastQuestResetEpochMillis() {
		return lastQuestResetEpochMillis;
	}

	public long lastJobQuestResetEpochMillis() {
		return lastJobQuestResetEpochMillis;
	}

	public long questResetCooldownMillis(long nowEpochMillis) {
		return questResetCooldownMillis(ProgressionKind.CLASS, nowEpochMillis);
	}

	/**
	 * Returns how many milliseconds remain before another reset is allowed. Example: a reset at
	 * time T checked at T plus 20 minutes gives T + 3,600,000 - (T + 1,200,000) = 2,400,000 ms;
	 * once the hour has passed the difference turns negative and is clamped to 0.
	 */
	public long questResetCooldownMillis(ProgressionKind kind, long nowEpochMillis) {
		long lastReset = kind == ProgressionKind.CLASS ? lastQuestResetEpochMillis : lastJobQuestResetEpochMillis;
		if (lastReset <= 0L) {
			return 0L;
		}
		return Math.max(0L, lastReset + QUEST_RESET_COOLDOWN_MS - nowEpochMillis);
	}

	public int classLevel(String classId) {
		return classLevels.getOrDefault(classId, 0);
	}

	public int jobLevel(String jobId) {
		return jobLevels.getOrDefault(jobId, 0);
	}

	public int level(ProgressionKind kind, String ownerId) {
		return kind == ProgressionKind.CLASS ? classLevel(ownerId) : jobLevel(ownerId);
	}

	public int xp(ProgressionKind kind, String ownerId) {
		return kind == ProgressionKind.CLASS ? classXp(ownerId) : jobXp(ownerId);
	}

	/**
	 * A player must reset the current class before picking a different one; picking the class
	 * already active succeeds without changing anything. On a real change, the root node is
	 * allocated and a fresh set of quests is drawn.
	 */
	public Result selectClass(String classId) {
		Optional<String> validClassId = validClassId(classId);
		if (validClassId.isEmpty()) {
			return Result.error("message.brivibex.progression.unknown_class");
		}
		if (!activeClassId.isBlank()) {
			if (activeClassId.equals(validClassId.get())) {
				return Result.success();
			}
			return Result.error("message.brivibex.progression.reset_current_class_first");
		}
		activeClassId = validClassId.get();
		ensureRootAllocated(ProgressionKind.CLASS, activeClassId);
		refreshQuests(ProgressionKind.CLASS, new Random());
		return Result.success();
	}

	/**
	 * Unlike selectClass, a job can be switched directly without a reset; refreshQuests then drops
	 * quests that are not in the new job's pool. Selecting "none" is handled as leaving the
	 * current job.
	 */
	public Result selectJob(String jobId) {
		Optional<String> validJobId = validJobId(jobId);
		if (validJobId.isEmpty()) {
			return Result.error("message.brivibex.progression.unknown_job");
		}
		if ("none".equals(validJobId.get())) {
			return resetJob();
		}
		activeJobId = validJobId.get();
		ensureRootAllocated(ProgressionKind.JOB, activeJobId);
		refreshQuests(ProgressionKind.JOB, new Random());
		return Result.success();
	}

	/**
	 * Leaving a class costs one level of it (never below zero), trims its allocations to the
	 * lowered level, and clears its active quests. Experience and the reset timestamp are left
	 * unchanged.
	 */
	public Result resetClass() {
		if (activeClassId.isBlank()) {
			return Result.error("message.brivibex.progression.no_class_selected");
		}
		int level = classLevel(activeClassId);
		if (level > 0) {
			classLevels.put(activeClassId, level - 1);
			trimAllocationsToLevel(ProgressionKind.CLASS, activeClassId);
		}
		activeClassId = "";
		activeClassQuestProgress.clear();
		return Result.success();
	}

	/**
	 * Same steps as resetClass, applied to the job maps.
	 */
	public Result resetJob() {
		if (activeJobId.isBlank()) {
			return Result.error("message.brivibex.progression.no_job_selected");
		}
		int level = jobLevel(activeJobId);
		if (level > 0) {
			jobLevels.put(activeJobId, level - 1);
			trimAllocationsToLevel(ProgressionKind.JOB, activeJobId);
		}
		activeJobId = "";
		activeJobQuestProgress.clear();
		return Result.success();
	}

	public Result addClassXp(String classId, int xpReward) {
		return addXp(ProgressionKind.CLASS, classId, xpReward);
	}

	public Result addJobXp(String jobId, int xpReward) {
		return addXp(ProgressionKind.JOB, jobId, xpReward);
	}

	/**
	 * Adds the reward and then repeatedly converts experience into levels, carrying the remainder.
	 * Example from level 0 with 0 xp and a reward of 300: 300 >= 100 leaves 200 at level 1, 200 >=
	 * 150 leaves 50 at level 2, and 50 < 250 stops, so level 2 with 50 xp is stored. A blank or
	 * unknown owner, or a reward of zero or less, fails before anything changes.
	 */
	public Result addXp(ProgressionKind kind, String ownerId, int xpReward) {
		Optional<String> validOwnerId = validOwnerId(kind, ownerId);
		if (validOwnerId.isEmpty()) {
			return Result.error(kind == ProgressionKind.CLASS ? "message.brivibex.progression.unknown_class" : "message.brivibex.progression.unknown_job");
		}
		if (xpReward <= 0) {
			return Result.error("message.brivibex.progression.xp_positive");
		}
		String id = validOwnerId.get();
		int level = level(kind, id);
		int totalXp = xp(kind, id) + xpReward;
		while (totalXp >= xpToNextLevel(level)) {
			totalXp -= xpToNextLevel(level);
			level++;
		}
		levels(kind).put(id, level);
		xpMap(kind).put(id, totalXp);
		return Result.success();
	}

	/**
	 * Level 0 needs 100 and level 1 needs 150; each later step is the sum of the two before it, so
	 * levels 2, 3 and 4 need 250, 400 and 650. Sums above Integer.MAX_VALUE are capped at that
	 * value, which keeps high levels from wrapping negative.
	 */
	public static int xpToNextLevel(int currentLevel) {
		if (currentLevel <= 0) {
			return FIRST_LEVEL_XP;
		}
		if (currentLevel == 1) {
			return SECOND_LEVEL_XP;
		}
		int previous = FIRST_LEVEL_XP;
		int current = SECOND_LEVEL_XP;
		// Each pass moves one level forward, keeping the last two step sizes in previous and
		// current.
		for (int level = 2; level <= currentLevel; level++) {
			long next = (long) previous + current;
			if (next > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			}
			previous = current;
			current = (int) next;
		}
		return current;
	}

	public List<String> allocatedSkillNodes(String classId) {
		return allocatedSkillNodes(ProgressionKind.CLASS, classId);
	}

	public List<String> allocatedSkillNodes(ProgressionKind kind, String ownerId) {
		// Returns a copy; an owner with no entry gives an empty list.
		return List.copyOf(skillAllocations(kind).getOrDefault(ownerId, List.of()));
	}

	public boolean ensureActiveClassRootAllocated() {
		return ensureActiveRootAllocated(ProgressionKind.CLASS);
	}

	public boolean ensureActiveJobRootAllocated() {
		return ensureActiveRootAllocated(ProgressionKind.JOB);
	}

	/**
	 * Returns true only when the root node was newly added; with no active owner of this kind
	 * nothing is done and false is returned.
	 */
	public boolean ensureActiveRootAllocated(ProgressionKind kind) {
		String activeId = activeId(kind);
		if (activeId.isBlank()) {
			return false;
		}
		return ensureRootAllocated(kind, activeId);
	}

	public int availableSkillPoints(String classId) {
		return availableSkillPoints(ProgressionKind.CLASS, classId);
	}

	/**
	 * The root node is free, so it is left out of the spent count; every other allocated node
	 * counts, including nodes marked free. Example: level 3 with [root, a, b] gives spent 2 and 1
	 * point available.
	 */
	public int availableSkillPoints(ProgressionKind kind, String ownerId) {
		int spent = Math.max(0, allocatedSkillNodes(kind, ownerId).size() - 1);
		return Math.max(0, level(kind, ownerId) - spent);
	}

	public Result allocateSkill(String classId, String nodeId) {
		return allocateSkill(ProgressionKind.CLASS, classId, nodeId);
	}

	/**
	 * Only the active owner of the given kind may allocate. The root is ensured first, so the
	 * parent check can pass for nodes whose only parent is the root.
	 */
	public Result allocateSkill(ProgressionKind kind, String ownerId, String nodeId) {
		Optional<String> validOwnerId = validOwnerId(kind, ownerId);
		if (validOwnerId.isEmpty() || !validOwnerId.get().equals(activeId(kind))) {
			return Result.error(kind == ProgressionKind.CLASS ? "message.brivibex.progression.select_class_before_skills" : "message.brivibex.progression.select_job_before_skills");
		}
		SkillTreeDefinition tree = tree(kind, validOwnerId.get());
		Optional<SkillTreeDefinition.Node> node = tree.node(nodeId);
		if (node.isEmpty()) {
			return Result.error("message.brivibex.progression.unknown_skill");
		}
		// This is the same list instance that ensureRootAllocated edits on the next line, so the
		// root shows up in it.
		List<String> allocations = skillAllocations(kind).computeIfAbsent(validOwnerId.get(), ignored -> new ArrayList<>());
		ensureRootAllocated(kind, validOwnerId.get());
		// Allocating a node that is already held succeeds without spending a point.
		if (allocations.contains(nodeId)) {
			return Result.success();
		}
		if (!allocations.containsAll(node.get().parents())) {
			return Result.error("message.brivibex.progression.unlock_parent_skills");
		}
		// Free nodes skip the point check, yet they still count toward the trim limit in
		// trimAllocationsToLevel.
		if (!node.get().free() && availableSkillPoints(kind, validOwnerId.get()) <= 0) {
			return Result.error("message.brivibex.progression.no_skill_points");
		}
		allocations.add(nodeId);
		return Result.success();
	}

	public List<QuestDefinition> recordObjective(String objectiveType, int amount) {
		return recordObjectiveDetailed(objectiveType, amount).completed();
	}

	/**
	 * Applies the objective to class and job quests alike and merges the two results, class
	 * entries first. A zero or negative amount records nothing.
	 */
	public ObjectiveProgressResult recordObjectiveDetailed(String objectiveType, int amount) {
		if (amount <= 0) {
			return ObjectiveProgressResult.empty();
		}
		ObjectiveProgressResult classResult = recordObjectiveDetailed(ProgressionKind.CLASS, objectiveType, amount);
		ObjectiveProgressResult jobResult = recordObjectiveDetailed(ProgressionKind.JOB, objectiveType, amount);
		List<QuestProgressUpdate> progressed = new ArrayList<>();
		progressed.addAll(classResult.progressed());
		progressed.addAll(jobResult.progressed());
		List<QuestDefinition> completed = new ArrayList<>();
		completed.addAll(classResult.completed());
		completed.addAll(jobResult.completed());
		return new ObjectiveProgressResult(progressed, completed);
	}

	public List<QuestDefinition> recordObjective(ProgressionKind kind, String objectiveType, int amount) {
		return recordObjectiveDetailed(kind, objectiveType, amount).completed();
	}

	/**
	 * Adds the amount to every active quest of this kind whose objective type matches, capping
	 * progress at the target. A quest that reaches its target is removed and its experience is
	 * awarded through addXp; this method does not refill the freed slot.
	 */
	public ObjectiveProgressResult recordObjectiveDetailed(ProgressionKind kind, String objectiveType, int amount) {
		if (activeId(kind).isBlank() || amount <= 0) {
			return ObjectiveProgressResult.empty();
		}
		List<QuestProgressUpdate> progressed = new ArrayList<>();
		List<QuestDefinition> completed = new ArrayList<>();
		Map<String, Integer> progressMap = questProgress(kind);
		// Iterates over a copy of the keys, because completed quests are removed from the map
		// inside the loop.
		for (String questId : List.copyOf(progressMap.keySet())) {
			QuestDefinition quest = QuestDefinition.byId(questId).orElse(null);
			if (quest == null || quest.kind() != kind || !quest.objectiveType().equals(objectiveType)) {
				continue;
			}
			int previousProgress = progressMap.getOrDefault(questId, 0);
			int progress = Math.min(quest.objectiveTarget(), previousProgress + amount);
			progressMap.put(questId, progress);
			if (progress >= quest.objectiveTarget()) {
				progressMap.remove(questId);
				addXp(kind, activeId(kind), quest.xpReward());
				completed.add(quest);
			} else {
				progressed.add(new QuestProgressUpdate(quest, previousProgress, progress));
			}
		}
		return new ObjectiveProgressResult(progressed, completed);
	}

	/**
	 * Tries the class quests first and returns a class quest only if it completed; otherwise the
	 * same id and amount are applied to the job quests.
	 */
	public Optional<QuestDefinition> recordQuestProgress(String questId, int amount) {
		Optional<QuestDefinition> classQuest = recordQuestProgress(ProgressionKind.CLASS, questId, amount);
		if (classQuest.isPresent()) {
			return classQuest;
		}
		return recordQuestProgress(ProgressionKind.JOB, questId, amount);
	}

	/**
	 * Does nothing unless an owner of this kind is active, the amount is positive, and the quest
	 * is one of the active quests. Returns the quest only when this call completed it; partial
	 * progress is stored but gives an empty result.
	 */
	public Optional<QuestDefinition> recordQuestProgress(ProgressionKind kind, String questId, int amount) {
		Map<String, Integer> progressMap = questProgress(kind);
		if (activeId(kind).isBlank() || amount <= 0 || !progressMap.containsKey(questId)) {
			return Optional.empty();
		}
		Optional<QuestDefinition> quest = QuestDefinition.byId(questId).filter(definition -> definition.kind() == kind);
		if (quest.isEmpty()) {
			return Optional.empty();
		}
		int progress = Math.min(quest.get().objectiveTarget(), progressMap.getOrDefault(questId, 0) + amount);
		progressMap.put(questId, progress);
		if (progress < quest.get().objectiveTarget()) {
			return Optional.empty();
		}
		progressMap.remove(questId);
		addXp(kind, activeId(kind), quest.get().xpReward());
		return quest;
	}

	public boolean refreshQuests(Random random) {
		return refreshQuests(ProgressionKind.CLASS, random);
	}

	/**
	 * Brings the active quest set in line with the current owner's pool: with no owner it is
	 * emptied, otherwise quests outside the pool are dropped and the set is topped up with random
	 * unused pool quests to min(3, pool size). Progress on quests that stay is kept. Returns
	 * whether anything changed.
	 */
	public boolean refreshQuests(ProgressionKind kind, Random random) {
		String activeId = activeId(kind);
		Map<String, Integer> progressMap = questProgress(kind);
		if (activeId.isBlank()) {
			boolean changed = !progressMap.isEmpty();
			progressMap.clear();
			return changed;
		}
		List<QuestDefinition> pool = QuestDefinition.poolFor(kind, activeId);
		List<String> poolIds = pool.stream().map(QuestDefinition::id).toList();
		boolean changed = progressMap.keySet().removeIf(questId -> !poolIds.contains(questId));
		// A pool of two quests gives a target of two, so the fill loop below cannot run past the
		// end of the pool.
		int targetQuestCount = Math.min(3, pool.size());
		if (progressMap.size() >= targetQuestCount) {
			return changed;
		}
		// Shuffles the pool list in place with the caller's Random, so the same seed draws the
		// same quests.
		Collections.shuffle(pool, random);
		for (QuestDefinition quest : pool) {
			if (progressMap.size() >= targetQuestCount) {
				break;
			}
			if (!progressMap.containsKey(quest.id())) {
				progressMap.put(quest.id(), 0);
				changed = true;
			}
		}
		return changed;
	}

	public Result resetQuests(Random random, long nowEpochMillis) {
		return resetQuests(ProgressionKind.CLASS, random, nowEpochMillis);
	}

	/**
	 * Throws away every active quest of this kind, including partial progress, starts the one-hour
	 * cooldown from nowEpochMillis, and draws new quests. While the cooldown runs, the error
	 * reports the remaining minutes rounded up: 90,001 ms gives 1.5 and reports 2, and at least 1
	 * is always reported.
	 */
	public Result resetQuests(ProgressionKind kind, Random random, long nowEpochMillis) {
		if (activeId(kind).isBlank()) {
			return Result.error(kind == ProgressionKind.CLASS ? "message.brivibex.progression.select_class_before_quests" : "message.brivibex.progression.select_job_before_quests");
		}
		long cooldown = questResetCooldownMillis(kind, nowEpochMillis);
		if (cooldown > 0L) {
			long minutes = Math.max(1L, (long) Math.ceil(cooldown / 60_000.0));
			return Result.error("message.brivibex.progression.quest_reset_available_in", minutes);
		}
		questProgress(kind).clear();
		if (kind == ProgressionKind.CLASS) {
			lastQuestResetEpochMillis = nowEpochMillis;
		} else {
			lastJobQuestResetEpochMillis = nowEpochMillis;
		}
		refreshQuests(kind, random);
		return Result.success();
	}

	public Result addClassLevels(String classId, int levels) {
		return addLevels(ProgressionKind.CLASS, classId, levels);
	}

	public Result addJobLevels(String jobId, int levels) {
		return addLevels(ProgressionKind.JOB, jobId, levels);
	}

	/**
	 * Adds whole levels without touching experience or allocations. The sum is formed as a long so
	 * that a huge count caps at Integer.MAX_VALUE instead of wrapping negative.
	 */
	public Result addLevels(ProgressionKind kind, String ownerId, int levelCount) {
		Optional<String> validOwnerId = validOwnerId(kind, ownerId);
		if (validOwnerId.isEmpty()) {
			return Result.error(kind == ProgressionKind.CLASS ? "message.brivibex.progression.unknown_class" : "message.brivibex.progression.unknown_job");
		}
		if (levelCount <= 0) {
			return Result.error("message.brivibex.progression.levels_positive");
		}
		long nextLevel = (long) level(kind, validOwnerId.get()) + levelCount;
		levels(kind).put(validOwnerId.get(), nextLevel > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) nextLevel);
		return Result.success();
	}

	public Result setClassLevel(String classId, int level) {
		return setLevel(ProgressionKind.CLASS, classId, level);
	}

	/**
	 * Sets an exact level of zero or more; lowering it also trims allocations, removing the most
	 * recently allocated nodes first.
	 */
	public Result setLevel(ProgressionKind kind, String ownerId, int level) {
		Optional<String> validOwnerId = validOwnerId(kind, ownerId);
		if (validOwnerId.isEmpty()) {
			return Result.error(kind == ProgressionKind.CLASS ? "message.brivibex.progression.unknown_class" : "message.brivibex.progression.unknown_job");
		}
		if (level < 0) {
			return Result.error("message.brivibex.progression.level_nonnegative");
		}
		levels(kind).put(validOwnerId.get(), level);
		trimAllocationsToLevel(kind, validOwnerId.get());
		return Result.success();
	}

	/**
	 * The codec getters below turn each map back into the record lists CODEC writes, in the maps'
	 * insertion order.
	 */
	private List<ClassLevel> classLevelsForCodec() {
		return classLevels.entrySet().stream()
				.map(entry -> new ClassLevel(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<ClassXp> classXpForCodec() {
		return classXp.entrySet().stream()
				.map(entry -> new ClassXp(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<SkillAllocation> classSkillAllocationsForCodec() {
		return classSkillAllocations.entrySet().stream()
				.map(entry -> new SkillAllocation(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<QuestProgress> classQuestsForCodec() {
		return activeClassQuestProgress.entrySet().stream()
				.map(entry -> new QuestProgress(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<JobLevel> jobLevelsForCodec() {
		return jobLevels.entrySet().stream()
				.map(entry -> new JobLevel(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<JobXp> jobXpForCodec() {
		return jobXp.entrySet().stream()
				.map(entry -> new JobXp(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<JobSkillAllocation> jobSkillAllocationsForCodec() {
		return jobSkillAllocations.entrySet().stream()
				.map(entry -> new JobSkillAllocation(entry.getKey(), entry.getValue()))
				.toList();
	}

	private List<QuestProgress> jobQuestsForCodec() {
		return activeJobQuestProgress.entrySet().stream()
				.map(entry -> new QuestProgress(entry.getKey(), entry.getValue()))
				.toList();
	}

	/**
	 * For jobs, "none" is not accepted as an owner, so levels, experience and skills are never
	 * recorded under it.
	 */
	private Optional<String> validOwnerId(ProgressionKind kind, String ownerId) {
		return kind == ProgressionKind.CLASS ? validClassId(ownerId) : validSelectableJobId(ownerId);
	}

	/**
	 * Null and blank ids are rejected before the lookup; the id returned is the one the definition
	 * reports, not the raw input.
	 */
	private static Optional<String> validClassId(String classId) {
		if (classId == null || classId.isBlank()) {
			return Optional.empty();
		}
		return ClassDefinition.byId(classId).map(ClassDefinition::id);
	}

	private static Optional<String> validJobId(String jobId) {
		if (jobId == null || jobId.isBlank()) {
			return Optional.empty();
		}
		return JobDefinition.byId(jobId).map(JobDefinition::id);
	}

	private static Optional<String> validSelectableJobId(String jobId) {
		return validJobId(jobId).filter(id -> !"none".equals(id));
	}

	/**
	 * Keeps only the saved node ids that exist in the owner's current tree, preserving their saved
	 * order. It then re-adds the root if needed and trims to the level, which is why levels must
	 * be loaded before this runs.
	 */
	private void loadAllocations(ProgressionKind kind, String ownerId, List<String> nodeIds) {
		List<String> validNodes = new ArrayList<>();
		SkillTreeDefinition tree = tree(kind, ownerId);
		for (String nodeId : nodeIds) {
			tree.node(nodeId).ifPresent(node -> validNodes.add(node.id()));
		}
		skillAllocations(kind).put(ownerId, validNodes);
		ensureRootAllocated(kind, ownerId);
		trimAllocationsToLevel(kind, ownerId);
	}

	/**
	 * The root id is formed as the owner id followed by "_root". It is put at the front of the
	 * list so that trimming, which removes from the end, always keeps it: the limit is at least
	 * one for any level of zero or more.
	 */
	private boolean ensureRootAllocated(ProgressionKind kind, String ownerId) {
		List<String> allocations = skillAllocations(kind).computeIfAbsent(ownerId, ignored -> new ArrayList<>());
		String rootId = ownerId + "_root";
		if (allocations.contains(rootId)) {
			return false;
		}
		allocations.addFirst(rootId);
		return true;
	}

	/**
	 * Allows the root plus one node per level, for example level 2 keeps at most three entries.
	 * Any excess is dropped from the end, which removes the most recently allocated nodes.
	 */
	private void trimAllocationsToLevel(ProgressionKind kind, String ownerId) {
		List<String> allocations = skillAllocations(kind).get(ownerId);
		if (allocations == null || allocations.isEmpty()) {
			return;
		}
		int maxAllocations = level(kind, ownerId) + 1;
		while (allocations.size() > maxAllocations) {
			allocations.removeLast();
		}
	}

	private Map<String, Integer> levels(ProgressionKind kind) {
		return kind == ProgressionKind.CLASS ? classLevels : jobLevels;
	}

	private Map<String, Integer> xpMap(ProgressionKind kind) {
		return kind == ProgressionKind.CLASS ? classXp : jobXp;
	}

	private Map<String, List<String>> skillAllocations(ProgressionKind kind) {
		return kind == ProgressionKind.CLASS ? classSkillAllocations : jobSkillAllocations;
	}

	private Map<String, Integer> questProgress(ProgressionKind kind) {
		return kind == ProgressionKind.CLASS ? activeClassQuestProgress : activeJobQuestProgress;
	}

	private SkillTreeDefinition tree(ProgressionKind kind, String ownerId) {
		return kind == ProgressionKind.CLASS ? SkillTreeDefinition.forClass(ownerId) : SkillTreeDefinition.forJob(ownerId);
	}

	private record ClassLevel(String classId, int level) {
		private static final Codec<ClassLevel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("class").forGetter(ClassLevel::classId),
				Codec.INT.fieldOf("level").forGetter(ClassLevel::level)
		).apply(instance, ClassLevel::new));
	}

	private record ClassXp(String classId, int xp) {
		private static final Codec<ClassXp> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("class").forGetter(ClassXp::classId),
				Codec.INT.fieldOf("xp").forGetter(ClassXp::xp)
		).apply(instance, ClassXp::new));
	}

	/**
	 * The compact constructor copies the node list, so a decoded record cannot be changed through
	 * the list it was given.
	 */
	private record SkillAllocation(String classId, List<String> nodeIds) {
		private static final Codec<SkillAllocation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("class").forGetter(SkillAllocation::classId),
				Codec.STRING.listOf().optionalFieldOf("nodes", List.of()).forGetter(SkillAllocation::nodeIds)
		).apply(instance, SkillAllocation::new));

		private SkillAllocation {
			nodeIds = List.copyOf(nodeIds);
		}
	}

	private record JobLevel(String jobId, int level) {
		private static final Codec<JobLevel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("job").forGetter(JobLevel::jobId),
				Codec.INT.fieldOf("level").forGetter(JobLevel::level)
		).apply(instance, JobLevel::new));
	}

	private record JobXp(String jobId, int xp) {
		private static final Codec<JobXp> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("job").forGetter(JobXp::jobId),
				Codec.INT.fieldOf("xp").forGetter(JobXp::xp)
		).apply(instance, JobXp::new));
	}

	private record JobSkillAllocation(String jobId, List<String> nodeIds) {
		private static final Codec<JobSkillAllocation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("job").forGetter(JobSkillAllocation::jobId),
				Codec.STRING.listOf().optionalFieldOf("nodes", List.of()).forGetter(JobSkillAllocation::nodeIds)
		).apply(instance, JobSkillAllocation::new));

		private JobSkillAllocation {
			nodeIds = List.copyOf(nodeIds);
		}
	}

	/**
	 * Progress defaults to 0 when the saved entry omits it.
	 */
	private record QuestProgress(String questId, int progress) {
		private static final Codec<QuestProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("quest").forGetter(QuestProgress::questId),
				Codec.INT.optionalFieldOf("progress", 0).forGetter(QuestProgress::progress)
		).apply(instance, QuestProgress::new));
	}

	/**
	 * Success carries an empty message; an error carries a translation key and the arguments the
	 * message formats with.
	 */
	public record Result(boolean ok, LocalizedMessage message) {
		public static Result success() {
			return new Result(true, LocalizedMessage.empty());
		}

		public static Result error(String key, Object... args) {
			return new Result(false, LocalizedMessage.of(key, args));
		}
	}

	/**
	 * Describes one quest that advanced without finishing, with its progress before and after.
	 */
	public record QuestProgressUpdate(QuestDefinition quest, int previousProgress, int progress) {
	}

	/**
	 * Both lists are copied in the compact constructor, so the result cannot be changed after it
	 * is built.
	 */
	public record ObjectiveProgressResult(List<QuestProgressUpdate> progressed, List<QuestDefinition> completed) {
		public ObjectiveProgressResult {
			progressed = List.copyOf(progressed);
			completed = List.copyOf(completed);
		}

		public static ObjectiveProgressResult empty() {
			return new ObjectiveProgressResult(List.of(), List.of());
		}
	}
}
