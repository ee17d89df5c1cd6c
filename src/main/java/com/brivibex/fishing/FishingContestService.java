/*
 * Runs a recurring fishing contest on the server clock: every two hours a ten-minute contest
 * opens, catches made inside the configured pond are counted, and the placings earn loot rewards.
 * The tick handler works at most once per wall-clock second: it closes an expired contest, then
 * starts the current slot or announces the next one, and every five seconds it refreshes the
 * action-bar HUD and the client display packet. Contest data lives in the state fetched from the
 * overworld, and the static fields here only pace the tick work.
 */
package com.brivibex.fishing;

import com.brivibex.network.FishingContestDisplayS2CPacket;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class FishingContestService {
    public static final long INTERVAL_MILLIS = 2 * 60 * 60 * 1000L;
    public static final long DURATION_MILLIS = 10 * 60 * 1000L;
    /**
     * Lead times before the next start at which an upcoming message is sent: ten, five and one
     * minute.
     */
    private static final long[] ANNOUNCEMENT_LEADS = {
        10 * 60 * 1000L, 5 * 60 * 1000L, 60 * 1000L
    };
    /**
     * Millisecond time of the last processed tick, or -1 before the first one; both the
     * once-per-second gate and announceUpcoming read -1 as no previous tick.
     */
    private static long previousTickMillis = -1;
    /**
     * Earliest times for the next HUD refresh and display sync; as static longs they start at 0,
     * so the first processed tick does both.
     */
    private static long nextHudUpdateMillis;

    private static long nextDisplaySyncMillis;

    private FishingContestService() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FishingContestService::tick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> 
            server.execute(() -> {
                deliverPendingRewards(handler.player);
                sendDisplay(handler.player);
            }));
    }

    private static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Only process once per wall-clock second.
        if (previousTickMillis >= 0 && now / 1000 == previousTickMillis / 1000) {
            return;
        }
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        FishingContestState state = FishingContestState.get(overworld);
        // Finishing comes before the start check, so within one tick an expired contest is closed
        // and the current slot can then open a new one.
        if (state.active() && now >= state.activeEndsAt()) {
            finish(server, state);
        }
        if (!state.active() && state.pond().isPresent()) {
            long slot = scheduledSlot(now);
            // A slot's contest starts only while its ten-minute window is still open and the slot
            // is newer than the last scheduled one; start and end stay tied to the slot, so a
            // server started 4 minutes into a slot gets a contest lasting the remaining 6 minutes.
            // Otherwise the next slot's announcements are checked.
            if (now < slot + DURATION_MILLIS && state.lastScheduledSlot() < slot) {
                begin(server, state, slot, slot, slot + DURATION_MILLIS, slot);
            } else {
                announceUpcoming(server, state, now, slot + INTERVAL_MILLIS);
            }
        }
        // begin resets nextHudUpdateMillis to 0, so a contest started earlier in this tick gets
        // its HUD at once.
        if (state.active() && now >= nextHudUpdateMillis) {
            updateHud(server, state, now);
            nextHudUpdateMillis = now + 5_000;
        }
        if (now >= nextDisplaySyncMillis) {
            syncDisplay(server);
            nextDisplaySyncMillis = now + 5_000;
        }
        previousTickMillis = now;
    }

    /**
     * Rounds down to the two-hour boundary: 10,000,000 ms gives floorDiv 1, so 7,200,000; floorDiv
     * keeps negative times rounding downward too.
     */
    public static long scheduledSlot(long epochMillis) {
        return Math.floorDiv(epochMillis, INTERVAL_MILLIS) * INTERVAL_MILLIS;
    }

    private static void announceUpcoming(
            MinecraftServer server,
            FishingContestState state,
            long now,
            long nextStart
    ) {
        // With no previous tick, every lead already passed would count as crossed, so the first
        // processed tick announces nothing.
        if (previousTickMillis < 0) return;
        for (long lead : ANNOUNCEMENT_LEADS) {
            long announcementAt = nextStart - lead;
            // Fires only when the lead moment falls in (previous tick, now], so each lead is
            // announced once although ticks are a second or more apart; for a start at 7,200,000
            // the ten-minute notice fires on the first tick at or after 6,600,000.
            if (previousTickMillis < announcementAt && now >= announcementAt) {
                broadcast(server, Component.translatable(
                        "message.brivibex.fishing_contest.upcoming",
                        formatDuration(lead)).withStyle(ChatFormatting.AQUA));
            }
        }
    }

    private static void begin(
            MinecraftServer server,
            FishingContestState state,
            long contestId,
            long start,
            long end,
            long scheduledSlot
    ) {
        // contestId and start may differ from now: scheduled starts pass the slot, manual starts
        // pass the current time.
        state.begin(contestId, start, end, scheduledSlot);
        nextHudUpdateMillis = 0;
        broadcast(server, Component.translatable(
                "message.brivibex.fishing_contest.started")
                .withStyle(ChatFormatting.GOLD));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.NOTE_BLOCK_BELL.value(),
                    SoundSource.PLAYERS,
                    0.8f,
                    1.1f);
        }
        syncDisplay(server);
    }

    private static void finish(MinecraftServer server, FishingContestState state) {
        // Announces up to three places from the ranking that complete() returns, then delivers
        // pending rewards to everyone online; offline players receive theirs when they join.
        List<FishingContestState.ContestScore> ranked = state.complete();
        if (ranked.isEmpty()) {
            broadcast(server, Component.translatable(
                    "message.brivibex.fishing_contest.finished_empty"));
            syncDisplay(server);
            return;
        }
        broadcast(server, Component.translatable(
                "message.brivibex.fishing_contest.finished")
                .withStyle(ChatFormatting.GOLD));
        for (int index = 0; index < Math.min(3, ranked.size()); index++) {
            FishingContestState.ContestScore score = ranked.get(index);
            broadcast(server, Component.translatable(
                    "message.brivibex.fishing_contest.result",
                    index + 1,
                    score.playerName(),
                    score.catches()));
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            deliverPendingRewards(player);
        }
        syncDisplay(server);
    }

    public static boolean recordCatch(ServerPlayer player, BlockPos hookPosition) {
        MinecraftServer server = player.level().getServer();
        ServerLevel overworld = server.overworld();
        if (overworld == null) return false;

        FishingContestState state = FishingContestState.get(overworld);
        long now = System.currentTimeMillis();
        // Rejects catches outside [start, end) even while the state still reads active, as between
        // the end time and the next processed tick that finishes the contest.
        if (!state.active() || now < state.activeStartedAt() || now >= state.activeEndsAt()) {
            return false;
        }
        FishingContestState.Pond pond = state.pond().orElse(null);
        // The player and the hook must both be inside the pond, tested in the player's level, so
        // casting into the pond from outside does not count.
        if (pond == null
                || !pond.contains(player.level(), player.blockPosition())
                || !pond.contains(player.level(), hookPosition)) {
            return false;
        }

        // The leader is read before and after recording so that a change of first place can be
        // announced.
        List<FishingContestState.ContestScore> before = state.rankedScores();
        UUID oldLeader = before.isEmpty() ? null : before.getFirst().playerUuid();
        FishingContestState.ContestScore updated =
                state.recordCatch(player.getUUID(), player.getGameProfile().name(), now);
        List<FishingContestState.ContestScore> after = state.rankedScores();
        int rank = FishingContestRanking.position(after, player.getUUID());

        player.sendSystemMessage(Component.translatable(
                "message.brivibex.fishing_contest.catch_counted",
                updated.catches(),
                rank), true);
        // Leadership messages fire only when the top UUID changes; on a contest's first catch
        // oldLeader is null, so the catcher hears they are first and no one is told they lost it.
        UUID newLeader = after.getFirst().playerUuid();
        if (!newLeader.equals(oldLeader)) {
            ServerPlayer newLeaderPlayer = server.getPlayerList().getPlayer(newLeader);
            if (newLeaderPlayer != null) {
                newLeaderPlayer.sendSystemMessage(Component.translatable(
                        "message.brivibex.fishing_contest.now_first")
                        .withStyle(ChatFormatting.GOLD), true);
                newLeaderPlayer.level().playSound(
                        null,
                        newLeaderPlayer.blockPosition(),
                        SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS,
                        0.9f,
                        1.25f);
            }
            if (oldLeader != null) {
                ServerPlayer previousLeader = server.getPlayerList().getPlayer(oldLeader);
                // The dethroned leader's new place comes from the updated list, and they are
                // messaged only if online.
                int previousRank = FishingContestRanking.position(after, oldLeader);
                if (previousLeader != null && previousRank > 0) {
                    previousLeader.sendSystemMessage(Component.translatable(
                            "message.brivibex.fishing_contest.lost_first",
                            previousRank), true);
                }
            }
        }
        return true;
    }

    private static void updateHud(
            MinecraftServer server,
            FishingContestState state,
            long now
    ) {
        List<FishingContestState.ContestScore> ranked = state.rankedScores();
        FishingContestState.Pond pond = state.pond().orElse(null);
        if (pond == null) return;
        // Clamped at zero so a late tick never shows negative time.
        long remaining = Math.max(0, state.activeEndsAt() - now);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            int rank = FishingContestRanking.position(ranked, player.getUUID());
            // The HUD goes to every ranked player wherever they stand, and to unranked players
            // standing in the pond, who see 0 catches and "-" as rank.
            if (rank <= 0 && !pond.contains(player.level(), player.blockPosition())) {
                continue;
            }
            int catches = rank > 0 ? ranked.get(rank - 1).catches() : 0;
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.fishing_contest.hud",
                    formatDuration(remaining),
                    catches,
                    rank == 0 ? "-" : Integer.toString(rank)), true);
        }
    }

    public static boolean startManual(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return false;
        FishingContestState state = FishingContestState.get(overworld);
        if (state.active() || state.pond().isEmpty()) return false;
        long now = System.currentTimeMillis();
        // The id and start are the current time and the contest runs the full ten minutes from
        // now; the current slot is passed as the scheduled slot.
        begin(server, state, now, now, now + DURATION_MILLIS, scheduledSlot(now));
        return true;
    }

    public static boolean stopManual(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) return false;
        FishingContestState state = FishingContestState.get(overworld);
        if (!state.active()) return false;
        state.cancel();
        broadcast(server, Component.translatable(
                "message.brivibex.fishing_contest.cancelled"));
        syncDisplay(server);
        return true;
    }

    public static void deliverPendingRewards(ServerPlayer player) {
        ServerLevel overworld = player.level().getServer().overworld();
        if (overworld == null) return;
        FishingContestState state = FishingContestState.get(overworld);
        for (FishingContestState.PendingReward reward
                : state.pendingRewards(player.getUUID())) {
            // Ranks 1 to 3 each have their own loot table, and any other rank uses the
            // participation table.
            Identifier tableId = rewardTable(reward.rank());
            for (ItemStack stack : rollLootTable(player, tableId)) {
                // Stacks that do not fit in the inventory are dropped into the world at the
                // player.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            // The reward is removed only after its items are handed out, and one message is sent
            // per reward.
            state.removePendingReward(reward);
            player.sendSystemMessage(Component.translatable(
                    "message.brivibex.fishing_contest.reward",
                    reward.rank()), false);
        }
    }

    /**
     * Rank 2 gives brivibex:gameplay/fishing_contest/second; rank 0 or 4 gives
     * brivibex:gameplay/fishing_contest/participation.
     */
    static Identifier rewardTable(int rank) {
        String tier = switch (rank) {
            case 1 -> "first";
            case 2 -> "second";
            case 3 -> "third";
            default -> "participation";
        };
        return Identifier.fromNamespaceAndPath(
                "brivibex",
                "gameplay/fishing_contest/" + tier);
    }

    private static List<ItemStack> rollLootTable(
            ServerPlayer player,
            Identifier tableId
    ) {
        ResourceKey<LootTable> key = ResourceKey.create(
                Registries.LOOT_TABLE, tableId);
        LootTable table = player.level().getServer()
                .reloadableRegistries()
                .getLootTable(key);
        // Loot is rolled with the chest context set, centred on the player's block and using the
        // player's luck.
        LootParams params = new LootParams.Builder(player.level())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(player.blockPosition()))
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        return table.getRandomItems(params).stream().map(ItemStack::copy).toList();
    }

    public static String formatDuration(long millis) {
        // Rounds up to whole seconds: 61,001 ms becomes 62 s and "1:02", 60,000 ms stays "1:00", 1
        // ms shows "0:01", and negatives clamp to "0:00".
        long totalSeconds = Math.max(0, (millis + 999) / 1000);
        return "%d:%02d".formatted(totalSeconds / 60, totalSeconds % 60);
    }

    private static void broadcast(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    public static void syncDisplay(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendDisplay(player);
        }
    }

    public static void sendDisplay(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        ServerLevel overworld = server.overworld();
        long now = System.currentTimeMillis();
        // Without an overworld, and below without a pond, the client receives the unconfigured
        // form of the packet.
        if (overworld == null) {
            ServerPlayNetworking.send(
                    player,
                    FishingContestDisplayS2CPacket.unconfigured(now));
            return;
        }
        FishingContestState state = FishingContestState.get(overworld);
        FishingContestState.Pond pond = state.pond().orElse(null);
        if (pond == null) {
            ServerPlayNetworking.send(
                    player,
                    FishingContestDisplayS2CPacket.unconfigured(now));
            return;
        }
        // The client counts down to the running contest's end, or else to the next two-hour slot
        // start.
        long target = state.active()
                ? state.activeEndsAt()
                : scheduledSlot(now) + INTERVAL_MILLIS;
        // Only the first three lifetime entries are sent, each as a name and a win count.
        List<FishingContestDisplayS2CPacket.Leader> leaders = state.lifetimeLeaderboard()
                .stream()
                .limit(3)
                .map(stats -> new FishingContestDisplayS2CPacket.Leader(
                        stats.playerName(),
                        stats.wins()))
                .toList();
        ServerPlayNetworking.send(player, new FishingContestDisplayS2CPacket(
                true,
                pond.dimension(),
                pond.center(),
                state.active(),
                now,
                target,
                leaders));
    }
}
