/*
 * Immutable record of the items owed to one player at one reward chest, with a codec for saving
 * it. The compact constructor copies each stack, so later changes to the caller's stacks do not
 * alter the stored reward.
 */
package com.brivibex.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public record DungeonPersonalReward(
        UUID player,
        BlockPos chestPosition,
        List<ItemStack> items
) {
    /**
     * Stores the UUID as its text form; decoding malformed text makes UUID.fromString throw.
     */
    private static final Codec<UUID> UUID_CODEC =
            Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * A missing chest_position decodes as BlockPos.ZERO, the same default the two-argument
     * constructor uses.
     */
    public static final Codec<DungeonPersonalReward> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("player").forGetter(DungeonPersonalReward::player),
            BlockPos.CODEC.optionalFieldOf("chest_position", BlockPos.ZERO)
                    .forGetter(DungeonPersonalReward::chestPosition),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(DungeonPersonalReward::items)
    ).apply(instance, DungeonPersonalReward::new));

    public DungeonPersonalReward {
        // immutable() ensures a mutable BlockPos from the caller cannot change the stored position
        // later.
        chestPosition = chestPosition.immutable();
        items = items.stream()
                .map(ItemStack::copy)
                .toList();
    }

    /** Creates a reward at the default chest position, {@link BlockPos#ZERO}. */
    public DungeonPersonalReward(UUID player, List<ItemStack> items) {
        this(player, BlockPos.ZERO, items);
    }
}
