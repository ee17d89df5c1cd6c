/*
 * Grants Cook job perks to food a player makes, and applies those perks when the food is eaten. On
 * preparing or crafting food, skill checks against the player's progression stamp boolean flags
 * into the result stack's custom data, record objectives, count prepared items toward job XP and
 * may refund one ingredient. On consumption, applyPreparedFoodBonuses reads those flags back to
 * raise saturation and add effects, so the eater needs no Cook skill of their own. The only
 * mutable state is a per-player counter of prepared items that have not yet earned XP.
 */
package com.brivibex.progression;

import com.brivibex.BriviBex;
import com.brivibex.BriviBexItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;

/**
 * Small food recipe/use effects owned by the Cook job.
 */
public final class CookSkillEffects {
    /**
     * Skill checks require this to be the player's active job, so Cook nodes give nothing while
     * another job is active.
     */
    private static final String COOK_JOB_ID = "cook";
    /**
     * These ids must match the node ids allocated in the job skill tree; PREP_COOK gates all XP
     * and flagging in handleFoodPrepared.
     */
    private static final String PREP_COOK_NODE_ID = "cook_root";
    private static final String HEARTY_MEAL_NODE_ID = "cook_left";
    private static final String PANTRY_KEEPER_NODE_ID = "cook_right";
    private static final String CAMP_FEAST_NODE_ID = "cook_feast";
    private static final String SPICE_SENSE_NODE_ID = "cook_spice";
    private static final String MASTER_CHEF_NODE_ID = "cook_top";
    /**
     * Custom data keys written onto result stacks and read back at consumption; renaming one makes
     * stacks already flagged with the old key stop matching.
     */
    private static final String HEARTY_MEAL_TAG = "brivibex:hearty_meal";
    private static final String CAMP_FEAST_TAG = "brivibex:camp_feast";
    private static final String MASTER_CHEF_TAG = "brivibex:master_chef";
    private static final String HASTE_SPICE_TAG = "brivibex:haste_spice";
    private static final String SPEED_SPICE_TAG = "brivibex:speed_spice";
    private static final String RESISTANCE_SPICE_TAG = "brivibex:resistance_spice";
    private static final int PREP_COOK_THRESHOLD = 8;
    /**
     * Durations are in game ticks at 20 per second: regeneration lasts 2 s, or 3 s with Master
     * Chef, and spice effects last 6 s, or 10 s.
     */
    private static final int CAMP_FEAST_REGENERATION_TICKS = 40;
    private static final int MASTER_CHEF_CAMP_FEAST_REGENERATION_TICKS = 60;
    private static final int SPICE_EFFECT_TICKS = 120;
    private static final int MASTER_CHEF_SPICE_EFFECT_TICKS = 200;
    /**
     * Radius in blocks, added on every side of the eater's bounding box.
     */
    private static final double CAMP_FEAST_RADIUS = 6.0D;
    private static final double MASTER_CHEF_CAMP_FEAST_RADIUS = 8.0D;
    private static final float HEARTY_MEAL_BONUS_SATURATION = 2.0F;
    private static final float MASTER_CHEF_HEARTY_MEAL_BONUS_SATURATION = 3.0F;
    /**
     * Compared against nextFloat, which lies in [0, 1), so a refund happens on about one
     * qualifying craft in four.
     */
    private static final float PANTRY_KEEPER_REFUND_CHANCE = 0.25F;
    /**
     * Crafted results in this set count toward the stock_pantry objective.
     */
    private static final Set<Item> CRAFTED_PANTRY_SUPPLIES = Set.of(
            Items.SUGAR
    );
    /**
     * Decides what counts as prepared food for XP, objectives, flags and refunds; items outside it
     * get none of these.
     */
    private static final Set<Item> PREPARED_FOODS = Set.of(
            Items.BAKED_POTATO,
            Items.BEETROOT_SOUP,
            Items.BREAD,
            Items.COOKED_BEEF,
            Items.COOKED_CHICKEN,
            Items.COOKED_COD,
            Items.COOKED_MUTTON,
            Items.COOKED_PORKCHOP,
            Items.COOKED_RABBIT,
            Items.COOKED_SALMON,
            Items.COOKIE,
            Items.CAKE,
            Items.DRIED_KELP,
            Items.MUSHROOM_STEW,
            Items.PUMPKIN_PIE,
            Items.RABBIT_STEW,
            Items.SUSPICIOUS_STEW
    );
    /**
     * Leftover prepared-item count per player, from 0 to PREP_COOK_THRESHOLD minus 1 after each
     * update, held only in this map.
     */
    private static final Map<UUID, Integer> preparedFoodProgress = new HashMap<>();

    private CookSkillEffects() {
    }

    /**
     * Returns the job XP granted, or 0 when the player lacks Prep Cook, the item is not prepared
     * food, too few items have been counted yet, or the XP add does not report ok.
     */
    public static int handleFoodPrepared(ServerPlayer player, ItemStack preparedStack) {
        if (!hasSkill(player, PREP_COOK_NODE_ID) || !isPreparedFood(preparedStack)) {
            return 0;
        }

        // Flags are written onto the stack before the player receives it, and each is guarded by
        // its own node, so each bonus is granted independently.
        applyHeartyMealBonus(player, preparedStack);
        applyCampFeastBonus(player, preparedStack);
        applyMasterChefBonus(player, preparedStack);

        // One job XP per PREP_COOK_THRESHOLD prepared items; the remainder carries over.
        UUID playerId = player.getUUID();
        // Example: 5 carried plus a stack of 6 gives 11, so 1 XP is earned and 3 is stored.
        int progress = preparedFoodProgress.getOrDefault(playerId, 0) + preparedStack.getCount();
        int earnedXp = progress / PREP_COOK_THRESHOLD;
        preparedFoodProgress.put(playerId, progress % PREP_COOK_THRESHOLD);
        if (earnedXp <= 0) {
            return 0;
        }
        // The counter has already been updated at this point; a result that is not ok only changes
        // the return value to 0.
        if (!ProgressionState.get(player.level().getServer().overworld())
                .addActiveJobXp(player.getUUID(), earnedXp)
                .ok()) {
            return 0;
        }

        return earnedXp;
    }

    /**
     * Counts prepared food by stack size toward the cook_furnace_food objective, with no Cook
     * skill check.
     */
    public static void recordFurnaceCookedFood(ServerPlayer player, ItemStack preparedStack) {
        if (isPreparedFood(preparedStack)) {
            BriviBex.recordObjectiveAndGrantRewards(player,
                    "cook_furnace_food",
                    preparedStack.getCount()
            );
        }
    }

    /**
     * Objectives are recorded for every crafted result before any skill check. A spicing recipe
     * (prepared food plus spice) only re-stamps the Hearty Meal, Camp Feast and Master Chef flags
     * and earns no XP and no refund. Other food recipes go through handleFoodPrepared and then may
     * refund one ingredient.
     */
    public static int handleFoodCrafted(ServerPlayer player, ItemStack preparedStack, Container ingredients) {
        recordCraftedPantrySupplies(player, preparedStack);
        recordCraftedFood(player, preparedStack);
        applySpiceSenseBonus(player, preparedStack, ingredients);
        if (isSpicingRecipe(ingredients)) {
            applyHeartyMealBonus(player, preparedStack);
            applyCampFeastBonus(player, preparedStack);
            applyMasterChefBonus(player, preparedStack);
            return 0;
        }
        int earnedXp = handleFoodPrepared(player, preparedStack);
        refundPantryIngredient(player, preparedStack, ingredients);
        return earnedXp;
    }

    public static void recordMilkGathered(ServerPlayer player) {
        BriviBex.recordObjectiveAndGrantRewards(player, "stock_pantry", 1);
    }

    /**
     * Results that are neither a spice nor made from food plus spice are never restricted; spice
     * results need the Spice Sense node.
     */
    public static boolean canTakeSpiceRecipeResult(ServerPlayer player, ItemStack resultStack, Container ingredients) {
        if (!isSpiceRecipeResult(resultStack, ingredients)) {
            return true;
        }

        return hasSkill(player, SPICE_SENSE_NODE_ID);
    }

    private static void applyHeartyMealBonus(ServerPlayer player, ItemStack preparedStack) {
        if (!hasSkill(player, HEARTY_MEAL_NODE_ID)) {
            return;
        }

        // CustomData.update edits the stack's custom data component, so the flag stays on the item
        // and is checked later by hasHeartyMealBonus.
        CustomData.update(DataComponents.CUSTOM_DATA, preparedStack, tag -> tag.putBoolean(HEARTY_MEAL_TAG, true));
    }

    private static void applyCampFeastBonus(ServerPlayer player, ItemStack preparedStack) {
        if (!hasSkill(player, CAMP_FEAST_NODE_ID)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, preparedStack, tag -> tag.putBoolean(CAMP_FEAST_TAG, true));
    }

    private static void applyMasterChefBonus(ServerPlayer player, ItemStack preparedStack) {
        if (!hasSkill(player, MASTER_CHEF_NODE_ID)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, preparedStack, tag -> tag.putBoolean(MASTER_CHEF_TAG, true));
    }

    private static void applySpiceSenseBonus(ServerPlayer player, ItemStack preparedStack, Container ingredients) {
        if (!hasSkill(player, SPICE_SENSE_NODE_ID) || !isPreparedFood(preparedStack)) {
            return;
        }

        // Flags are gathered over every grid slot; an empty slot's item matches no spice.
        boolean hasHasteSpice = false;
        boolean hasSpeedSpice = false;
        boolean hasResistanceSpice = false;
        for (int index = 0; index < ingredients.getContainerSize(); index++) {
            Item item = ingredients.getItem(index).getItem();
            hasHasteSpice |= item == BriviBexItems.HASTE_SPICE;
            hasSpeedSpice |= item == BriviBexItems.SPEED_SPICE;
            hasResistanceSpice |= item == BriviBexItems.RESISTANCE_SPICE;
        }

        // All three keys are written together, so a spice absent from the grid is stored as false
        // rather than left missing.
        if (hasHasteSpice || hasSpeedSpice || hasResistanceSpice) {
            // Effectively final copies, so the lambda below can capture them.
            boolean hasteSpice = hasHasteSpice;
            boolean speedSpice = hasSpeedSpice;
            boolean resistanceSpice = hasResistanceSpice;
            CustomData.update(DataComponents.CUSTOM_DATA, preparedStack, tag -> {
                tag.putBoolean(HASTE_SPICE_TAG, hasteSpice);
                tag.putBoolean(SPEED_SPICE_TAG, speedSpice);
                tag.putBoolean(RESISTANCE_SPICE_TAG, resistanceSpice);
            });
        }
    }

    public static void applyPreparedFoodBonuses(ServerPlayer player, ItemStack consumedStack) {
        // Master Chef only scales the other bonuses; a stack carrying only that flag changes
        // nothing.
        boolean masterChef = hasMasterChefBonus(consumedStack);
        if (hasHeartyMealBonus(consumedStack)) {
            float currentSaturation = player.getFoodData().getSaturationLevel();
            // Saturation is capped at the current food level. Example: food level 10, saturation
            // 9, bonus 2 gives min(10, 11) = 10.
            float maxSaturation = player.getFoodData().getFoodLevel();
            float bonusSaturation = masterChef
                    ? MASTER_CHEF_HEARTY_MEAL_BONUS_SATURATION
                    : HEARTY_MEAL_BONUS_SATURATION;
            player.getFoodData().setSaturation(Math.min(maxSaturation, currentSaturation + bonusSaturation));
        }

        if (hasCampFeastBonus(consumedStack)) {
            double radius = masterChef ? MASTER_CHEF_CAMP_FEAST_RADIUS : CAMP_FEAST_RADIUS;
            int ticks = masterChef ? MASTER_CHEF_CAMP_FEAST_REGENERATION_TICKS : CAMP_FEAST_REGENERATION_TICKS;
            // The eater's own box lies inside this area, so the eater also receives regeneration;
            // dead players are filtered out.
            AABB area = player.getBoundingBox().inflate(radius);
            for (ServerPlayer nearbyPlayer : player.level().getEntitiesOfClass(ServerPlayer.class, area, ServerPlayer::isAlive)) {
                // Level I (amplifier 0), not ambient, with particles and icon shown; spice effects
                // below use the same settings.
                nearbyPlayer.addEffect(new MobEffectInstance(
                        MobEffects.REGENERATION,
                        ticks,
                        0,
                        false,
                        true,
                        true
                ));
            }
        }

        // Spice effects go to the eater only, one effect per flag present, so a stack with all
        // three flags gives all three.
        int spiceTicks = masterChef ? MASTER_CHEF_SPICE_EFFECT_TICKS : SPICE_EFFECT_TICKS;
        if (hasCustomDataFlag(consumedStack, HASTE_SPICE_TAG)) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, spiceTicks, 0, false, true, true));
        }
        if (hasCustomDataFlag(consumedStack, SPEED_SPICE_TAG)) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, spiceTicks, 0, false, true, true));
        }
        if (hasCustomDataFlag(consumedStack, RESISTANCE_SPICE_TAG)) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, spiceTicks, 0, false, true, true));
        }
    }

    public static boolean hasHeartyMealBonus(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData != null && customData.copyTag().getBooleanOr(HEARTY_MEAL_TAG, false);
    }

    public static boolean hasCampFeastBonus(ItemStack stack) {
        return hasCustomDataFlag(stack, CAMP_FEAST_TAG);
    }

    public static boolean hasMasterChefBonus(ItemStack stack) {
        return hasCustomDataFlag(stack, MASTER_CHEF_TAG);
    }

    public static boolean hasSpiceBonus(ItemStack stack) {
        return hasHasteSpiceBonus(stack) || hasSpeedSpiceBonus(stack) || hasResistanceSpiceBonus(stack);
    }

    public static boolean hasHasteSpiceBonus(ItemStack stack) {
        return hasCustomDataFlag(stack, HASTE_SPICE_TAG);
    }

    public static boolean hasSpeedSpiceBonus(ItemStack stack) {
        return hasCustomDataFlag(stack, SPEED_SPICE_TAG);
    }

    public static boolean hasResistanceSpiceBonus(ItemStack stack) {
        return hasCustomDataFlag(stack, RESISTANCE_SPICE_TAG);
    }

    /**
     * Reads a copy of the tag; a missing component or key counts as false.
     */
    private static boolean hasCustomDataFlag(ItemStack stack, String tagKey) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData != null && customData.copyTag().getBooleanOr(tagKey, false);
    }

    /**
     * Needs Pantry Keeper, a prepared-food result and a passing roll; short-circuiting means the
     * random roll is only drawn when the first two checks pass.
     */
    private static void refundPantryIngredient(ServerPlayer player, ItemStack preparedStack, Container ingredients) {
        if (!hasSkill(player, PANTRY_KEEPER_NODE_ID)
                || !isPreparedFood(preparedStack)
                || player.getRandom().nextFloat() >= PANTRY_KEEPER_REFUND_CHANCE) {
            return;
        }

        // The refund is one item copied from a grid slot; this method does not change the grid.
        ItemStack refund = randomIngredient(player, ingredients);
        if (refund.isEmpty()) {
            return;
        }

        // When the inventory cannot take the item, it is dropped at the player's position instead.
        if (!player.getInventory().add(refund)) {
            Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), refund);
        }
    }

    private static void recordCraftedPantrySupplies(ServerPlayer player, ItemStack resultStack) {
        if (!CRAFTED_PANTRY_SUPPLIES.contains(resultStack.getItem())) {
            return;
        }

        BriviBex.recordObjectiveAndGrantRewards(player, "stock_pantry", resultStack.getCount());
    }

    private static void recordCraftedFood(ServerPlayer player, ItemStack resultStack) {
        if (!isPreparedFood(resultStack)) {
            return;
        }

        BriviBex.recordObjectiveAndGrantRewards(player, "craft_food", resultStack.getCount());
    }

    static boolean isPreparedFood(ItemStack stack) {
        return PREPARED_FOODS.contains(stack.getItem());
    }

    private static boolean isSpiceRecipeResult(ItemStack resultStack, Container ingredients) {
        return isSpice(resultStack.getItem()) || isSpicingRecipe(ingredients);
    }

    /**
     * True only when the grid holds at least one prepared food and at least one spice, in any
     * slots.
     */
    private static boolean isSpicingRecipe(Container ingredients) {
        boolean hasPreparedFood = false;
        boolean hasSpice = false;
        for (int index = 0; index < ingredients.getContainerSize(); index++) {
            ItemStack ingredient = ingredients.getItem(index);
            if (ingredient.isEmpty()) {
                continue;
            }

            hasPreparedFood |= isPreparedFood(ingredient);
            hasSpice |= isSpice(ingredient.getItem());
        }

        return hasPreparedFood && hasSpice;
    }

    public static boolean isSpice(Item item) {
        return item == BriviBexItems.HASTE_SPICE
                || item == BriviBexItems.SPEED_SPICE
                || item == BriviBexItems.RESISTANCE_SPICE;
    }

    /**
     * Picks uniformly among non-empty slots in two passes, counting them first and then walking to
     * the chosen one. Example: non-empty slots 1, 4 and 7 with nextInt(3) returning 2 selects slot
     * 7.
     */
    private static ItemStack randomIngredient(ServerPlayer player, Container ingredients) {
        int populatedSlots = 0;
        for (int index = 0; index < ingredients.getContainerSize(); index++) {
            if (!ingredients.getItem(index).isEmpty()) {
                populatedSlots++;
            }
        }

        if (populatedSlots == 0) {
            return ItemStack.EMPTY;
        }

        int selected = player.getRandom().nextInt(populatedSlots);
        for (int index = 0; index < ingredients.getContainerSize(); index++) {
            ItemStack ingredient = ingredients.getItem(index);
            if (ingredient.isEmpty()) {
                continue;
            }
            if (selected == 0) {
                return ingredient.copyWithCount(1);
            }
            selected--;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Progression is read from the overworld's ProgressionState whatever dimension the player is
     * in; both the active job and the allocated node must match.
     */
    private static boolean hasSkill(ServerPlayer player, String nodeId) {
        PlayerProgression progression = ProgressionState.get(player.level().getServer().overworld())
                .progressionFor(player.getUUID());
        return COOK_JOB_ID.equals(progression.activeJobId())
                && progression.allocatedSkillNodes(ProgressionKind.JOB, COOK_JOB_ID).contains(nodeId);
    }
}
