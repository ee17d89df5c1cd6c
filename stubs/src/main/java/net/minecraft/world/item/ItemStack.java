// Stand-in for the host's ItemStack: an item, a count and its data components (the item's
// defaults overlaid by this stack's own values; an empty stack has none), with a codec for saving.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saves a non-empty stack as {id, count, components}; an empty stack fails to encode. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input).flatMap(stack -> stack.isEmpty()
                    ? DataResult.error(() -> "Item stack is empty")
                    : DataResult.success(stack));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack value) {
            if (value.isEmpty()) {
                return DataResult.error(() -> "Item stack is empty");
            }
            return encode(ops, value);
        }
    };

    /** Like CODEC, but an empty stack is written as an empty map and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack value) {
            return value.isEmpty() ? DataResult.success(ops.createMap(new LinkedHashMap<>())) : encode(ops, value);
        }
    };

    private final Item item;
    private int count;
    /**
     * Damage is a plain field here and not the damage component the game's stacks keep it in.
     * Getting or setting the damage component never sees it, and the codec writes it as a
     * top-level damage key rather than inside components.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    /** Takes one or more items away unless the entity is a player in creative mode. */
    public void consume(int amount, LivingEntity entity) {
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        shrink(amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    /** Removes up to amount items into a new stack with the same components. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * Reads only the item's default, so a max stack size component set on this stack is ignored.
     * The game reads the stack's own component.
     */
    public int getMaxStackSize() {
        return isEmpty() ? 1 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /**
     * Checks only the item's default durability; the game also requires the damage component and
     * no unbreakable component.
     */
    public boolean isDamageableItem() {
        return !isEmpty() && item.defaultMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.defaultMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Clamped only at zero here; the game also caps the value at getMaxDamage.
     */
    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        return components.containsKey(type) ? (T) components.get(type) : (T) item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets this stack's own value; returns the value it had before. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        components.put(type, value);
        return previous;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        components.put(type, null);
        return previous;
    }

    /**
     * A custom name component is ignored here; the game shows it in place of the item name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() && second.isEmpty()) {
            return true;
        }
        return isSameItem(first, second) && first.damage == second.damage
                && first.effectiveComponents().equals(second.effectiveComponents());
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(effectiveComponents());
    }

    public void applyComponents(DataComponentPatch patch) {
        components.putAll(patch.changes());
    }

    /** The values that differ from the item's defaults (a removed default is kept as null). */
    private Map<DataComponentType<?>, Object> effectiveComponents() {
        Map<DataComponentType<?>, Object> result = new LinkedHashMap<>();
        components.forEach((type, value) -> {
            if (!Objects.equals(value, isEmpty() ? null : item.defaultComponent(type))) {
                result.put(type, value);
            }
        });
        return result;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static <T> DataResult<T> encode(DynamicOps<T> ops, ItemStack stack) {
        Map<String, T> map = new LinkedHashMap<>();
        map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
        map.put("count", ops.createNumeric(stack.count));
        if (stack.damage > 0) {
            map.put("damage", ops.createNumeric(stack.damage));
        }
        DataComponentPatch patch = stack.getComponentsPatch();
        if (!patch.isEmpty()) {
            DataResult<T> saved = DataComponentPatch.CODEC.encodeStart(ops, patch);
            if (saved.isError()) {
                return DataResult.error(saved::message);
            }
            map.put("components", saved.getOrThrow());
        }
        return DataResult.success(ops.createMap(map));
    }

    private static <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            T idValue = map.get("id");
            // Any map without an id reads as EMPTY here, so OPTIONAL_CODEC accepts it. The game's
            // optional codec maps only an empty map to EMPTY and fails on a missing id.
            if (idValue == null) {
                return DataResult.success(EMPTY);
            }
            Optional<String> idText = ops.getStringValue(idValue).result();
            Identifier id = idText.map(Identifier::tryParse).orElse(null);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return DataResult.error(() -> "Unknown item " + idText.orElse("?"));
            }
            // The count is not range-checked here; the game's codec accepts only 1 to 99.
            int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
            if (map.containsKey("damage")) {
                stack.damage = ops.getNumberValue(map.get("damage")).result().map(Number::intValue).orElse(0);
            }
            T saved = map.get("components");
            if (saved != null) {
                DataResult<DataComponentPatch> patch = DataComponentPatch.CODEC.parse(ops, saved);
                if (patch.isError()) {
                    return DataResult.error(patch::message);
                }
                stack.applyComponents(patch.getOrThrow());
            }
            return DataResult.success(stack);
        });
    }
}
