// Stand-in for the host's Item: a kind of item with its properties (stack size, durability, food,
// spawn egg, registry id) and the use hooks that subclasses override.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Block to the item that places it; filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceKey<Item> key;
    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;
    private final Consumable consumable;
    private final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.key = properties.id;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
        this.consumable = properties.consumable;
        this.spawnEggType = properties.spawnEgg;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int defaultMaxDamage() {
        return maxDamage;
    }

    /** The value a stack of this item has for a component it has not set itself. */
    public Object defaultComponent(DataComponentType<?> type) {
        if (type == DataComponents.FOOD) {
            return food;
        }
        if (type == DataComponents.CONSUMABLE) {
            return consumable;
        }
        return null;
    }

    protected EntityType<?> spawnEggType() {
        return spawnEggType;
    }

    public String getDescriptionId() {
        return key == null ? "item.unregistered" : "item." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    /**
     * Right click in the air. A consumable item starts being used: once its use duration has ticked
     * by, finishUsingItem runs and its result replaces the held stack. Food needs a hungry player
     * (or a creative one).
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (consumable == null) {
            return InteractionResult.PASS;
        }
        if (food != null && !player.getFoodData().needsFood() && !player.getAbilities().instabuild) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** How many ticks the item is used before it is finished: a consumable's consume time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return consumable == null ? 0 : (int) (consumable.consumeSeconds() * 20.0F);
    }

    /** Right click on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Ends using a consumable: food and consume effects apply and one item is taken. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (consumable == null) {
            return stack;
        }
        if (!level.isClientSide()) {
            if (food != null && entity instanceof Player player) {
                player.getFoodData().eat(food.nutrition(), food.saturationModifier());
            }
            consumable.applyEffects(level, stack, entity);
        }
        stack.consume(1, entity);
        return stack;
    }

    /** Adds this item's own lines to a stack's tooltip, below its name. */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return key == null ? "unregistered_item" : key.identifier().toString();
    }

    /** The context the tooltip hooks receive. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private ResourceKey<Item> id;
        private FoodProperties food;
        private Consumable consumable;
        private EntityType<?> spawnEgg;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumable.builder().build());
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            this.food = food;
            this.consumable = consumable;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }
    }
}
