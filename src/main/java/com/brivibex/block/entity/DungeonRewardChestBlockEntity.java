/*
 * Keeps a separate 27-slot reward inventory for each player UUID in one chest. Every stored or
 * returned inventory is a fresh list of exactly SIZE copied stacks built by copySlots. A player
 * whose slots are all empty has no entry, so hasInventory means something is waiting. Only
 * non-empty slots are saved, each tagged with its index, and loading rebuilds full 27-slot lists
 * from those entries.
 */
package com.brivibex.block.entity;

import com.brivibex.BriviBexBlockEntities;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DungeonRewardChestBlockEntity extends BlockEntity {

    public static final int SIZE = 27;

    /**
     * Insertion-ordered, so players are saved in the order their inventories were first stored.
     */
    private final Map<UUID, List<ItemStack>> inventories = new LinkedHashMap<>();

    public DungeonRewardChestBlockEntity(BlockPos pos, BlockState state) {
        super(BriviBexBlockEntities.DUNGEON_REWARD_CHEST, pos, state);
    }

    /**
     * A player with no entry gets 27 empty slots; the stacks are copies, so changes to them reach
     * the chest only through setInventory.
     */
    public List<ItemStack> inventory(UUID player) {
        return copySlots(this.inventories.getOrDefault(player, List.of()));
    }

    public boolean hasInventory(UUID player) {
        return this.inventories.containsKey(player);
    }

    public boolean hasStoredItems() {
        return this.inventories.values().stream().flatMap(Collection::stream).anyMatch(stack -> !stack.isEmpty());
    }

    /**
     * An all-empty inventory removes the player's entry instead of storing blanks; either way the
     * chest is marked for saving.
     */
    public void setInventory(UUID player, List<ItemStack> contents) {
        List<ItemStack> slots = copySlots(contents);
        if (slots.stream().allMatch(ItemStack::isEmpty)) {
            this.inventories.remove(player);
        } else {
            this.inventories.put(player, slots);
        }
        setChanged();
    }

    /**
     * Marks the chest changed only when an entry actually existed.
     */
    public void clearInventory(UUID player) {
        if (this.inventories.remove(player) != null) {
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ValueOutput.ValueOutputList players = output.childrenList("personal_inventories");
        this.inventories.forEach((player, contents) -> {
            ValueOutput playerData = players.addChild();
            playerData.putString("player", player.toString());
            ValueOutput.ValueOutputList items = playerData.childrenList("items");
            // Slots past SIZE are ignored and empty ones skipped, so a player holding one item
            // writes a single child with its slot number.
            for (int slot = 0; slot < Math.min(SIZE, contents.size()); slot++) {
                ItemStack stack = contents.get(slot);
                if (!stack.isEmpty()) {
                    ValueOutput item = items.addChild();
                    item.putInt("slot", slot);
                    item.store("stack", ItemStack.CODEC, stack);
                }
            }
        });
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.inventories.clear();
        input.childrenListOrEmpty("personal_inventories").forEach(playerData -> {
            UUID player = parseUuid(playerData.getStringOr("player", ""));
            if (player == null) {
                return;
            }
            ItemStack[] slots = emptySlots();
            playerData.childrenListOrEmpty("items").forEach(item -> {
                // Entries with a missing or out-of-range slot (default -1) are dropped; an
                // unreadable stack leaves its slot empty.
                int slot = item.getIntOr("slot", -1);
                if (slot >= 0 && slot < SIZE) {
                    slots[slot] = item.read("stack", ItemStack.CODEC).orElse(ItemStack.EMPTY).copy();
                }
            });
            List<ItemStack> contents = List.of(slots);
            // Players whose loaded slots are all empty get no entry, matching setInventory.
            if (contents.stream().anyMatch(stack -> !stack.isEmpty())) {
                this.inventories.put(player, contents);
            }
        });
    }

    /**
     * Always returns exactly SIZE slots in an unmodifiable list. Longer input is cut and shorter
     * input is padded with empty stacks: 30 stacks keep slots 0..26, and 5 stacks fill slots 0..4
     * followed by 22 empty slots.
     */
    public static List<ItemStack> copySlots(List<ItemStack> contents) {
        ItemStack[] slots = emptySlots();
        for (int slot = 0; slot < Math.min(SIZE, contents.size()); slot++) {
            slots[slot] = contents.get(slot).copy();
        }
        return List.of(slots);
    }

    /**
     * Filled with the shared empty stack so no slot is ever null.
     */
    private static ItemStack[] emptySlots() {
        ItemStack[] slots = new ItemStack[SIZE];
        Arrays.fill(slots, ItemStack.EMPTY);
        return slots;
    }

    private static UUID parseUuid(String value) {
        try {
            return value.isBlank() ? null : UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
