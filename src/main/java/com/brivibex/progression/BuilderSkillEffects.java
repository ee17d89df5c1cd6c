/*
 * Applies the builder job's skill effects, and hasSkill gates each one: builder must be the active
 * job and the node must be allocated as a JOB skill in the overworld's ProgressionState. Each
 * block break or placement first grants a stonework or finishing buff. It then advances a
 * per-player counter in materialProgress, which awards job XP on every eighth builder-material
 * block and returns the XP given. modifyIncomingDamage scales fall damage, and builderBuffTicks
 * lengthens buffs when the top node is allocated.
 */
package com.brivibex.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.state.BlockState;

public final class BuilderSkillEffects {
    private static final String BUILDER_JOB_ID = "builder";
    private static final String FOUNDATION_NODE_ID = "builder_root";
    private static final String SCAFFOLD_NODE_ID = "builder_left";
    private static final String MASONS_EYE_NODE_ID = "builder_right";
    private static final String SUPPLY_RUN_NODE_ID = "builder_supply";
    private static final String STRONG_FRAME_NODE_ID = "builder_frame";
    private static final String FINE_FINISH_NODE_ID = "builder_finish";
    private static final String MASTER_BUILDER_NODE_ID = "builder_top";

    private static final int HASTE_TICKS = 60;
    private static final int SUPPLY_RUN_SPEED_TICKS = 120;
    private static final int FINE_FINISH_RESISTANCE_TICKS = 120;

    /**
     * Counts builder-material blocks per player since the last XP award, from 0 to 7; it exists
     * only in memory.
     */
    private static final Map<UUID, Integer> materialProgress = new HashMap<>();

    private BuilderSkillEffects() {
    }

    /**
     * Returns the job XP this break awarded, or 0.
     */
    public static int handleBlockBreak(ServerPlayer player, BlockState state) {
        applyMasonsEye(player, state);
        return handleBuilderMaterial(player, state);
    }

    public static int handleBlockPlace(ServerPlayer player, BlockState state) {
        applyFineFinish(player, state);
        return handleBuilderMaterial(player, state);
    }

    private static int handleBuilderMaterial(ServerPlayer player, BlockState state) {
        if (!hasSkill(player, FOUNDATION_NODE_ID) || !isBuilderMaterial(state)) {
            return 0;
        }

        // Job XP is granted once per threshold builder-material blocks.
        int threshold = 8;
        UUID uuid = player.getUUID();
        int progress = materialProgress.getOrDefault(uuid, 0) + 1;
        if (progress < threshold) {
            materialProgress.put(uuid, progress);
            return 0;
        }

        materialProgress.put(uuid, 0);
        int xp = hasSkill(player, MASTER_BUILDER_NODE_ID) ? 2 : 1;
        // The counter is already reset by the time addActiveJobXp reports failure, so those eight
        // blocks are spent, 0 is returned and Supply Run is skipped.
        if (!ProgressionState.get(player.level().getServer().overworld())
            .addActiveJobXp(player.getUUID(), xp)
            .ok()) {
            return 0;
        }
        if (hasSkill(player, SUPPLY_RUN_NODE_ID)) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, builderBuffTicks(player, SUPPLY_RUN_SPEED_TICKS),
                0, false, true, true));
        }

        return xp;
    }

    private static void applyMasonsEye(ServerPlayer player, BlockState state) {
        if (!hasSkill(player, MASONS_EYE_NODE_ID) || !isStoneworkMaterial(state)) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.HASTE, builderBuffTicks(player, HASTE_TICKS),
            0, false, true, true));
    }

    private static void applyFineFinish(ServerPlayer player, BlockState state) {
        if (!hasSkill(player, FINE_FINISH_NODE_ID) || !isFinishedMaterial(state)) {
            return;
        }

        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, builderBuffTicks(player, FINE_FINISH_RESISTANCE_TICKS),
            0, false, true, true));
    }

    public static float modifyIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        if (!source.is(DamageTypes.FALL) || !hasSkill(player, SCAFFOLD_NODE_ID)) {
            return amount;
        }

        // The top node takes precedence over Strong Frame. Example for 10 fall damage: 5 with the
        // top node, 6.5 with Strong Frame, and 8 with Scaffold alone.
        float multiplier = hasSkill(player, MASTER_BUILDER_NODE_ID)
            ? 0.50F
            : (hasSkill(player, STRONG_FRAME_NODE_ID) ? 0.65F : 0.80F);
        return amount * multiplier;
    }

    private static int builderBuffTicks(ServerPlayer player, int baseTicks) {
        // Multiplies by 1.5 and rounds, so 60 ticks become 90 and 120 become 180.
        return hasSkill(player, MASTER_BUILDER_NODE_ID) ? Math.round(baseTicks * 1.50F) : baseTicks;
    }

    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
            .progressionFor(player.getUUID());
        return BUILDER_JOB_ID.equals(progression.activeJobId())
            && progression.allocatedSkillNodes(ProgressionKind.JOB, BUILDER_JOB_ID).contains(nodeId);
    }

    private static boolean isBuilderMaterial(BlockState state) {
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE)
            || state.is(BlockTags.LOGS)
            || state.is(BlockTags.PLANKS);
    }

    public static boolean isLogMaterial(BlockState state) {
        return state.is(BlockTags.LOGS);
    }

    public static boolean isFinishedMaterial(BlockState state) {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId == null) {
            return false;
        }

        String path = blockId.getPath();
        // Tests the block's registry path by substring and suffix, so stone_bricks matches through
        // brick and oak_stairs through _stairs.
        return path.contains("brick")
            || path.contains("tile")
            || path.contains("glass")
            || path.endsWith("_stairs")
            || path.endsWith("_slab")
            || path.endsWith("_wall");
    }

    public static boolean isStoneworkMaterial(BlockState state) {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId == null) {
            return false;
        }

        String path = blockId.getPath();
        // Matches by substring, so any path containing one of these words counts, for example
        // polished_andesite or stone_bricks.
        return path.contains("stone")
            || path.contains("cobble")
            || path.contains("deepslate")
            || path.contains("granite")
            || path.contains("diorite")
            || path.contains("andesite")
            || path.contains("tuff")
            || path.contains("calcite")
            || path.contains("blackstone")
            || path.contains("basalt")
            || path.contains("sandstone")
            || path.contains("prismarine")
            || path.contains("quartz")
            || path.contains("brick");
    }
}
