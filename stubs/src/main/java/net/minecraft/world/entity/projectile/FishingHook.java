// Stand-in for the host's fishing hook: the bobber a fishing rod casts. It flies from the player's
// eyes along its look and stays where it lands: afloat in water, or lying on the ground (it hooks
// no entity). Afloat, it waits 100 to 600 ticks for a bite; a bite splashes (the owner nearby hears
// it) and lasts 20 to 40 ticks, then the wait starts again. Reeled in during a bite, it rolls the
// fishing loot table (data/minecraft/loot_table/gameplay/fishing.json), tells FishingRodHookedTrigger
// and hands the catch to the player as an item entity at the player's feet. The hook goes away when
// its owner no longer holds a rod, is dead or is more than 32 blocks off.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class FishingHook extends Projectile {
    private static final ResourceKey<LootTable> FISHING_LOOT = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("gameplay/fishing"));
    /** Blocks a tick the hook leaves the rod with. */
    private static final float CAST_SPEED = 0.6F;

    private State state = State.FLYING;
    private int timeUntilBite;
    private int biteTime;

    public FishingHook(Player player, Level level) {
        super(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        player.fishing = this;
        setPos(player.getX(), player.getEyeY(), player.getZ());
        shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, CAST_SPEED, 1.0F);
    }

    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    @Override
    protected double getDefaultGravity() {
        return state == State.FLYING ? 0.03 : 0.0;
    }

    @Override
    public void tick() {
        Player owner = getPlayerOwner();
        if (!level().isClientSide() && (owner == null || shouldStopFishing(owner))) {
            discard();
            return;
        }
        super.tick();
        if (state == State.BOBBING && isInWater() && !level().isClientSide()) {
            catchingFish();
        }
    }

    private boolean shouldStopFishing(Player owner) {
        boolean holdsRod = owner.getMainHandItem().is(Items.FISHING_ROD) || owner.getOffhandItem().is(Items.FISHING_ROD);
        return owner.isRemoved() || !owner.isAlive() || !holdsRod || distanceToSqr(owner) > 32.0 * 32.0;
    }

    /** Waits for a bite, splashes when one comes, and waits again when the bite is missed. */
    private void catchingFish() {
        if (biteTime > 0) {
            biteTime--;
        } else if (timeUntilBite > 0) {
            if (--timeUntilBite == 0) {
                biteTime = 20 + random.nextInt(21);
                playSound(SoundEvents.FISHING_BOBBER_SPLASH, 0.25F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.4F);
            }
        } else {
            timeUntilBite = 100 + random.nextInt(501);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return false;
    }

    /** The flight ends where the hook meets a block: afloat when that is water, else lying there. */
    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        if (state == State.FLYING) {
            state = isInWater() ? State.BOBBING : State.ON_GROUND;
            setDeltaMovement(Vec3.ZERO);
        }
    }

    /** Reels the hook in: during a bite the catch goes to the player. The hook is gone afterwards. */
    public void retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (!level().isClientSide() && biteTime > 0 && player instanceof ServerPlayer serverPlayer
                && level() instanceof ServerLevel serverLevel) {
            LootParams params = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .withLuck(player.getLuck())
                    .create(LootContextParamSets.FISHING);
            List<ItemStack> catches = serverLevel.getServer().reloadableRegistries().getLootTable(FISHING_LOOT).getRandomItems(params);
            CriteriaTriggers.FISHING_ROD_HOOKED.trigger(serverPlayer, rod, this, catches);
            for (ItemStack caught : catches) {
                ItemEntity item = new ItemEntity(serverLevel, player.getX(), player.getY(), player.getZ(), caught);
                item.setPickUpDelay(0);
                serverLevel.addFreshEntity(item);
            }
        }
        discard();
    }

    @Override
    public void remove(RemovalReason reason) {
        Player owner = getPlayerOwner();
        if (owner != null && owner.fishing == this) {
            owner.fishing = null;
        }
        super.remove(reason);
    }

    private enum State {
        FLYING,
        BOBBING,
        ON_GROUND
    }
}
