// Stand-in for the host's ItemEntity: a dropped item stack lying in the level; it falls, and a
// player close by picks it up once the pickup delay is over. It despawns after 6000 ticks.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
        this.pickupDelay = 10;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        // Unlike the game, there is no ground friction, no bounce and no merging with nearby item
        // entities.
        setDeltaMovement(getDeltaMovement().scale(0.98).subtract(0.0, onGround() ? 0.0 : getGravity(), 0.0));
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (++age >= 6000) {
            discard();
            return;
        }
        if (pickupDelay == 0 && level() instanceof ServerLevel serverLevel) {
            // The game also plays the pickup animation, counts stats and honours a set target
            // player; this stub does none of these.
            for (Player player : serverLevel.getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), Player::isAlive)) {
                player.getInventory().add(item);
                if (item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }
}
