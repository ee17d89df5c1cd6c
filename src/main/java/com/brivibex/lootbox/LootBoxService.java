/*
 * Runs loot box opening on the server. It draws a reward, consumes one of the held item, builds a
 * scrolling tray ending on the reward, stores that as the player's pending roll, opens the menu
 * and sends the tray to the client. PENDING_ROLLS keeps at most one roll per player UUID.
 * finishPending removes that roll and grants its reward; it runs on disconnect and before a new
 * roll replaces an old one. hasPending lets a caller check that a given roll id is still the
 * player's current one.
 */
package com.brivibex.lootbox;

import com.brivibex.menu.LootBoxMenu;
import com.brivibex.network.LootBoxRollS2CPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

public final class LootBoxService {
    public static final int VISIBLE_SLOTS = 5;
    public static final int TRAY_PADDING = 3;
    /**
     * Filler length is drawn inclusively between these two values, so it is 15, 16 or 17.
     */
    public static final int MIN_FILLER_BEFORE_WINNER = 15;
    public static final int MAX_FILLER_BEFORE_WINNER = 17;
    public static final int ROLL_DURATION_TICKS = 90;

    /**
     * Holds at most one roll per player UUID; the reward it carries is granted only when
     * finishPending removes it.
     */
    private static final Map<UUID, LootBoxRoll> PENDING_ROLLS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private LootBoxService() {
    }

    public static void register() {
        // Grants any unfinished roll on disconnect so its reward is not lost.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> finishPending(handler.player));
    }

    public static InteractionResult open(ServerPlayer player, InteractionHand hand, LootBoxType type) {
        Optional<LootBoxRewardTables.RolledReward> reward = LootBoxRewardTables.roll(player.level().getServer(), type, RANDOM);
        if (reward.isEmpty()) {
            // Fail before consuming the box when the table yields no reward.
            player.sendSystemMessage(Component.translatable("message.brivibex.lootbox.empty_table"), true);
            return InteractionResult.FAIL;
        }

        ItemStack held = player.getItemInHand(hand);
        // Players with instabuild (creative mode) keep the box.
        if (!player.getAbilities().instabuild) {
            // Consume the physical opener only after a reward has been selected, so table errors do not eat the item.
            held.shrink(1);
        }
        LootBoxRoll roll = createRoll(player, type, reward.get());
        // Settle any earlier roll and its open menu first, so neither is lost nor granted early.
        if (player.containerMenu instanceof LootBoxMenu) {
            player.closeContainer();
        }
        finishPending(player);
        // This must follow finishPending; storing first would overwrite the old roll before it is
        // granted.
        PENDING_ROLLS.put(player.getUUID(), roll);

        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new LootBoxMenu(containerId, inventory),
                Component.translatable("screen.brivibex.lootbox.title")
        ));
        // The client gets the whole tray and winningIndex to animate over ROLL_DURATION_TICKS; the
        // item itself is only granted by finishPending.
        ServerPlayNetworking.send(player, new LootBoxRollS2CPacket(
                type.id(),
                roll.rollId(),
                roll.tray(),
                roll.winningIndex(),
                ROLL_DURATION_TICKS,
                roll.jackpot()
        ));
        return InteractionResult.SUCCESS;
    }

    public static void finishPending(ServerPlayer player) {
        // Removing before granting means a repeated call finds nothing, so each roll pays out
        // once.
        LootBoxRoll roll = PENDING_ROLLS.remove(player.getUUID());
        if (roll == null) {
            return;
        }

        grant(player, roll.reward());
        player.sendSystemMessage(Component.translatable("message.brivibex.lootbox.reward", roll.reward().getHoverName()), true);
    }

    public static boolean hasPending(ServerPlayer player, UUID rollId) {
        LootBoxRoll roll = PENDING_ROLLS.get(player.getUUID());
        // A stale id from an earlier, already replaced roll does not match.
        return roll != null && roll.rollId().equals(rollId);
    }

    public static void grantLootBox(ServerPlayer player, LootBoxType type, int amount) {
        // Amounts below 1 become 1.
        grant(player, new ItemStack(type.item(), Math.max(1, amount)));
    }

    /**
     * The tray is laid out as 3 padding samples, 1 lead sample, 15 to 17 filler samples, the
     * reward, then 3 more padding samples. With 16 filler the winner lands at index 3 + 1 + 16 =
     * 20 in a 24-stack tray, and winningIndex is always 19 to 21.
     */
    private static LootBoxRoll createRoll(ServerPlayer player, LootBoxType type, LootBoxRewardTables.RolledReward reward) {
        List<ItemStack> samples = LootBoxRewardTables.sampleStacks(player.level().getServer(), type);
        if (samples.isEmpty()) {
            // Keep the animation working when no samples load by repeating the real reward as filler.
            samples = List.of(reward.stack().copy());
        }

        List<ItemStack> tray = new ArrayList<>();
        for (int i = 0; i < TRAY_PADDING; i++) {
            tray.add(randomSample(samples));
        }

        tray.add(randomSample(samples));
        int filler = MIN_FILLER_BEFORE_WINNER + RANDOM.nextInt(MAX_FILLER_BEFORE_WINNER - MIN_FILLER_BEFORE_WINNER + 1);
        for (int i = 0; i < filler; i++) {
            tray.add(randomSample(samples));
        }

        int winningIndex = tray.size();
        tray.add(reward.stack().copy());

        for (int i = 0; i < TRAY_PADDING; i++) {
            tray.add(randomSample(samples));
        }

        return new LootBoxRoll(UUID.randomUUID(), type, reward.stack().copy(), tray, winningIndex, reward.jackpot());
    }

    private static ItemStack randomSample(List<ItemStack> samples) {
        return samples.get(RANDOM.nextInt(samples.size())).copy();
    }

    private static void grant(ServerPlayer player, ItemStack stack) {
        ItemStack reward = stack.copy();
        // add shrinks reward by the amount that fits, so the check below sees only the remainder.
        boolean added = player.getInventory().add(reward);
        if (!added || !reward.isEmpty()) {
            // A full inventory should not destroy the reward, so drop whatever remains.
            player.drop(reward, false);
        }
    }
}
