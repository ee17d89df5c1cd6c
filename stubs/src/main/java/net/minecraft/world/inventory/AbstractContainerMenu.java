// Stand-in for the host's AbstractContainerMenu: the slots a player sees in an open container,
// the stack carried on the cursor, the synced data ints, and the click rules (pick up, place,
// split, shift-click, throw) applied through each slot's checks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    public static void checkContainerDataCount(ContainerData data, int minCount) {
        if (data.getCount() < minCount) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minCount);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The 27 main inventory slots in three rows from (left, top), then the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The menu closes: a carried stack goes back to the player (or is dropped). */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried) || !carried.isEmpty()) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /** A menu button press sent by the client; false when the menu has no such button. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId >= 0 && slotId < slots.size() && slots.get(slotId).mayPickup(player)) {
                    ItemStack moved = quickMoveStack(player, slotId);
                    while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotId).getItem(), moved)) {
                        moved = quickMoveStack(player, slotId);
                    }
                }
            }
            case THROW -> {
                if (slotId >= 0 && slotId < slots.size() && carried.isEmpty()) {
                    Slot slot = slots.get(slotId);
                    int amount = button == 0 ? 1 : slot.getItem().getCount();
                    slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(stack -> {
                        player.drop(stack, true);
                        slot.onTake(player, stack);
                    });
                }
            }
            case SWAP -> clickSwap(slotId, button, player);
            // CLONE, QUICK_CRAFT and PICKUP_ALL do nothing here; Minecraft's menu copies a full
            // stack in creative, spreads a dragged stack over slots and gathers matching stacks on
            // a double click.
            default -> {
            }
        }
    }

    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                int amount = button == 0 ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, amount);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = button == 0 ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, amount);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    carried = previous;
                    slot.onTake(player, previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                        .ifPresent(taken -> {
                            carried.grow(taken.getCount());
                            slot.onTake(player, taken);
                        });
            }
        }
        slot.setChanged();
    }

    /** Swaps the slot with hotbar slot button (0-8). */
    private void clickSwap(int slotId, int button, Player player) {
        // Only the nine hotbar slots are accepted here; Minecraft's menu also swaps with the
        // offhand when button is 40.
        if (slotId < 0 || slotId >= slots.size() || button < 0 || button > 8) {
            return;
        }
        Slot slot = slots.get(slotId);
        Inventory inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (!slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) {
            return;
        }
        inventory.setItem(button, inSlot);
        slot.setByPlayer(hotbar);
        if (!inSlot.isEmpty()) {
            slot.onTake(player, inSlot);
        }
    }

    /**
     * Moves the stack into the slots start (inclusive) to end (exclusive), first onto matching
     * stacks, then into empty slots; from the end when reverse. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack present = slot.getItem();
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(stack, present)) {
                    int limit = slot.getMaxStackSize(present);
                    int room = limit - present.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        stack.shrink(count);
                        present.grow(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // Keeps filling empty slots until the stack runs out; Minecraft's menu stops after the
        // first empty slot it fills.
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int count = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(stack.split(count));
                slot.setChanged();
                moved = true;
            }
        }
        return moved;
    }

    /** Sends every slot, the carried stack and every data int: the stand-in's client reads the
     *  server player's own menu, so there is nothing to send. */
    public void broadcastFullState() {
    }

    /** Client side: a slot's contents as the server sent them. */
    public void setItem(int slot, ItemStack stack) {
        // Takes no state id here, unlike Minecraft's setItem, which also records the one the
        // server sent.
        if (slot >= 0 && slot < slots.size()) {
            slots.get(slot).set(stack);
        }
    }
}
