// Stand-in for the host's Animal: an ageable mob with food and mating. An adult fed its food by a
// player falls in love for 600 ticks (the player is its love cause); an animal in love with a mate
// in love within 8 blocks breeds a baby at once (no walking to each other), after which both
// parents wait 6000 ticks.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public abstract boolean isFood(ItemStack stack);

    /** An adult that can fall in love eats its food from the player's hand and falls in love. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (isFood(held) && getAge() == 0 && canFallInLove()) {
            held.consume(1, player);
            setInLove(player);
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void setInLove(Player player) {
        this.inLove = 600;
        this.loveCause = player == null ? null : player.getUUID();
    }

    /** The online player who last fed this animal into love mode, or null. */
    public ServerPlayer getLoveCause() {
        if (loveCause == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getServer().getPlayerList().getPlayer(loveCause);
    }

    public void resetLove() {
        this.inLove = 0;
    }

    /** A baby of the two, added beside this parent. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        if (child == null) {
            return;
        }
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        finalizeSpawnChildFromBreeding(level, partner, child);
        level.addFreshEntity(child);
    }

    /** After a child of the two is born: their love ends and both wait 6000 ticks to breed again. */
    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        loveCause = null;
        partner.loveCause = null;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    /** Love wears off (and ends once the animal is not an adult); in love, the nearest mate in love within 8 blocks breeds with it. */
    @Override
    public void tick() {
        super.tick();
        if (getAge() != 0) {
            inLove = 0;
        } else if (inLove > 0) {
            inLove--;
        }
        if (isInLove() && isAlive() && level() instanceof ServerLevel serverLevel) {
            Animal partner = serverLevel.getNearestEntity(
                    serverLevel.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8.0), this::canMate), getX(), getY(), getZ());
            if (partner != null) {
                spawnChildFromBreeding(serverLevel, partner);
            }
        }
    }
}
