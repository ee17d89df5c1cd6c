// Stand-in for the host's Player: a living entity with a profile, an inventory whose selected
// hotbar slot is the main hand, food (and the exhaustion its actions cost), abilities (creative
// when instabuild), an open menu and the fishing hook it has cast.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity implements ContainerUser {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu;
    /** The hook this player's fishing rod has out, or null. */
    public FishingHook fishing;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.BLOCK_BREAK_SPEED);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public boolean isPlayer() {
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Exhaustion from what the player does (attacking, breaking, moving); a creative player gets none. */
    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.instabuild && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    /** The luck attribute; the stand-in has no luck sources, so it stays at its base of 0. */
    public float getLuck() {
        return 0.0F;
    }

    /** The reach for blocks: 4.5 blocks from the eyes. */
    public double blockInteractionRange() {
        return 4.5;
    }

    /** Whether the block is within reach of the eyes (blockInteractionRange plus the buffer). */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) < reach * reach;
    }

    /** Sneaking counts as the secondary use. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Throws the stack out in front of the player (or all around when scattered); the item entity. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        ItemEntity item = new ItemEntity(serverLevel, getX(), getEyeY() - 0.3, getZ(), stack.copy());
        Vec3 look = throwRandomly ? new Vec3(random.nextDouble() - 0.5, 0.2, random.nextDouble() - 0.5) : getLookAngle();
        item.setDeltaMovement(look.scale(0.3));
        item.setPickUpDelay(40);
        serverLevel.addFreshEntity(item);
        stack.setCount(0);
        return item;
    }

    /** Opens a menu; only a server player has menus. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        this.containerMenu = null;
    }

    /** The server does not simulate a player's own movement; the client (here the host) moves it. */
    @Override
    public void travel(Vec3 input) {
    }
}
