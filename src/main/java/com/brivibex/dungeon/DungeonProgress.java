/*
 * Immutable, serializable state of one dungeon run: who joined, who is dead, who may claim rewards
 * and who did, the boss entity id, and per-player reward stacks keyed by chest position. Each with
 * method builds a new record, and the compact constructor turns all five lists into unmodifiable
 * copies, so callers keep the returned value instead of editing lists. Lists filled through
 * addUnique act like insertion-ordered sets. Personal rewards hold at most one entry per player
 * and chest when built through withPersonalReward.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public record DungeonProgress(
        List<UUID> participants,
        List<UUID> deadParticipants,
        List<UUID> rewardEligible,
        List<UUID> rewardClaims,
        Optional<UUID> bossUuid,
        List<DungeonPersonalReward> personalRewards
) {
    /**
     * UUIDs are saved as text; malformed text makes decoding fail inside UUID.fromString.
     */
    private static final Codec<UUID> UUID_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    public static final DungeonProgress EMPTY = new DungeonProgress(List.of(), List.of(), List.of(), List.of(), Optional.empty(), List.of());

    /**
     * Every field is optional when decoding: absent lists become empty and an absent boss_uuid
     * becomes Optional.empty(), so partial data still loads.
     */
    public static final Codec<DungeonProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.listOf().optionalFieldOf("participants", List.of())
                    .forGetter(DungeonProgress::participants),
            UUID_CODEC.listOf().optionalFieldOf("dead_participants", List.of())
                    .forGetter(DungeonProgress::deadParticipants),
            UUID_CODEC.listOf().optionalFieldOf("reward_eligible", List.of())
                    .forGetter(DungeonProgress::rewardEligible),
            UUID_CODEC.listOf().optionalFieldOf("reward_claims", List.of())
                    .forGetter(DungeonProgress::rewardClaims),
            UUID_CODEC.optionalFieldOf("boss_uuid").forGetter(DungeonProgress::bossUuid),
            DungeonPersonalReward.CODEC.listOf().optionalFieldOf("personal_rewards", List.of())
                    .forGetter(DungeonProgress::personalRewards)
    ).apply(instance, DungeonProgress::new));

    /** Creates progress without any personal rewards. */
    public DungeonProgress(
            List<UUID> participants,
            List<UUID> deadParticipants,
            List<UUID> rewardEligible,
            List<UUID> rewardClaims,
            Optional<UUID> bossUuid
    ) {
        this(participants, deadParticipants, rewardEligible, rewardClaims, bossUuid, List.of());
    }

    /**
     * List.copyOf makes each list unmodifiable and throws on null elements; bossUuid is kept as
     * given.
     */
    public DungeonProgress {
        participants = List.copyOf(participants);
        deadParticipants = List.copyOf(deadParticipants);
        rewardEligible = List.copyOf(rewardEligible);
        rewardClaims = List.copyOf(rewardClaims);
        personalRewards = List.copyOf(personalRewards);
    }

    /**
     * addUnique leaves the list as it is when the player is already present, so repeating this or
     * withDeath adds nothing.
     */
    public DungeonProgress withParticipant(UUID player) {
        return new DungeonProgress(
                addUnique(participants, player), deadParticipants, rewardEligible,
                rewardClaims, bossUuid, personalRewards);
    }

    public DungeonProgress withDeath(UUID player) {
        return new DungeonProgress(
                participants, addUnique(deadParticipants, player), rewardEligible,
                rewardClaims, bossUuid, personalRewards);
    }

    /**
     * Returns this same instance when the player is not dead; otherwise every occurrence is
     * removed from the dead list, and participation is left untouched.
     */
    public DungeonProgress withRevived(UUID player) {
        if (!deadParticipants.contains(player)) {
            return this;
        }
        return new DungeonProgress(
                participants,
                deadParticipants.stream().filter(value -> !value.equals(player)).toList(),
                rewardEligible, rewardClaims, bossUuid, personalRewards);
    }

    /**
     * Replaces the whole eligible list rather than merging, so an empty list clears it.
     */
    public DungeonProgress withEligible(List<UUID> players) {
        return new DungeonProgress(
                participants, deadParticipants, List.copyOf(players), rewardClaims,
                bossUuid, personalRewards);
    }

    /**
     * Records the claim and drops every personal reward the player has at any chest, unlike the
     * chest-specific overload, which removes only one position.
     */
    public DungeonProgress withClaim(UUID player) {
        return new DungeonProgress(
                participants, deadParticipants, rewardEligible,
                addUnique(rewardClaims, player), bossUuid, withoutPersonalReward(player));
    }

    /**
     * A null boss clears the stored id, because ofNullable maps it to empty.
     */
    public DungeonProgress withBoss(UUID boss) {
        return new DungeonProgress(
                participants, deadParticipants, rewardEligible, rewardClaims,
                Optional.ofNullable(boss), personalRewards);
    }

    /**
     * If the player has rewards at several chests, this returns the earliest one in list order.
     */
    public Optional<DungeonPersonalReward> personalReward(UUID player) {
        return personalRewards.stream()
                .filter(reward -> reward.player().equals(player))
                .findFirst();
    }

    public Optional<DungeonPersonalReward> personalReward(UUID player, BlockPos chestPosition) {
        return personalRewards.stream()
                .filter(reward -> reward.player().equals(player)
                        && reward.chestPosition().equals(chestPosition))
                .findFirst();
    }

    public DungeonProgress withPersonalReward(UUID player, List<ItemStack> items) {
        return withPersonalReward(player, BlockPos.ZERO, items);
    }

    /**
     * Replaces any existing entry for the same player and chest, appending the new one at the end;
     * an empty items list only removes that entry, so it also works as a reset.
     */
    public DungeonProgress withPersonalReward(
            UUID player,
            BlockPos chestPosition,
            List<ItemStack> items
    ) {
        var copy = new ArrayList<>(personalRewards);
        copy.removeIf(reward -> reward.player().equals(player)
                && reward.chestPosition().equals(chestPosition));
        if (!items.isEmpty()) {
            copy.add(new DungeonPersonalReward(player, chestPosition, items));
        }
        return new DungeonProgress(
                participants, deadParticipants, rewardEligible, rewardClaims,
                bossUuid, copy);
    }

    /**
     * Keeps every reward except the one matching both this player and this chest.
     */
    public DungeonProgress withClaim(UUID player, BlockPos chestPosition) {
        return new DungeonProgress(
                participants, deadParticipants, rewardEligible,
                addUnique(rewardClaims, player), bossUuid,
                personalRewards.stream()
                        .filter(reward -> !reward.player().equals(player)
                                || !reward.chestPosition().equals(chestPosition))
                        .toList());
    }

    /**
     * Removes every player's reward at that chest without recording any claim.
     */
    public DungeonProgress withoutRewardsAt(BlockPos chestPosition) {
        return new DungeonProgress(
                participants, deadParticipants, rewardEligible, rewardClaims,
                bossUuid, personalRewards.stream()
                        .filter(reward -> !reward.chestPosition().equals(chestPosition))
                        .toList());
    }

    private List<DungeonPersonalReward> withoutPersonalReward(UUID player) {
        return personalRewards.stream()
                .filter(reward -> !reward.player().equals(player))
                .toList();
    }

    /**
     * Returns the original list object when value is already present; otherwise returns an
     * unmodifiable copy with value appended.
     */
    private static List<UUID> addUnique(List<UUID> values, UUID value) {
        if (values.contains(value)) {
            return values;
        }
        var copy = new ArrayList<>(values);
        copy.add(value);
        return List.copyOf(copy);
    }
}
